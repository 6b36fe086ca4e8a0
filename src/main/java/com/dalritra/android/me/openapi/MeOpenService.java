/*
 * A bound service that answers binder calls from other apps with data held by the host
 * application: a sub token for an app key, the signed-in phone number, the user name, the server
 * IP, a cached JSON app list, and a request to reload that list. Every call reaches the
 * application through getUltraApp, which casts the Application to the wrapper and then casts the
 * wrapped app to UltraMeApplication. None of the methods reads the packageName argument.
 */
package com.dalritra.android.me.openapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalritra.android.AndroidUltraApplication;
import com.dalritra.android.UltraApplocationWapper;
import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.CacheUtil;
import com.dalritra.android.util.StringUtils;

public class MeOpenService extends Service{
	
	private final MeOpenBinder.Stub mBinder = new MeOpenBinder.Stub() {

		// Any exception from the session manager is logged and swallowed, so the caller gets null
		// for both a missing token and a failed lookup.
		public String getSubToken(String packageName,String appKey) throws RemoteException {
			String token = null;
			try {
				token = getUltraApp().getAppSessionManager().getSubToken(appKey);
			} catch (Exception e) {
				DebugUtil.e(e);
				e.printStackTrace();
			}
			return token;
		}

		@Override
		public String getFollowedAppListByJson(String packageName)
				throws RemoteException {
			String userPhone = getUltraApp().getConfig().getUserPhone("");
			// The cache key is the phone plus "_applist", e.g. phone "5551234" reads
			// "5551234_applist"; with no phone stored the default "" gives the key "_applist".
			String json = CacheUtil.getCacheStr(userPhone + "_applist");
			return json;
		}

		@Override
		public String getAccount(String packageName) throws RemoteException {
			String userPhone = getUltraApp().getConfig().getUserPhone("");
			// A blank phone is sent as null, so a client tests one value for "no account".
			if(StringUtils.isBlank(userPhone)){
				userPhone = null;
			}
			return userPhone;
		}

		@Override
		public void refreshAppList(String packageName)
				throws RemoteException {
			getUltraApp().getAppSessionManager().loadAppServiceListFromNet();
		}

		@Override
		public String getUltraMeIp(String packageName)
				throws RemoteException {
			String ip = getUltraApp().getConfig().getMeServerIp();
			return ip;
		}

		@Override
		public String getAccountName(String packageName) throws RemoteException {
			String userName = getUltraApp().getConfig().getUserName("");
			return userName;
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Throws ClassCastException if the Application is not the wrapper type.
	 */
	private final AndroidUltraApplication getUltraApplication() {
        return ((UltraApplocationWapper)getApplication()).getApp();
    }

    private UltraMeApplication getUltraApp() {
        return (UltraMeApplication) getUltraApplication();
    }
}
