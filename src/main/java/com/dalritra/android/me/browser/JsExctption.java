/*
 * Checked exception whose message is sent back to the page as the error.
 */
package com.dalritra.android.me.browser;

/**
 * 网页调用的本地方法出错，消息原样回给网页；CANCEL 表示用户取消
 */
public class JsExctption extends Exception {

	/**
	 * A single shared instance, so callers can recognise a cancel by reference.
	 */
	public static final JsExctption CANCEL = new JsExctption("cancel");

	public JsExctption(String message) {
		super(message);
	}
}
