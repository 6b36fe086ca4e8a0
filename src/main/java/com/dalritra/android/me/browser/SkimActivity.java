/*
 * A full-screen pager of TouchImageViews for the URL list passed in the "urls" extra, opened at
 * the page whose URL equals the "currentUrl" extra. Each page asks the shared ImageLoader for its
 * bitmap. While a bitmap loads, the static emptyView shows a spinner; on success or failure it is
 * hidden and the page shows the image or failBitmap. emptyView and failBitmap are static so the
 * static adapter class can reach them, and each onCreate replaces them.
 */
package com.dalritra.android.me.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalritra.android.me.core.R;

import java.util.ArrayList;

public class SkimActivity extends Activity{

	private static EmptyView emptyView;
	private ArrayList<String> images;
	private String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_skim);
		Intent intent=getIntent();
		images = intent.getStringArrayListExtra("urls");
		currentUrl = intent.getStringExtra("currentUrl");
		
		// ImageLoader must be initialised before the adapter asks it for any image.
		initImageLoader(this);
		ExtendedViewPager mViewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
		 emptyView=(EmptyView) findViewById(R.id.empty_view);

		mViewPager.setAdapter(new TouchImageAdapter(images));
		failBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.picture_fail);
		// Every matching URL sets the current item, so with duplicate URLs the last match wins. If
		// none matches, the pager stays on the first page.
		for (int i = 0; i < images.size(); i++) {
			
			if (currentUrl.equals(images.get(i))) {
				mViewPager.setCurrentItem(i);
			}
		}

	}
	
	/**
	 * Memory and disk caching are both on; the disk cache is capped at 16 * 1024 * 1024 bytes (16
	 * MB) and 100 files.
	 */
	private void initImageLoader(Context context) {
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.gray_drawable)//空uri用来显示的drawable
		.showImageOnFail(R.drawable.gray_drawable)//加载失败时显示的drawable
		.showImageOnLoading(R.drawable.gray_drawable)//加载时显示的图
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	    .build();
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	        .defaultDisplayImageOptions(options)
	        .diskCacheSize(16 * 1024 * 1024)//磁盘缓存大小
	        .diskCacheFileCount(100)//缓存数量
	        .build();
	    ImageLoader.getInstance().init(config);//完成ImageLoader初始化
	}
 


	/**
	 * A static class, so it reaches the activity's views only through the static fields.
	 */
	static class TouchImageAdapter extends PagerAdapter {
		private ArrayList<String> mImages;
		private ImageLoader imageLoader;


		public TouchImageAdapter(ArrayList<String> images) {
			mImages = images;// 把图片集合接收过来
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
		
		

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final TouchImageView img = new TouchImageView(container
					.getContext());
			
			// loadImage returns the bitmap through the listener rather than binding it to a view,
			// so each callback sets it on img itself. All pages share one emptyView, so whichever
			// page reports last decides whether the spinner shows.
			ImageLoader.getInstance().loadImage(mImages.get(position), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					emptyView.showProgress();
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					emptyView.hide();
					img.setImageBitmap(failBitmap);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					emptyView.hide();
					img.setImageBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
			// The page view is added to the container and returned as its own key object, which
			// isViewFromObject and destroyItem rely on.
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

	}
	private static Bitmap failBitmap;
}
