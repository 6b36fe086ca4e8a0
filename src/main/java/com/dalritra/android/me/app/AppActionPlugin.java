/*
 * Contract for action handlers: filter decides whether to take an action; exec performs it.
 */
package com.dalritra.android.me.app;

public interface AppActionPlugin {

	/**
	 * 执行插件功能
	 */
	public void exec(AppAction appAction, AppActionController.AppActionListener listener) throws AppActionException;

	/**
	 * 判断该动作是否适合执行
	 */
	public boolean filter(AppAction appAction);
}
