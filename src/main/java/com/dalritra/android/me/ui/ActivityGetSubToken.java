/*
 * Fetches the sub token off the UI thread and hands it back through runOnUiThread; a failed fetch
 * is only logged and leaves the token null. startApp then shows a toast when the token is blank or
 * the app cannot be started, and finishes the screen either way.
 */
package com.dalritra.android.me.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.app.ActionPluginCallapp;
import com.dalritra.android.me.base.BaseActivity;
import com.dalritra.android.util.StringUtils;

import java.util.Map;

/**
 * 调起其它包的应用：取该应用（params 中的 appKey）的子票据，以 token 连同 params 一起交给
 * params 中 package / activity 指定的界面，然后关闭自己。
 */
public class ActivityGetSubToken extends BaseActivity {

	@Override
	@SuppressWarnings("unchecked")
	protected void proformCreate(Bundle savedInstanceState) {
		final Map<String, String> params = (Map<String, String>) getIntent().getSerializableExtra("params");
		getUltraApp().runOnOtherThread(new Runnable() {
			@Override
			public void run() {
				String token = null;
				try {
					token = getUltraApp().getAppSessionManager().getSubToken(params.get("appKey"));
				} catch (Exception e) {
					DebugUtil.e(e);
				}
				// Copied into a final local so the UI-thread runnable can capture it.
				final String subToken = token;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startApp(params, subToken);
					}
				});
			}
		});
	}

	private void startApp(Map<String, String> params, String subToken) {
		if (StringUtils.isBlank(subToken)) {
			Toast.makeText(this, "获取票据信息失败", Toast.LENGTH_SHORT).show();
		} else {
			// The token is added to the same map that is passed on, so the target sees every
			// original parameter plus token.
			params.put("token", subToken);
			String pkg = params.get("package");
			String activity = params.get("activity");
			// With no activity name, the app is started by package alone; otherwise the named
			// activity in that package is launched.
			boolean started = StringUtils.isBlank(activity) ? ActionPluginCallapp.startAppByPackage(pkg, this, params)
					: ActionPluginCallapp.startAppByActivity(pkg, activity, this, params);
			if (!started) {
				Toast.makeText(this, "未安装该应用", Toast.LENGTH_SHORT).show();
			}
		}
		// Finishes on success and failure alike, so the screen never stays open.
		finish();
	}
}
