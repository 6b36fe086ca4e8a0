/*
 * Holds one action: its type, its app key and a map of string parameters. praseFromJson reads
 * objects shaped like {"actionType": ..., "actionParam": [{"key": ..., "value": ...}]}, and the
 * static factories build parsed or "callapp" actions that AppActionController routes to a plugin
 * by type.
 */
package com.dalritra.android.me.app;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAction {

	public static final String KEY_actionParam = "actionParam";
	public static final String KEY_actionParamkey = "key";
	public static final String KEY_actionParamValue = "value";
	public static final String KEY_actionType = "actionType";
	public static final String KEY_actionDefaultServerKey = "defaultServer";
	/**
	 * 调用应用
	 */
	public static final String ActionType_callapp = "callapp";
	/**
	 * 回调接口
	 */
	public static final String ActionType_callbackurl = "callbackurl";
	/***
	 * 新窗口打开网络应用
	 */
	public static final String ActionType_newweb = "newweb";

	private String actionType;

	private Map<String, String> actionParam = new HashMap<String, String>();
	/**
	 * 应用key
	 */
	private String appKey;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}



	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * Returns the live map, so changes made by the caller alter this action.
	 */
	public Map<String, String> getActionParamList() {
		return actionParam;
	}

	/**
	 * Tries the exact key, then its lower-case form: getActionParam("hasUserInfo") also finds a
	 * value stored as "hasuserinfo".
	 */
	public String getActionParam(String key) {
		String value = actionParam.get(key);
		if (value == null) {
			value = actionParam.get(key.toLowerCase());
		}
		return value;
	}

	/**
	 * Exact key only, with no lower-case fallback; a missing or non-numeric value yields 0, since
	 * parseInt throws NumberFormatException for null too.
	 */
	public Integer getIntParam(String key) {
		Integer integer;
		try {
			integer = Integer.parseInt(actionParam.get(key));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			integer = 0;
		}
		return integer;
	}

	/**
	 * Blank keys are ignored; a null value is stored as given.
	 */
	public void addActionParam(String key, String value) {
		if (actionParam != null && !StringUtils.isBlank(key)) {

			actionParam.put(key, value);
		}
	}

	public void removeActionParam(String key) {
		if (actionParam != null) {
			actionParam.remove(key);
		}
	}

	/**
	 * Fields absent from the JSON keep their values. A present actionParam array replaces all
	 * params, later duplicate keys win, and an entry missing key or value throws JSONException
	 * after earlier entries were stored.
	 */
	public void praseFromJson(JSONObject o) throws JSONException {
		if (o.has(KEY_actionType)) {
			this.actionType = o.getString(KEY_actionType);
		}

		if (o.has(KEY_actionParam)) {
			JSONArray ja = o.getJSONArray(KEY_actionParam);
			actionParam.clear();
			int size = ja.length();
			for (int i = 0; i < size; i++) {
				JSONObject jo = ja.getJSONObject(i);
				actionParam.put(jo.getString(KEY_actionParamkey), jo.getString(KEY_actionParamValue));
			}

		}
	}

	/**
	 * Returns null instead of throwing when the JSON is malformed.
	 */
	public static AppAction createAppActionFromJson(JSONObject j, String appKey) {
		AppAction appAction;
		try {
			appAction = new AppAction();
			appAction.setAppKey(appKey);

			appAction.praseFromJson(j);
		} catch (JSONException e) {

			DebugUtil.e(e);
			appAction = null;
		}
		return appAction;
	}

	public static AppAction createByPackage(String pkg, String appKey) {
		AppAction mAppAction = new AppAction();
		mAppAction.setActionType(AppAction.ActionType_callapp);
		mAppAction.setAppKey(appKey);
		mAppAction.addActionParam("package", pkg);
		return mAppAction;
	}

	public static AppAction createByActivity(String pkg, String activity, String appKey) {
		AppAction mAppAction = new AppAction();
		mAppAction.setActionType(AppAction.ActionType_callapp);
		mAppAction.setAppKey(appKey);
		mAppAction.addActionParam("package", pkg);
		mAppAction.addActionParam("activity", activity);
		return mAppAction;
	}

}
