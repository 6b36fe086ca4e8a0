/*
 * Adds nothing; it builds the client proxy on the same service binder.
 */
package com.dalritra.android.me.openapi.client2;

import android.os.IBinder;

/**
 * 第二版客户端用同一个开放服务接口
 */
public class MeOpenBinderProxy extends com.dalritra.android.me.openapi.client.MeOpenBinderProxy {

	public MeOpenBinderProxy(IBinder service) {
		super(service);
	}
}
