/*
 * Collapses bursts of connectivity broadcasts into a single report. Each broadcast posts a delayed
 * message and bumps a shared send counter. The handler forwards the connected flag to the login
 * state manager only when its receive count catches up, and only if the application exists and has
 * finished init.
 */
package com.dalritra.android.me;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalritra.android.UltraBroadcastReceiver;
import com.dalritra.android.util.DeviceUtils;

public class NetStateBroadcast extends UltraBroadcastReceiver {
	private static String TAG = "NetStateBroadcast";
	/**
	 * These counters are static, so they are shared by every receiver instance and never reset.
	 */
	static int mSended = 0;
	static int mRecved = 0;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Example: three changes arrive within a second, so mSended reaches 3. The first two
			// delayed messages raise mRecved to 1 and 2 and are ignored; the third matches and is
			// forwarded.
			mRecved++;
			// 只处理最后一次网络变化
			if (mRecved == mSended) {
				UltraMeApplication app = null;
				if ((app = (UltraMeApplication) getUltraApplication()) != null && app.isInited()) {
					if (app.getLoginStateManager() != null) {
						// arg1 is 1 for connected and 0 otherwise, as set in sendNetState.
						app.getLoginStateManager().netChanged(msg.arg1 == 1);
					}
				}

			}
		}

	};

	public NetStateBroadcast() {

	}

	@Override
	public void onReceive(Context context, Intent intend) {
		super.onReceive(context, intend);
		if (intend.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (DeviceUtils.isNetOn(context)) {
				sendNetState(true);
			} else {
				sendNetState(false);
			}
		}
	}

	private void sendNetState(boolean isConntected) {
		mSended++;
		Log.e("UltraMeApplication", "net state changed!" + Integer.toString(mSended));
		Message msg = new Message();
		msg.arg1 = isConntected ? 1 : 0;
		// The one-second delay is the window in which a newer change suppresses older ones.
		mHandler.sendMessageDelayed(msg, 1000);

	}
}
