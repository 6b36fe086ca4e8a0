/*
 * Clickable span that runs one AppAction through AppActionController when tapped and reports
 * failures to an optional listener.
 */
package com.dalritra.android.me.app;

import android.text.style.ClickableSpan;
import android.view.View;

import com.dalritra.android.debug.DebugUtil;

/**
 * 消息中 action 标签的可点击文字，点击时交给动作控制器执行
 */
public class MeActionSpan extends ClickableSpan {

	private AppAction appAction;
	private AppActionController appActionController;
	private AppActionController.AppActionListener listener;

	public MeActionSpan(AppAction appAction, AppActionController appActionController, AppActionController.AppActionListener listener) {
		this.appAction = appAction;
		this.appActionController = appActionController;
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		try {
			// The listener is passed through so the controller can report the outcome.
			appActionController.execAction(appAction, listener);
		} catch (AppActionException e) {
			DebugUtil.e(e);
			if (listener != null) {
				listener.onActionFail(appAction);
			}
		}
	}
}
