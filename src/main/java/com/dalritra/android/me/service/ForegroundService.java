/*
 * Keeps the process in the foreground with one ongoing notification under a fixed id. A start
 * command either rebuilds the notification from a new-message intent or, if the service is not yet
 * foreground, posts a default one titled with the app label. Both paths go through
 * showNotification, which calls startForeground and sets the flag. onDestroy removes the
 * notification and clears the flag.
 */
package com.dalritra.android.me.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import com.dalritra.android.me.Contants;

/**
 * 前台服务：保持一条常驻通知使程序留在前台。
 * CHECK_FOREGROUND 确保服务在前台运行；NEW_ESG 用新消息（relink 点击打开的界面，title 标题，
 * 没有时为应用名称，intr 内容，icon 图标）更新通知；服务被停止（STOP）时撤下通知。
 */
public class ForegroundService extends Service {

	private static final String ACTION_NEW_MSG = "com.dalritra.android.me.NEW_ESG";

	/**
	 * With a fixed id, each new message replaces the one notification instead of adding another.
	 */
	private static final int NOTIFY_ID = 0x00090001;
	private static final String CHANNEL_ID = "ultrame_foreground";

	private boolean isForeground = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_NEW_MSG.equals(intent.getAction())) {
			Intent relink = intent.getParcelableExtra("relink");
			Bitmap icon = intent.getParcelableExtra("icon");
			showNotification(relink, intent.getStringExtra("title"), intent.getStringExtra("intr"), icon);
		} else if (!isForeground) {
			showNotification(null, null, null, null);
		}
		// START_STICKY asks the system to recreate the service after it is killed; the command
		// then arrives with a null intent and takes the default branch.
		return START_STICKY;
	}

	private void showNotification(Intent relink, String title, String intr, Bitmap icon) {
		Notification.Builder builder;
		// From Android 8 a notification needs a channel; creating one with an existing id does not
		// add a second, so this runs on every update.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(Contants.notifyIconRes)
				.setContentTitle(title != null ? title : getApplicationInfo().loadLabel(getPackageManager()))
				.setOngoing(true);
		if (intr != null) {
			builder.setContentText(intr);
		}
		if (icon != null) {
			builder.setLargeIcon(icon);
		}
		if (relink != null) {
			// Needed because the activity is started from a service context, outside any task.
			relink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_UPDATE_CURRENT with request code 0 replaces the extras, so the notification
			// always opens the latest relink.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, relink,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		startForeground(NOTIFY_ID, builder.build());
		isForeground = true;
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		isForeground = false;
		super.onDestroy();
	}
}
