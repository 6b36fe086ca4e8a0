/*
 * Receiver base that captures the application context on each broadcast and later casts it to
 * reach AndroidUltraApplication.
 */
package com.dalritra.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器基类：onReceive时记下应用的Context，之后可取得AndroidUltraApplication。
 */
public abstract class UltraBroadcastReceiver extends BroadcastReceiver {

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Subclasses that override onReceive must call super, or mContext stays null and
		// getUltraApplication returns null.
		mContext = context.getApplicationContext();
	}

	/**
	 * 还没有收到过广播时返回null。
	 */
	public AndroidUltraApplication getUltraApplication() {
		if (mContext == null) {
			return null;
		}
		return ((UltraApplocationWapper) mContext).getApp();
	}
}
