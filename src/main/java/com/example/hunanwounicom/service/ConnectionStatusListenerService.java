/*
 * Installs a Rong connection listener for the service's lifetime and removes it on destroy; only
 * being kicked offline by another client produces an RxBus event.
 */
package com.example.hunanwounicom.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.hunanwounicom.bean.RongStatusStringBean;
import com.example.hunanwounicom.utils.RxBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 监听融云连接状态: 账号在别的设备登录时通知首页(RongStatusStringBean 0)
 */
public class ConnectionStatusListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                // All other statuses are ignored here.
                if (connectionStatus == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    RxBus.getInstance().post(new RongStatusStringBean(0));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing the listener stops events once the service is gone.
        RongIM.setConnectionStatusListener(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only when started.
        return null;
    }
}
