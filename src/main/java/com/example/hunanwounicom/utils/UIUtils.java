/*
 * Converts between dp and px by display density, and shows two alert dialogs that close all
 * activities through AppManager, one of which can open LoginActivity first.
 */
package com.example.hunanwounicom.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.activity.LoginActivity;

public class UIUtils {

    private static float getDensity() {
        // Read from the application context on every call, so each conversion uses the current
        // density.
        float density = BaseApplication.getContext().getResources().getDisplayMetrics().density;
        return density;
    }

    /**
     * 根据手机的分辨率将px转换成dp
     */
    public static int px2dp(int px) {
        // Adding 0.5 before the int cast rounds to the nearest value: 75 px at density 2.0 gives
        // 37.5 + 0.5 = 38.0, so 38.
        return (int) (px / getDensity() + 0.5);
    }

    /**
     * 根据手机的分辨率将dp转换成px
     */
    public static int dp2px(int dp) {
        // Example: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * getDensity() + 0.5);
    }

    /**
     * Logout confirmation with only a positive button; the user declines by dismissing it with
     * Back.
     */
    public static void showExitDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("温馨提示");
        builder.setMessage("确定退出账号");

        //肯定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到登录页
                Intent intent = new Intent();
                // LoginActivity is started before KillAllActivity runs, while the current activity
                // is still alive to start it.
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
                //销毁所有activity
                AppManager.getInstance().KillAllActivity();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when the account is logged in elsewhere: the positive button only closes all
     * activities, while the negative one opens LoginActivity first.
     */
    public static void showWindow(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("温馨提示");
        builder.setMessage("您的账号在别处登陆了");

        //肯定按钮
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //销毁所有activity
                AppManager.getInstance().KillAllActivity();
            }
        });

        //重新登陆按钮
        builder.setNegativeButton("重新登陆", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到登录页
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
                //销毁所有activity
                AppManager.getInstance().KillAllActivity();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
