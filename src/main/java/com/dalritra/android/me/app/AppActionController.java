/*
 * Routes actions to plugins: the constructor registers the callapp, callbackurl and newweb
 * plugins, all sharing one AppSessionManager, and execAction hands each action to the first plugin
 * whose filter accepts it.
 */
package com.dalritra.android.me.app;

import java.util.ArrayList;
import java.util.List;

public class AppActionController {
	private final AppSessionManager appSessionManager;
	private final List<AppActionPlugin> actionPluginList = new ArrayList<AppActionPlugin>();

	public AppActionController(AppSessionManager appSessionManager) {
		this.appSessionManager = appSessionManager;
		loadAppActionPlugin(actionPluginList, appSessionManager);
	}

	private void loadAppActionPlugin(List<AppActionPlugin> actionPluginList, AppSessionManager appSessionManager) {
		// 调用应用
		actionPluginList.add(new ActionPluginCallapp(appSessionManager));
		// 回调接口
		actionPluginList.add(new ActionPluginCallbackUrl(appSessionManager));
		// 调用网页
		actionPluginList.add(new ActionPluginNewweb(appSessionManager));
	}

	/**
	 * Absolute value of the current time in milliseconds, truncated to int.
	 */
	public int createRequestCode() {
		return Math.abs((int) System.currentTimeMillis());
	}

	/**
	 * An action no plugin accepts, including null, is dropped silently without listener calls.
	 */
	public void execAction(AppAction appAction, AppActionListener listener) throws AppActionException {
		AppActionPlugin appActionPlugin = getAppActionPlugin(appAction);
		if (appActionPlugin != null) {
			appActionPlugin.exec(appAction, listener);
		}
	}

	/**
	 * Each registered plugin accepts one distinct type, so at most one matches; returns null
	 * otherwise.
	 */
	public AppActionPlugin getAppActionPlugin(AppAction appAction) {
		AppActionPlugin appActionPlugin = null;
		int size = actionPluginList.size();
		for (int i = 0; i < size; i++) {
			appActionPlugin = actionPluginList.get(i);
			boolean filter = appActionPlugin.filter(appAction);
			if (filter) {
				return appActionPlugin;
			}
		}
		return null;
	}

	public static interface AppActionListener {
		public void onActionSuccess(AppAction appAction);
		public void onActionFail(AppAction appAction);
		public void onActionConcel();

		public void onActionLocationStart();
		public void onActionLocationFail(AppAction appAction);
	}
}
