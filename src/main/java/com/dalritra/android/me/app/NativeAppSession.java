/*
 * Session for an app installed on the device. Its only action launches a package and activity
 * given to setAction, and getAppKey comes from that action's package parameter. Welcome and server
 * actions are always null, remove, loadLastState and close do nothing, and isEmpty always returns
 * true.
 */
package com.dalritra.android.me.app;

import android.graphics.drawable.Drawable;

/**
 * 本机安装的应用（响应 com.dalritra.android.me.APP 的 activity），主动作是按包名和 activity 调起它
 */
public class NativeAppSession extends AppSession {

	private Drawable icon;
	private AppAction appAction;

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	public void setAction(String pkg, String activity) {
		// The third argument is passed as null.
		appAction = AppAction.createByActivity(pkg, activity, null);
	}

	@Override
	public AppAction getAppAction() {
		return appAction;
	}

	/**
	 * 本机应用没有服务端的 appKey，以包名代替
	 */
	@Override
	public String getAppKey() {
		// Null until setAction has been called.
		return appAction == null ? null : appAction.getActionParam("package");
	}

	@Override
	public String getAppType() {
		return "nativeApp";
	}

	@Override
	public boolean hasHomeAction() {
		// False until setAction builds the action.
		return appAction != null;
	}

	/**
	 * 本机应用没有菜单，也就没有欢迎动作和服务器动作
	 */
	@Override
	public AppAction getWelcomeAction() {
		return null;
	}

	@Override
	public AppAction getServerAction() {
		return null;
	}

	@Override
	public int getType() {
		return NATIVE_APP;
	}

	@Override
	public void remove() {
	}

	@Override
	public void removeFromNative() {
	}

	@Override
	public void cleanBackgroundMsgCount() {
		setBackgroundMsgCount(0);
	}

	@Override
	public void cleanMsg() {
		// The last message and its time are cleared together.
		setLastMsg(null);
		setLastReceiveTime(null);
	}

	/**
	 * 本机应用不收消息，没有保存的状态可读
	 */
	@Override
	public void loadLastState() {
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void close() {
	}
}
