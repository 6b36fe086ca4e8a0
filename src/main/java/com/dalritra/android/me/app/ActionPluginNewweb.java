/*
 * Opens a web page in ActivityBrowser for a "newweb" action. exec resolves the url against an
 * optional server base, appends user details and app key as encoded query data through
 * TokenUtil.getUrl2, then starts the browser with the url as intent data plus optional title,
 * style and share extras. It runs entirely on the calling thread and, unlike the callback plugin,
 * adds no sub-token.
 */
package com.dalritra.android.me.app;

import android.content.Intent;
import android.net.Uri;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.Config;
import com.dalritra.android.me.browser.ActivityBrowser;
import com.dalritra.android.util.HttpUtil;
import com.dalritra.android.util.StringUtils;
import com.dalritra.android.util.TokenUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ActionPluginNewweb implements AppActionPlugin {
	private AppSessionManager mAppSessionManager = null;

	public ActionPluginNewweb(AppSessionManager appSessionManager) {
		this.mAppSessionManager = appSessionManager;
	}

	@Override
	public void exec(AppAction appAction, AppActionController.AppActionListener listener) throws AppActionException {
		if (appAction.getActionType().equals(AppAction.ActionType_newweb)) {
			AppActionController.AppActionListener mListener = listener;
			String url = appAction.getActionParam("url");
			//处理结果：执行/失败/取消
			if (StringUtils.isBlank(url)) {
				// A blank url reports failure and opens nothing.
				if (mListener != null) {
					mListener.onActionFail(appAction);
				}
			} else {
				String hasUserInfo = appAction.getActionParam("hasUserInfo");
				String hasAppKey = appAction.getActionParam("hasAppKey");
				String serverBase = appAction.getActionParam("serverBase");
				// Same base resolution as the callback plugin: a relative url gets the session's
				// serverBase entry, or its defaultServer entry, as prefix when that starts with
				// "http".
				if (!StringUtils.isBlank(serverBase)) {

					LightAppSession session = mAppSessionManager.getAppSessionByAppKey(appAction.getAppKey());
					if (session != null) {
						String baseUrl = session.getServerAction().getActionParam(serverBase);
						if (StringUtils.isBlank(baseUrl)) {
							baseUrl = session.getServerAction().getActionParam(AppAction.KEY_actionDefaultServerKey);
						}
						if (!StringUtils.isBlank(baseUrl) && !url.startsWith("http") && baseUrl.startsWith("http")) {
							url = baseUrl + url;
						}
					}
				}
				Map<String, String> map = new HashMap<String, String>();
				// Only the exact string "true" enables each flag; with neither, the map stays
				// empty.
				if (!StringUtils.isBlank(hasUserInfo) && "true".equals(hasUserInfo)) {
					Config config = mAppSessionManager.getApp().getConfig();
					if (config != null) {
						map.put("userPhone", config.getUserPhone(null));
						map.put("userName", config.getUserName(null));
						map.put("userEmail", config.getUserEmail(null));
						map.put("userDepart", config.getUserDepart(null));
						map.put("userSipId", config.getUserSipId(null));
					}
				}
				if (!StringUtils.isBlank(hasAppKey) && "true".equals(hasAppKey)) {
					map.put("appKey", appAction.getAppKey());
				}

				String data = null;
				try {
					data = HttpUtil.getData(map);
					// An empty map encodes to blank data, so the url is left as it was rather than
					// passed to getUrl2.
					if (!StringUtils.isBlank(data)) {
						url = TokenUtil.getUrl2(url, data);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(mAppSessionManager.getContext(), ActivityBrowser.class);
				// Needed because the session Context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DebugUtil.e("ActionPluginNewweb exec url:" + url);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// Display extras are added only when non-blank, so ActivityBrowser can tell an
				// absent value from a set one.
				String title = appAction.getActionParam("title");
				if (!StringUtils.isBlank(title))
					intent.putExtra("title", title);
				String titleStyle = appAction.getActionParam("titleStyle");
				if (!StringUtils.isBlank(titleStyle))
					intent.putExtra("titleStyle", titleStyle);
				String bottomStyle = appAction.getActionParam("bottomStyle");
				if (!StringUtils.isBlank(bottomStyle))
					intent.putExtra("bottomStyle", bottomStyle);
				String shareable = appAction.getActionParam("shareable");
				// An absent shareable adds no extra; any non-blank value other than "true" is sent
				// as false.
				if (!StringUtils.isBlank(shareable)) {
					if ("true".equals(shareable)) {
						intent.putExtra("shareable", true);
					} else {
						intent.putExtra("shareable", false);
					}
				}
				// appKey is always passed to the browser, regardless of hasAppKey, which only
				// controls the query string.
				intent.putExtra("appKey", appAction.getAppKey());
				mAppSessionManager.getContext().startActivity(intent);
				// Success is reported once the browser activity is requested.
				if (mListener != null) {
					mListener.onActionSuccess(appAction);
				}
			}
		}
	}

	@Override
	public boolean filter(AppAction action) {
		if (action != null && !StringUtils.isBlank(action.getActionType())
				&& action.getActionType().equals(AppAction.ActionType_newweb)) {
			return true;
		} else {
			return false;
		}
	}

}
