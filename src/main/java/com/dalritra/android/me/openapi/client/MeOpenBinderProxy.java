/*
 * Client-side wrapper that turns the IBinder received when connecting to the open service into a
 * MeOpenBinder and forwards each of the six calls unchanged. Via asInterface it calls the service
 * object directly in the same process and goes through a Proxy otherwise. A null service leaves
 * binder null, so every call then throws NullPointerException.
 */
package com.dalritra.android.me.openapi.client;

import android.os.IBinder;
import android.os.RemoteException;

import com.dalritra.android.me.openapi.MeOpenBinder;

/**
 * 客户端持有的开放服务接口，按 MeOpenBinder 的协议调用服务
 */
public class MeOpenBinderProxy {
	private MeOpenBinder binder;

	public MeOpenBinderProxy(IBinder service) {
		binder = MeOpenBinder.Stub.asInterface(service);
	}

	public String getSubToken(String packageName, String appKey) throws RemoteException {
		return binder.getSubToken(packageName, appKey);
	}

	public void refreshAppList(String packageName) throws RemoteException {
		binder.refreshAppList(packageName);
	}

	public String getAccount(String packageName) throws RemoteException {
		return binder.getAccount(packageName);
	}

	public String getUltraMeIp(String packageName) throws RemoteException {
		return binder.getUltraMeIp(packageName);
	}

	public String getAccountName(String packageName) throws RemoteException {
		return binder.getAccountName(packageName);
	}

	public String getFollowedAppListByJson(String packageName) throws RemoteException {
		return binder.getFollowedAppListByJson(packageName);
	}
}
