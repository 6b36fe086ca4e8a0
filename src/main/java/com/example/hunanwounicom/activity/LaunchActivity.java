/*
 * Shows a swipeable guide of three images and reveals a start button only on the last page.
 * Tapping the button opens HomeActivity and finishes this screen, so pressing back from the home
 * screen does not return to the guide.
 */
package com.example.hunanwounicom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.adapter.GuideAdapter;

/**
 * 第一次登录后的引导页, 最后一页进入首页
 */
public class LaunchActivity extends Activity {

    /**
     * The array order is the page order, and the start button is tied to the last index, so adding
     * a page here moves the button onto the new last page.
     */
    private int[] guideIds = {R.mipmap.zhishi, R.mipmap.tongxun, R.mipmap.jifen};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.launch_activity);
        AppManager.getInstance().addActivity(this);
        ViewPager vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        final Button btn_start = (Button) findViewById(R.id.btn_start);
        vp_guide.setAdapter(new GuideAdapter(guideIds, this));
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 shows the button, and swiping back to 0 or 1
                // hides it again. This listener fires only on page changes, so the button's state
                // on the first page comes from the layout.
                btn_start.setVisibility(position == guideIds.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LaunchActivity.this, HomeActivity.class));
                // Finishing here removes the guide from the back stack once the home screen is
                // open.
                finish();
            }
        });
    }
}
