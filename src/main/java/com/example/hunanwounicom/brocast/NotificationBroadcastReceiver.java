/*
 * Stops UpdateService only for the exact action notification_cancelled; any other action, a null
 * one included, is ignored because the literal is the receiver of equals.
 */
package com.example.hunanwounicom.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.hunanwounicom.service.UpdateService;

/**
 * 下载通知被用户清除时停止下载服务
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("notification_cancelled".equals(intent.getAction())) {
            context.stopService(new Intent(context, UpdateService.class));
        }
    }
}
