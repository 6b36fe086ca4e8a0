/*
 * Base for native methods callable from the page, tied to one JsMethodManager that supplies the
 * Activity and registers callbacks. Subclasses set their name and whether they finish through an
 * activity result; the name is the key the manager stores them under.
 */
package com.dalritra.android.me.browser;

import android.app.Activity;
import android.content.Intent;

/**
 * 网页可调用的一个本地方法。hasCallback 为 false 的方法执行完即回复网页；为 true 的方法
 * 用 addNewCallback 取得请求码打开界面，结果经 handleCallback 回给网页
 */
public abstract class JsMethod {

	private JsMethodManager jsMethodManager;
	private String methodName;
	private boolean hasCallback;

	public JsMethod(JsMethodManager jsMethodManager) {
		this.jsMethodManager = jsMethodManager;
	}

	/**
	 * Called on the UI thread by JsMethodManager.exec; throwing JsExctption sends its message to
	 * the page as the error.
	 */
	public abstract void exec(String callbackId, String params) throws JsExctption;

	/**
	 * @return 回给网页的结果
	 */
	public Object handleCallback(int resultCode, Intent data) throws JsExctption {
		// Methods that set hasCallback to true must override this; otherwise the page receives
		// this message as the error.
		throw new JsExctption(methodName + " has no callback");
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public boolean hasCallback() {
		return hasCallback;
	}

	public void setHasCallback(boolean hasCallback) {
		this.hasCallback = hasCallback;
	}

	public Activity getActivity() {
		return jsMethodManager.getActivity();
	}

	/**
	 * @return startActivityForResult 用的请求码
	 */
	public int addNewCallback(String callbackId) {
		// Each call registers a fresh request code with the manager, mapped to this method and
		// callbackId until the result arrives.
		return jsMethodManager.addNewCallback(this, callbackId);
	}
}
