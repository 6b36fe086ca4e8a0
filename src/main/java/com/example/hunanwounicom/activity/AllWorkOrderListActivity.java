/*
 * Shows the all work orders screen: a titled page with a back button that finishes the activity,
 * hosting one GongdanFragment in fl_content.
 */
package com.example.hunanwounicom.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.fragment.GongdanFragment;

/**
 * 全部工单: 按专业分页签显示
 */
public class AllWorkOrderListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.all_work_order_list_activity);
        AppManager.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText("全部工单");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the existing fragment, so adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new GongdanFragment()).commit();
        }
    }
}
