/*
 * Builds one full-size ImageView per drawable resource up front and pages through them in a
 * ViewPager, also publishing that same list through the static BaseApplication.mImageViewList so
 * other code sees the identical views.
 */
package com.example.hunanwounicom.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.hunanwounicom.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播/引导页的适配器, 每页一张图片; 页面的ImageView放在BaseApplication.mImageViewList, 小圆点按它的个数添加
 */
public class GuideAdapter extends PagerAdapter {

    private List<ImageView> imageViews = new ArrayList<>();

    public GuideAdapter(int[] imageResIds, Context context) {
        for (int imageResId : imageResIds) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(imageResId);
            imageViews.add(imageView);
        }
        // Replaces the shared list on every construction, so the newest adapter's views are the
        // ones other code sees.
        BaseApplication.mImageViewList = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the prebuilt view; addView refuses a child that still has a parent, so
        // destroyItem must have removed it first.
        ImageView imageView = imageViews.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
