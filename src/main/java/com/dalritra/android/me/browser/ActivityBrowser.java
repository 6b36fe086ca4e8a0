/*
 * Hosts a MeWebView that opens the URI from the launching intent, with extras for the title,
 * title-bar style, bottom style, sharing flag and an appKey. When an appKey is present, a worker
 * thread asks the session manager for a sub-token, rewrites the URL with TokenUtil and posts
 * loadRunnable back to the UI thread. Otherwise the page loads at once. The web view listener
 * drives the two progress bars and, when no title extra was given, shows the page's own title.
 * Back, from the title bar or the key, walks web history unless the title matches one of a fixed
 * set of titles, in which case the activity closes instead.
 */
package com.dalritra.android.me.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.base.BaseActivity;
import com.dalritra.android.me.core.R;
import com.dalritra.android.util.StringUtils;
import com.dalritra.android.util.TokenUtil;

public class ActivityBrowser extends BaseActivity implements View.OnClickListener {

	/**
	 * These values are compared against the "titleStyle" and "bottomStyle" extras; here only
	 * TITLE_STYPE_NONE changes anything visible, by hiding the title bar.
	 */
	public static final String TITLE_STYPE_NORMAL="normal";
	public static final String TITLE_STYPE_NONE="none";
	public static final String BOTTOM_STYPE_NORMAL="normal";
	public static final String BOTTOM_STYPE_NONE="none";
	
	private Uri uri;
	private String title;
	private String chromeTitle;
	private String titleStyle=TITLE_STYPE_NORMAL;
	private String bottomStyle=BOTTOM_STYPE_NONE;
	private boolean shareable=false;
	private TextView titleTextView;
	private ImageButton titleBar_back;
	private ImageButton titleBar_close;
	private MeWebView webView;
	private View titleBar;
	private ProgressBar progress;
	private ProgressBar progress_horizontal;
	
	private BrowserToolBarLayout browserToolBar;
	private String appKey;
	/**
	 * The URL actually loaded: the intent URI, possibly rewritten with a token. It is written on
	 * the worker thread before loadRunnable is posted.
	 */
	private String realyUrl;
	private long onPageStarted;


	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		uri=getIntent().getData();
		title=getIntent().getStringExtra("title");
		appKey=getIntent().getStringExtra("appKey");
		shareable=getIntent().getBooleanExtra("shareable", false);
		// Without intent data no layout is set and no view is looked up, so every view field stays
		// null.
		if(uri!=null){

			titleStyle=getIntent().getStringExtra("titleStyle");
			if(titleStyle==null)
				titleStyle=TITLE_STYPE_NORMAL;

			setContentView(R.layout.activity_browser);
			titleBar_back  = (ImageButton)findViewById(R.id.titleBar_back);
			titleBar_close = (ImageButton)findViewById(R.id.titleBar_close);

			bottomStyle=getIntent().getStringExtra("bottomStyle");
			if(bottomStyle==null)
				bottomStyle=BOTTOM_STYPE_NONE;

			webView = (MeWebView) findViewById(R.id.browser_web);
			titleBar = findViewById(R.id.titleBar);
			progress = (ProgressBar) findViewById(android.R.id.progress);
			progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);

			checkTitleStyle();
			titleTextView = (TextView) findViewById(R.id.titleBar_title);
			webView.init(this);	
			webView.setWebViewClientListener(webViewClientListener);

			// Cookie sync starts and session cookies are removed before any load, so the page
			// opens without session cookies left from earlier.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();

			progress.setVisibility(View.VISIBLE);
			if (appKey!=null) {

				Log.i("appKey", appKey);
				//等待token验证
				new Thread(new Runnable(){
					@Override
					public void run() {
						realyUrl=uri.toString();
						// A blank appKey skips the token lookup and loads the plain URI. If the
						// lookup throws, the error is logged and the plain URI is still loaded.
						if (!StringUtils.isBlank(appKey)) {
							try {
								long begin=System.currentTimeMillis();
								realyUrl=TokenUtil.getUrl(realyUrl,getUltraApp().getAppSessionManager().getSubToken(appKey));
								DebugUtil.e("token time "+(System.currentTimeMillis()-begin));
							} catch (Exception e) {
								DebugUtil.e(e);
							}
						}
						// loadUrl must run on the UI thread, so the result is posted rather than
						// loaded here.
						runOnUiThread(loadRunnable); 
					}
				}).start();
			}else {
				realyUrl=uri.toString();
				loadRunnable.run();
			}


