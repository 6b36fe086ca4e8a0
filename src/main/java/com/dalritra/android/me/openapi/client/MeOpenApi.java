/*
 * Client helper that binds to the service by its action and calls it through MeOpenBinderProxy.
 * connect must run first, on the main thread: it resolves the action to a package, binds, and sets
 * the state to CONNECTTING. The ServiceConnection callback then stores the proxy, sets CONNECTED
 * and tells the listener. Each query rejects any state but CONNECTED, then forwards the caller's
 * package name to the proxy. getSubToken and refreshAppList pass RemoteException on, while the
 * other getters print it and return null. disconnect unbinds and clears the proxy.
 */
package com.dalritra.android.me.openapi.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

public class MeOpenApi {
	public static final String ME_OPEN_SERVICE = "com.dalritra.me.openapi.ME_OPEN_SERVICE";
	
	public static final int DEF = 0;
	public static final int CONNECTTING = 1;
	public static final int CONNECTED = 2;
	public static final int DISCONNECT = 3;
	
	
	private Context mContext;
	private MeOpenBinderProxy mBinder;
	/**
	 * One of the four constants above; it starts at DEF and returns to DEF only when binding
	 * fails. connect rejects only CONNECTED and CONNECTTING, so it may run again after DISCONNECT.
	 */
	private Integer state = DEF;
	/**
	 * Read only by getSubToken, which throws if this is still null, so set it before asking for a
	 * token.
	 */
	private String appKey;
	private ConntectListener conntectListener;
	
	/**
	 * Both methods are called from the connection callbacks while the lock on state is held.
	 */
	public static interface ConntectListener{
		public void onServiceConnected();
		public void onServiceDisconnected();
	}
	
	public void setAppKey(String appKey){
		this.appKey = appKey;
	}
	
	public void connect(Context context) throws MeOpenExctption {
		synchronized (state) {
			if(Looper.myLooper() != Looper.getMainLooper()){
				throw new MeOpenExctption("must do it in main thread!!!!");
			}
			if(state == CONNECTED){
				throw new MeOpenExctption("has inited!!!!");
			}
			if(state == CONNECTTING){
				throw new MeOpenExctption("initing!!!!");
			}
			state = CONNECTTING;
			mContext = context;
			Intent service = new Intent(ME_OPEN_SERVICE);
			// Null when no installed package serves the action.
			ResolveInfo found = mContext.getPackageManager().resolveService(service, 0);
			// Android 5.0+ binds only explicit intents: the package that serves the action
			if(found != null){
				service.setPackage(found.serviceInfo.packageName);
			}
			if(found == null || !mContext.bindService(service, mRemoteConnection, Context.BIND_AUTO_CREATE)){
				// no service to bind: not connecting, so connect may be tried again
				state = DEF;
				mContext = null;
				throw new MeOpenExctption("the service can't be bound!!!!");
			}
		}
	}

	public void setConntectListener(
			ConntectListener conntectListener) {
		this.conntectListener = conntectListener;
	}

	public ConntectListener getConntectListener() {
		return conntectListener;
	}
	
	/**
	 * Does nothing unless connect bound successfully, so a second call is harmless.
	 */
	public void disconnect(){
		if(mContext != null){
			mContext.unbindService(mRemoteConnection);
			// unbinding brings no onServiceDisconnected: the binder is let go here
			mContext = null;
			mBinder = null;
			state = DISCONNECT;
		}
	}
	
	/**
	 * Needs CONNECTED state and a non-null appKey; RemoteException reaches the caller.
	 */
	public String getSubToken(Context context) throws MeOpenExctption, RemoteException {
		synchronized (state) {
			if(state != CONNECTED){
				throw new MeOpenExctption("the service is not inited!!!!");
			}
		}
		if(appKey == null){
			throw new MeOpenExctption("appKey can't be null!!!!");
		}
		// The lock is released after the state check, so onServiceDisconnected may have cleared
		// the proxy in between; the null test then yields null.
		MeOpenBinderProxy b = getBinder();
		if(b != null){
			return b.getSubToken(context.getPackageName(),appKey);
		}
		return null;
	}
	
	
	public void refreshAppList(Context context) throws MeOpenExctption, RemoteException{
		synchronized (state) {
			if(state != CONNECTED){
				throw new MeOpenExctption("the service is not inited!!!!");
			}
		}
		MeOpenBinderProxy b = getBinder();
		if(b != null){
			b.refreshAppList(context.getPackageName());
		}
	}
	
	/**
	 * Null here means no account, no proxy, or a failed remote call.
	 */
	public String getAccount(Context context) throws MeOpenExctption{
		synchronized (state) {
			if(state != CONNECTED){
				throw new MeOpenExctption("the service is not inited!!!!");
			}
		}
		MeOpenBinderProxy b = getBinder();
		if(b != null){
			try {
				return b.getAccount(context.getPackageName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String getUltraMeIp(Context context) throws MeOpenExctption{
		synchronized (state) {
			if(state != CONNECTED){
				throw new MeOpenExctption("the service is not inited!!!!");
			}
		}
		MeOpenBinderProxy b = getBinder();
		if(b != null){
			try {
				return b.getUltraMeIp(context.getPackageName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String getAccountName(Context context) throws MeOpenExctption{
		synchronized (state) {
			if(state != CONNECTED){
				throw new MeOpenExctption("the service is not inited!!!!");
			}
		}
		MeOpenBinderProxy b = getBinder();
		if(b != null){
			try {
				return b.getAccountName(context.getPackageName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String getFollowedAppListByJson(Context context) throws MeOpenExctption{
		synchronized (state) {
			if(state != CONNECTED){
				throw new MeOpenExctption("the service is not inited!!!!");
			}
		}
		MeOpenBinderProxy b = getBinder();
		if(b != null){
			try {
				return b.getFollowedAppListByJson(context.getPackageName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private MeOpenBinderProxy getBinder() {
		return mBinder;
	}

	private ServiceConnection mRemoteConnection = new ServiceConnection() {

		// The proxy is stored before the state becomes CONNECTED, so the getters that see
		// CONNECTED also find a proxy unless a disconnect comes in between.
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (state) {
				mBinder = new MeOpenBinderProxy(service);
				state = CONNECTED;
				ConntectListener l = getConntectListener();
				if(l!=null){
					l.onServiceConnected();
				}
			}
		}

		// Runs when the service's process is lost; later queries throw "not inited" until connect
		// is called again.
		public void onServiceDisconnected(ComponentName className) {
			synchronized (state) {
				state = DISCONNECT;
				mBinder = null;
				ConntectListener l = getConntectListener();
				if(l!=null){
					l.onServiceDisconnected();
				}
			}
		}
	};

}
