/*
 * Abstract contract for one app entry in the service list, adding to Receivable an app key, a
 * type, the main, welcome and server actions, and an icon; hasHomeAction reports whether
 * getAppAction has an action to run.
 */
package com.dalritra.android.me.app;

import android.graphics.drawable.Drawable;

import com.dalritra.android.me.im.Receivable;

/**
 * 应用会话：服务列表中的一个应用，带主动作、欢迎动作和服务器动作
 */
public abstract class AppSession extends Receivable {

	public abstract String getAppKey();

	public abstract String getAppType();

	public abstract AppAction getAppAction();

	public abstract boolean hasHomeAction();

	public abstract AppAction getWelcomeAction();

	public abstract AppAction getServerAction();

	public abstract Drawable getIcon();
}
