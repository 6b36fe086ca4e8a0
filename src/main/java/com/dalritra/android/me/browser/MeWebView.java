/*
 * A WebView subclass that turns on JavaScript and DOM storage once init is called with the hosting
 * Activity. It registers a JsMethodManager as the script interface and forwards page-start,
 * page-finish, title and progress callbacks to an optional WebViewClientListener. Activity results
 * reach the page only through that same manager, so init must run before handleActivityResult does
 * anything. Each callback reads the listener field when it fires, so the listener can be set or
 * replaced at any time.
 */
package com.dalritra.android.me.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内浏览器的 WebView：开启脚本，挂上本地方法桥，把页面事件转给 WebViewClientListener
 */
public class MeWebView extends WebView {

	/**
	 * Created in init; until then it is null and handleActivityResult silently does nothing.
	 */
	private JsMethodManager jsMethodManager;
	private WebViewClientListener webViewClientListener;

	public MeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void init(Activity activity) {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		jsMethodManager = new JsMethodManager(this, activity);
		// Page scripts reach the manager's exposed methods under the name JS_INTERFACE_NAME.
		addJavascriptInterface(jsMethodManager, JsMethodManager.JS_INTERFACE_NAME);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The listener is read when the event fires, so one set after init still receives
				// events, and a null listener is skipped.
				if (webViewClientListener != null) {
					webViewClientListener.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (webViewClientListener != null) {
					webViewClientListener.onPageFinished(view, url);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (webViewClientListener != null) {
					webViewClientListener.onReceivedTitle(view, title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (webViewClientListener != null) {
					webViewClientListener.onProgressChanged(view, newProgress);
				}
			}
		});
	}

	/**
	 * Passing null stops forwarding; the super calls keep the default WebView handling either way.
	 */
	public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
		this.webViewClientListener = webViewClientListener;
	}

	/**
	 * 把界面返回的结果交给发起它的网页方法
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (jsMethodManager != null) {
			jsMethodManager.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 页面事件监听，按需覆盖
	 */
	public static class WebViewClientListener {
		/**
		 * Every callback is an empty default, so a subclass overrides only the events it needs.
		 */
		public void onReceivedTitle(WebView view, String title) {
		}

		public void onProgressChanged(WebView view, int newProgress) {
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		public void onPageFinished(WebView view, String url) {
		}
	}
}
