/*
 * Parses a JSON array of menu items into AppMenu objects in array order, passing each item's
 * action object to AppAction together with the caller's appKey.
 */
package com.dalritra.android.me.app;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用菜单项：id 为 InputCallbackUrl、welcome、server 的是特殊动作，其它按 group 分组显示，
 * single 的组只有这一项
 */
public class AppMenu {
	public static final String KEY_id = "id";
	public static final String KEY_group = "group";
	public static final String KEY_single = "single";
	public static final String KEY_action = "action";

	private String id;
	private String group;
	private boolean single;
	private AppAction action;

	public String getId() {
		return id;
	}

	public String getGroup() {
		return group;
	}

	public boolean isSingle() {
		return single;
	}

	public AppAction getAction() {
		return action;
	}

	/**
	 * id is required, so a missing id or a non-object element throws JSONException and no list is
	 * returned. group and action may be absent or JSON null and then stay null; single defaults to
	 * false.
	 */
	public static List<AppMenu> createAppMenuFromJson(JSONArray ja, String appKey) throws JSONException {
		List<AppMenu> list = new ArrayList<AppMenu>();
		int size = ja.length();
		for (int i = 0; i < size; i++) {
			JSONObject o = ja.getJSONObject(i);
			AppMenu menu = new AppMenu();
			menu.id = o.getString(KEY_id);
			if (!o.isNull(KEY_group)) {
				menu.group = o.getString(KEY_group);
			}
			menu.single = o.optBoolean(KEY_single, false);
			if (!o.isNull(KEY_action)) {
				menu.action = AppAction.createAppActionFromJson(o.getJSONObject(KEY_action), appKey);
			}
			list.add(menu);
		}
		return list;
	}
}
