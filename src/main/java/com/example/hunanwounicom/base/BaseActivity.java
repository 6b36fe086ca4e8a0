package com.example.hunanwounicom.base;

import android.app.Activity;

/**
 * 应用界面的基类
 */
public class BaseActivity extends Activity {
}
