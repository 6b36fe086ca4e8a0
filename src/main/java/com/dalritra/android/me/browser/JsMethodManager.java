/*
 * Bridges one WebView to native methods. Page calls arrive through exec on a WebView thread, are
 * moved to the UI thread, looked up by name and run. Methods without callbacks are answered at
 * once; the others register a request code and are answered from handleActivityResult. Every
 * answer goes through sendCallback, which evaluates a JavaScript call in the page.
 */
package com.dalritra.android.me.browser;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网页与本地方法的桥。网页调用 MeJsBridge.exec(方法名, callbackId, 参数json)，
 * 结果回调网页的 meJsCallback(callbackId, 错误信息或 null, 结果)
 */
public class JsMethodManager {
	public static final String JS_INTERFACE_NAME = "MeJsBridge";
	private static final String JS_CALLBACK = "meJsCallback";

	private MeWebView webView;
	private Activity activity;
	private Map<String, JsMethod> methods = new HashMap<String, JsMethod>();
	/** 请求码 -> {方法, callbackId} */
	private Map<Integer, Object[]> callbacks = new HashMap<Integer, Object[]>();
	/**
	 * Starting request code; each registration takes the current value and then increments it.
	 */
	private int requestCode = 0x4D45;

	public JsMethodManager(MeWebView webView, Activity activity) {
		this.webView = webView;
		this.activity = activity;
		// Methods are keyed by getMethodName, so each must have its name set by the time it is
		// added; a later method with the same name replaces the earlier one.
		addMethod(new PreviewImage(this));
		addMethod(new OpenEnterpriseBook(this));
	}

	private void addMethod(JsMethod method) {
		methods.put(method.getMethodName(), method);
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The WebView calls this off the UI thread; posting to runOnUiThread puts method lookup,
	 * execution and WebView access on the UI thread.
	 */
	@JavascriptInterface
	public void exec(final String methodName, final String callbackId, final String params) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JsMethod method = methods.get(methodName);
				if (method == null) {
					sendCallback(callbackId, "no such method: " + methodName, null);
					return;
				}
				try {
					method.exec(callbackId, params);
					// Methods with a callback stay silent here; their answer comes from
					// handleActivityResult.
					if (!method.hasCallback()) {
						sendCallback(callbackId, null, null);
					}
				} catch (JsExctption e) {
					sendCallback(callbackId, e.getMessage(), null);
				}
			}
		});
	}

	/**
	 * Synchronized with the removal in handleActivityResult so the counter and the map stay
	 * consistent across threads.
	 */
	synchronized int addNewCallback(JsMethod method, String callbackId) {
		int code = requestCode++;
		callbacks.put(code, new Object[]{method, callbackId});
		return code;
	}

	/**
	 * 不是网页方法发出的请求码不处理
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Object[] callback;
		synchronized (this) {
			// remove rather than get, so each request code is answered once and a second result
			// for the same code is ignored.
			callback = callbacks.remove(requestCode);
		}
		if (callback == null) {
			return;
		}
		String callbackId = (String) callback[1];
		try {
			sendCallback(callbackId, null, ((JsMethod) callback[0]).handleCallback(resultCode, data));
		} catch (JsExctption e) {
			sendCallback(callbackId, e.getMessage(), null);
		}
	}

	private void sendCallback(String callbackId, String error, Object result) {
		// A null callbackId means the page expects no answer.
		if (callbackId == null) {
			return;
		}
		String value;
		// A null result becomes JavaScript null, JSON objects and arrays are inserted as literals,
		// and any other value is sent as a quoted string; for example, Integer 5 becomes "5".
		if (result == null) {
			value = "null";
		} else if (result instanceof JSONObject || result instanceof JSONArray) {
			value = result.toString();
		} else {
			value = JSONObject.quote(result.toString());
		}
		// The window.meJsCallback&& guard skips the call when the page has not defined the
		// function. For example, id c1 with no error and result {"a":1} produces
		// javascript:window.meJsCallback&&meJsCallback("c1",null,{"a":1}).
		webView.loadUrl("javascript:window." + JS_CALLBACK + "&&" + JS_CALLBACK + "(" + JSONObject.quote(callbackId) + ","
				+ (error == null ? "null" : JSONObject.quote(error)) + "," + value + ")");
	}
}