			// A blank title extra clears the label; onReceivedTitle then fills it from the page.
			if(!StringUtils.isBlank(title)){
				setTitle(title);
			}else{
				setTitle("");
			}
			
			titleBar_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// For these two titles the button always closes, even when there is web
					// history. Otherwise it steps back in history and closes only when there is
					// none.
					if("运营评价".equals(titleTextView.getText())||
						"OOP问题处理".equals(titleTextView.getText())){
						ActivityBrowser.this.finish();
					} else {
					
						if(webView!=null&&webView.canGoBack())
							webView.goBack();
						else
							ActivityBrowser.this.finish();
					}
					
				}
			});

		}

	}

	

	public void showTitleBar(final boolean b){
		// Posted through the app's UI-thread runner, so callers on any thread may toggle the bar.
		getUltraApp().runOnUiThread(new Runnable(){
			public void run(){
				if(b)
					titleBar.setVisibility(View.VISIBLE);
				else
					titleBar.setVisibility(View.GONE);
			}
		});
	}
	@Override public void setTitle(CharSequence title) {
		titleTextView.setText(title);
	}
	/**
	 * 加载开始 重置状态
	 */

	private void autoLoad() {
		progress.setVisibility(View.VISIBLE);
		progress_horizontal.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载结束事调用此函数
	 */
	private void loadComplete() {
		progress.setVisibility(View.GONE);
		progress_horizontal.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	private Runnable loadRunnable=new Runnable() {
		@Override public void run() {
			// Skips loading if the activity is already finishing, which can happen while the token
			// lookup is still running on its worker thread.
			if(!isFinishing())
				webView.loadUrl(realyUrl);
		}
	};


	private void checkTitleStyle(){
		if(titleStyle!=null&&
				titleStyle.equals(TITLE_STYPE_NONE)){
			titleBar.setVisibility(View.GONE);
		}else{
			titleBar.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onClick(View v) {
		v.getId();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without a page (no intent data) no title was looked up and back just closes.
		if(keyCode == KeyEvent.KEYCODE_BACK&&titleTextView!=null){
			
			// The key check adds a third title to the two the title-bar button checks. For these
			// titles the activity finishes and false is returned. Otherwise a back key with
			// history goes back and consumes the event, and anything else falls to the default
			// handling.
			if("运营评价".equals(titleTextView.getText())||
					"OOP问题处理".equals(titleTextView.getText())||
					"发起工单".equals(titleTextView.getText())){
				
				ActivityBrowser.this.finish();
				return false;
			}else{
				if(webView!=null&&webView.canGoBack())
				{
					webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}	  

	/**
	 * webView 监听类
	 */
	MeWebView.WebViewClientListener webViewClientListener=new MeWebView.WebViewClientListener() {

		@Override public void onReceivedTitle(WebView view, String newTitle) {
			// The title is read from the view rather than from newTitle, and it replaces the label
			// only when no title extra was given.
			ActivityBrowser.this.chromeTitle=view.getTitle();
								if(StringUtils.isBlank(title)&&chromeTitle!=null){
									titleTextView.setText(chromeTitle);
								}

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progress_horizontal.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The start time is kept so onPageFinished can log how long the load took.
			onPageStarted = System.currentTimeMillis();
			autoLoad();
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			long onPageend = System.currentTimeMillis();
			Log.e("dz", "onPageFinished "+(onPageend-onPageStarted));
			loadComplete();
			
		}

	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		DebugUtil.e("ActivityBrowser onActivityResult "+requestCode+" "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);


		// The activity result is handed to the web view on the UI thread.
		getUltraApp().runOnUiThread(new Runnable(){
			public void run(){
				webView.handleActivityResult(requestCode,resultCode,data);
			}
		});
	}


	@Override
	protected void onDestroy() {
		// Stops and clears the web view before destroying it; this is skipped when no page was
		// ever set up.
		if (webView!=null) {
			webView.stopLoading();
			webView.clearHistory();
			webView.clearCache(true);
			webView.destroy();
		}
		
		super.onDestroy();
	}	  


	public void onShareClick(View view){
		finish();
	}

}
