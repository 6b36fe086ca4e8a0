/*
 * Shows a title bar above a web page. start puts the title and URL into the intent that onCreate
 * reads. Back first steps through the WebView's history and closes the screen only when there is
 * no earlier page.
 */
package com.example.hunanwounicom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.R;

/**
 * 标题栏加网页
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    /**
     * Wraps the two extra keys, so callers do not need to know them.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_activity);
        AppManager.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is turned on so pages that need scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        //在本页面内打开链接
        webView.setWebViewClient(new WebViewClient());
        // Loads the URL passed in by start.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, after following two links, two back presses return to the first page and a
        // third closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            // Returning true consumes the key, so the activity is not finished.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
