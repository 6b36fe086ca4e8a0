/*
 * Sends an HTTP callback for a "callbackurl" action. exec resolves the URL, optionally against a
 * base URL from the app session's server action, builds an input-keyword map, skips welcome
 * callbacks already flagged for the app key and cache code, and passes everything to
 * CallbackUrlRuuuable through the app's runOnOtherThread. The runnable adds the sub-token via
 * TokenUtil.getUrl, then location, user details and app key as query data, calls HttpUtil.getMsg
 * and reports the outcome to the listener. A welcome flag is written only after a non-null
 * response, so a welcome callback repeats on later exec calls until one succeeds.
 */
package com.dalritra.android.me.app;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.Config;
import com.dalritra.android.util.BaiduLocationUtil;
import com.dalritra.android.util.HttpUtil;
import com.dalritra.android.util.StringUtils;
import com.dalritra.android.util.TokenUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ActionPluginCallbackUrl implements AppActionPlugin {

	private AppSessionManager mAppSessionManager = null;

	public ActionPluginCallbackUrl(AppSessionManager appSessionManager) {
		this.mAppSessionManager = appSessionManager;
	}

	@Override
	public void exec(AppAction appAction, AppActionController.AppActionListener listener) throws AppActionException {
		if (appAction.getActionType().equals(AppAction.ActionType_callbackurl)) {
			AppActionController.AppActionListener mListener = listener;
			String url = appAction.getActionParam("url");
			//处理结果：执行/失败/取消
			if (StringUtils.isBlank(url)) {
				// A blank url reports failure right away and is logged; nothing is scheduled.
				if (mListener != null) {
					mListener.onActionFail(appAction);
				}
				DebugUtil.e("performAction  url =null so return.");
			} else {
				String hasLocation = appAction.getActionParam("hasLocation");
				String hasUserInfo = appAction.getActionParam("hasUserInfo");
				String hasAppKey = appAction.getActionParam("hasAppKey");
				String isInputCallback = appAction.getActionParam("isInputCallback");
				String isWelcomeCallback = appAction.getActionParam("isWelcomeCallback");
				String cacheCode = appAction.getActionParam("cacheCode");
				String serverBase = appAction.getActionParam("serverBase");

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
				String appKey = appAction.getAppKey();
				Map<String, String> param = null;
				// Without an input callback, param stays null and the runnable starts from an
				// empty map.
				if (!StringUtils.isBlank(isInputCallback) && "true".equals(isInputCallback)) {
					// 输入型回调后续处理

					param = getInputKeyword(appAction);
				}
				// Welcome callbacks are sent once per app key and cache code: a blank code is
				// replaced by the literal "null" so all blank codes share one flag, and an
				// existing flag ends exec with no request and no listener call.
				if (!StringUtils.isBlank(isWelcomeCallback) && "true".equals(isWelcomeCallback)) {
					// 欢迎型回调根据缓存码处理
					if (StringUtils.isBlank(cacheCode))
						cacheCode = "null";

					boolean hasAppWelclmeFlag = mAppSessionManager.hasAppWelcomeFlag(appKey, cacheCode);
					if (hasAppWelclmeFlag) {
						return;
					}
				}
				callbackUrl(appAction, url, param, hasLocation, hasUserInfo, hasAppKey, appKey, isWelcomeCallback, cacheCode, mListener);
			}
		}
	}

	/**
	 * Builds a map whose key is the action's "keyword" value, or the literal "keyword" when blank,
	 * and whose value is inputCallbackValue; e.g. keyword "q" and value "abc" give {q=abc}. A
	 * blank value yields an empty map.
	 */
	private Map<String, String> getInputKeyword(AppAction appAction) {
		String kw = appAction.getActionParam("keyword");
		if (StringUtils.isBlank(kw)) {
			kw = "keyword";
		}
		Map<String, String> param = new HashMap<String, String>();
		String ipnutCallbackValue = appAction.getActionParam("inputCallbackValue");
		if (!StringUtils.isBlank(ipnutCallbackValue)) {
			param.put(kw, ipnutCallbackValue);
		}
		return param;
	}

	@Override
	public boolean filter(AppAction action) {
		if (action != null && !StringUtils.isBlank(action.getActionType())
				&& action.getActionType().equals(AppAction.ActionType_callbackurl)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns as soon as the runnable is handed to runOnOtherThread; all listener calls for the
	 * request are made from the runnable.
	 */
	public void callbackUrl(AppAction appAction, String url, Map<String, String> map, String hasLocation, String hasUserInfo, String hasAppKey, String appKey, String isWelcomeCallback, String cacheCode, AppActionController.AppActionListener listener) {
		DebugUtil.e("callbackUrl url:" + url);
		//启动线程
		final AppActionController.AppActionListener mListener = listener;
		mAppSessionManager.getApp().runOnOtherThread(new CallbackUrlRuuuable(appAction, url, map, hasLocation, hasUserInfo, hasAppKey, appKey, isWelcomeCallback, cacheCode, mListener));
	}

	/**
	 * Captures one request's values; run may replace url and map, so each instance serves a single
	 * call.
	 */
	class CallbackUrlRuuuable implements Runnable {
		private AppAction appAction;
		private String url;
		private Map<String, String> map;
		private String hasLoaction;
		private String hasUserInfo;
		private String hasAppKey;
		private String appKey;
		private String isWelcomeCallback;
		private String cacheCode;
		private AppActionController.AppActionListener mListener;

		public CallbackUrlRuuuable(AppAction appAction, String url, Map<String, String> map, String hasLoaction, String hasUserInfo, String hasAppKey, String appKey, String isWelcomeCallback, String cacheCode, AppActionController.AppActionListener listener) {
			this.appAction = appAction;
			this.url = url;
			this.map = map;
			this.hasLoaction = hasLoaction;
			this.hasUserInfo = hasUserInfo;
			this.hasAppKey = hasAppKey;
			this.appKey = appKey;
			this.isWelcomeCallback = isWelcomeCallback;
			this.cacheCode = cacheCode;
			this.mListener = listener;
		}

		@Override
		public void run() {
			// A blank url does nothing and reports nothing; exec never passes one, but callbackUrl
			// is public.
			if (!StringUtils.isBlank(url)) {
				if (map == null)
					map = new HashMap<String, String>();
				//加入统一平台参数
				try {
					// If the sub-token cannot be fetched the error is only printed and the request
					// continues with the url unchanged.
					url = TokenUtil.getUrl(url, mAppSessionManager.getSubToken(appAction.getAppKey()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, String> tmpMap = null;
				// With a listener, a missing location or a location error reports
				// onActionLocationFail and stops before any request; without a listener the
				// request goes on with no location fields.
				if (!StringUtils.isBlank(hasLoaction) && "true".equals(hasLoaction)) {
					try {
						if (mListener != null) {
							mListener.onActionLocationStart();
						}
						tmpMap = mAppSessionManager.getApp().getLastLocation();
						if (mListener != null && tmpMap == null) {
							mListener.onActionLocationFail(appAction);
							return;
						}
					} catch (BaiduLocationUtil.BaiduLocationException e) {
						DebugUtil.e(e);
						if (mListener != null) {
							mListener.onActionLocationFail(appAction);
							return;
						}
					}
				}
				// Location entries are merged before user info and app key, so those later puts
				// win for equal keys.
				if (tmpMap != null) {
					map.putAll(tmpMap);
					tmpMap.clear();
				}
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
					map.put("appKey", appKey);
				}
				String data = null;
				try {
					data = HttpUtil.getData(map);
					// The encoded map is joined to the url with "&"; if encoding fails the url is
					// sent without the extra data.
					url = url + "&" + data;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					String callback = HttpUtil.getMsg(url);
					// A null response counts as failure and, for welcome callbacks, leaves the
					// flag unset.
					if (callback == null) {
						if (mListener != null) {
							mListener.onActionFail(appAction);
						}
					} else {
						// Setting the flag only after a response makes exec skip this app key and
						// cache code from now on.
						if (!StringUtils.isBlank(isWelcomeCallback) && "true".equals(isWelcomeCallback)) {
							//添加缓存
							mAppSessionManager.addAppWelcomeFlag(appKey, cacheCode);
						}
						if (mListener != null) {
							mListener.onActionSuccess(appAction);
						}
					}
				} catch (IOException e) {
					// Network errors surface as onActionFail rather than propagating out of the
					// thread.
					if (mListener != null) {
						mListener.onActionFail(appAction);
					}
					e.printStackTrace();
				}
			}
		}
	}
}
