/*
 * Base for tab pages: the constructor stores activity and URL, then builds mRootView through
 * initView; initData defaults to nothing.
 */
package com.example.hunanwounicom.base;

import android.app.Activity;
import android.view.View;

public abstract class BasePager {

   public Activity mActivity;
   public View mRootView;
   public String murl;

   public BasePager(Activity activity,String url) {
        mActivity = activity;
        murl=url;
        mRootView = initView();
    }

   public abstract View initView();

   public void initData(){

   }
}
