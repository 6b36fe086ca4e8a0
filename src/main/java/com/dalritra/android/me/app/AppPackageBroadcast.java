/*
 * Registers itself at runtime on the application context for package broadcasts and forwards each
 * action and package name to AppPackage. A single static instance makes startListen and stopListen
 * idempotent, and both are synchronized so concurrent calls cannot register the receiver twice.
 */
package com.dalritra.android.me.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.dalritra.android.debug.DebugUtil;

/**
 * 运行时注册的应用包变化广播：安装、卸载、变更、替换、重启，转给 AppPackage 的观察者
 */
public class AppPackageBroadcast extends BroadcastReceiver {
	static final String ACTION_ADDED = Intent.ACTION_PACKAGE_ADDED;
	static final String ACTION_REMOVED = Intent.ACTION_PACKAGE_REMOVED;
	static final String ACTION_CHANGED = Intent.ACTION_PACKAGE_CHANGED;
	static final String ACTION_REPLACED = Intent.ACTION_PACKAGE_REPLACED;
	static final String ACTION_RESTARTED = Intent.ACTION_PACKAGE_RESTARTED;
	@SuppressWarnings("deprecation")
	static final String ACTION_INSTALL = Intent.ACTION_PACKAGE_INSTALL;

	/**
	 * Non-null exactly while the receiver is registered.
	 */
	private static AppPackageBroadcast receiver;

	public static synchronized void startListen(Context context) {
		if (receiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ADDED);
		filter.addAction(ACTION_REMOVED);
		filter.addAction(ACTION_CHANGED);
		filter.addAction(ACTION_REPLACED);
		filter.addAction(ACTION_RESTARTED);
		filter.addAction(ACTION_INSTALL);
		// Package broadcasts carry a package: URI, and a filter with actions but no data scheme
		// does not match intents that carry data, so without this line nothing would arrive.
		filter.addDataScheme("package");
		receiver = new AppPackageBroadcast();
		// Registering on the application context ties the receiver to the process rather than to
		// one Activity; stopListen unregisters through the same application context.
		context.getApplicationContext().registerReceiver(receiver, filter);
	}

	public static synchronized void stopListen(Context context) {
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		if (data == null) {
			return;
		}
		// For the URI package:com.example.app this gives com.example.app.
		String pkgName = data.getSchemeSpecificPart();
		DebugUtil.e("AppPackageBroadcast " + intent.getAction() + " " + pkgName);
		AppPackage.notifyWatchers(intent.getAction(), pkgName);
	}
}
