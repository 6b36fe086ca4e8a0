/*
 * Fetches the department directory on a background thread, caches the raw JSON reply locally, and
 * builds a Department tree into a list the caller supplies, reporting the outcome to a Handler as
 * LOAD_SUCCESS or LOAD_Fail. The request carries the md5 of the cached reply as its sig. Result
 * "0" means a new book, which is saved and then parsed. Result "1" means the cached copy is
 * current, so the cache is parsed instead, with a full unsigned request if that read fails. While
 * the tree is built, the deptids of departments flagged "1" are collected into
 * canVisibleDepartList, which close() empties.
 */
package com.dalritra.android.me.app;

import android.os.Handler;

import com.dalritra.android.Closeable;
import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.im.Department;
import com.dalritra.android.util.CacheUtil;
import com.dalritra.android.util.ExtendItem;
import com.dalritra.android.util.HttpUtil;
import com.dalritra.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartBookManager implements Closeable {

	private UltraMeApplication mApp;
	/**
	 * The two `what` codes sent to the Handler passed to getAllDeptFromNet.
	 */
	public static final int LOAD_SUCCESS = 288;
	public static final int LOAD_Fail = 289;
	public static final String Key_body = "body";
	/**
	 * List from the latest getAllDeptFromNet call; loadDepartBookFromJson appends its root node to
	 * it on the worker thread.
	 */
	private List<ExtendItem> tempItems;
	/**
	 * Rebuilt on every parse: it is cleared just before getDept walks a new tree.
	 */
	private ArrayList<String> canVisibleDepartList;

	@Override
	public void close() {
		canVisibleDepartList.clear();
	}

	public DepartBookManager(UltraMeApplication app) {
		mApp = app;
		canVisibleDepartList = new ArrayList<String>();
	}

	/**
	 * items is not cleared here, so each successful parse appends another root node to it.
	 * LOAD_Fail is sent when either token is missing, when the unsigned re-request does not return
	 * "0", or when any step throws.
	 */
	public void getAllDeptFromNet(final Handler handler, List<ExtendItem> items) {
		tempItems = items;
		mApp.runOnOtherThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Both token checks run before any network call, so a session without tokens
					// fails without making a request.
					if (!mApp.getAppSessionManager().hasBootToken()) {
						DebugUtil.e("get token fail so return.");
						handler.sendEmptyMessage(LOAD_Fail);
						return;
					}
					String token = mApp.getAppSessionManager().getSubToken(
							"ULTRAME");
					if (StringUtils.isBlank(token)) { // 没有有效的token
						DebugUtil.e("get subToken fail so return.");
						handler.sendEmptyMessage(LOAD_Fail);
						return;
					}

					// getSig supplies the md5 of the cached reply, or null when there is no cache,
					// it has no md5 field, or it does not parse.
					String json = HttpUtil
							.getMsg(Contants.getDepartBookUrl(mApp.getConfig()
									.getMeServerIp(), token, getSig()));
					JSONObject jsonObject = new JSONObject(json);
					String s = jsonObject.getString("result");
					if (s.equals("0")) {
						DebugUtil.e("departBook 和本地缓存版本不同");
						// 将不同的版本缓存到本地
						DebugUtil.e("departBook 将不同的版本缓存到本地");
						// Saving comes before parsing, so the cache already holds the new reply
						// even if parsing then throws and LOAD_Fail is sent.
						saveDepartBookListToNative(json);
						loadDepartBookFromJson(json);
						handler.sendEmptyMessage(LOAD_SUCCESS);
					} else if (s.equals("1")) {
						DebugUtil.e("DepartBook 和本地缓存版本相同");
						if (loadDepartBookListFromNative()) {
							handler.sendEmptyMessage(LOAD_SUCCESS);
						} else {
							DebugUtil.e("DepartBook 从本地读取DepartBook失败,从网络请求最新的DepartBook信息");
							json = HttpUtil
									.getMsg(Contants
											.getDepartBookUrl(mApp.getConfig()
													.getMeServerIp(), token,
													null));
							// Asked without the sig, so the server sends the whole book; any other result
							// is a failure, and the cache is kept.
							if (!new JSONObject(json).getString("result").equals("0")) {
								handler.sendEmptyMessage(LOAD_Fail);
								return;
							}

							DebugUtil.e("DepartBook 和本地缓存版本不同");
							// 将不同的版本缓存到本地
							DebugUtil.e("DepartBook 将不同的版本缓存到本地");
							saveDepartBookListToNative(json);
							loadDepartBookFromJson(json);
							handler.sendEmptyMessage(LOAD_SUCCESS);
						}
					}
				} catch (Exception e) {
					// This also covers a reply that is not JSON or has no "result" field, and any
					// missing field found while building the tree.
					handler.sendEmptyMessage(LOAD_Fail);
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Stores the whole reply under the account key. Each body entry that has both md5 and appKey
	 * is also stored under that key plus "_" and its appKey. A parse error after the first write
	 * is only printed, so the whole reply stays cached.
	 */
	private void saveDepartBookListToNative(String json) {
		CacheUtil.replaceStringToNative(Contants.LastLoginAccount
				+ "_departbook", json);
		try {
			JSONObject jsonObjects = new JSONObject(json);
			if (!jsonObjects.isNull(Key_body)) {
				JSONArray menuArray = jsonObjects.getJSONArray(Key_body);
				int len = menuArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject menuJson = menuArray.getJSONObject(i);
					if (!menuJson.isNull("md5")
							&& !menuJson.isNull("appKey")) {
						String appKey = menuJson.getString("appKey");
						saveDepartBookToNative(menuJson.toString(), appKey);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void saveDepartBookToNative(String json, String appKey) {
		CacheUtil.replaceStringToNative(Contants.LastLoginAccount
				+ "_departbook_" + appKey, json);
	}

	private String getSig() {
		String md5 = null;
		if (isHasNativeDepartBookList()) {
			String json = CacheUtil
					.getCacheStr(Contants.LastLoginAccount + "_departbook");
			try {
				JSONObject o = new JSONObject(json);
				if (!o.isNull("md5")) {
					md5 = o.getString("md5");
				}
			} catch (JSONException e) {
				DebugUtil.e(e);
			}
		}
		return md5;
	}

	private boolean isHasNativeDepartBookList() {
		boolean hasCache = CacheUtil.hasCache(Contants.LastLoginAccount
				+ "_departbook");
		DebugUtil.e("isHasNativeDepartBookList " + hasCache);
		return hasCache;
	}

	/**
	 * Builds a synthetic expanded root with flag "0" and hangs the top-level body departments
	 * under it. If body is absent or null, nothing is appended and canVisibleDepartList keeps its
	 * old content.
	 */
	private void loadDepartBookFromJson(String json) throws JSONException {
		DebugUtil.e("DepartBook start loadDepartBookFromJson");
		JSONObject jsonObjects = new JSONObject(json);
		if (!jsonObjects.isNull(Key_body)) {
			JSONArray menuArray = jsonObjects.getJSONArray(Key_body);
			Department department = new Department();			
			department.setName("通讯录");
			department.setExtendAble(true);
			department.setExtend(true);
			department.setFlag("0");
			
			canVisibleDepartList.clear();
			getDept(menuArray, department);
			
				
			tempItems.add(department);
			
		}
	}
	/**
	 * Depth-first recursion. Each entry must have flag, deptid, deptName and a children array, or
	 * the JSONException aborts the whole load. Example: body [{flag "1", deptid "a", children
	 * [{flag "0", deptid "b", children []}]}] gives root→a→b and canVisibleDepartList ["a"].
	 */
	private void getDept(JSONArray newJsonArray, Department dp) throws JSONException{
		if(newJsonArray.length()<=0)
		{
			dp.setExtendAble(true);
		}
		else{
			for(int i=0;i<newJsonArray.length();i++)
			{
				JSONObject virtualjson=newJsonArray.getJSONObject(i);
				Department vp=new Department();
				vp.setFlag(virtualjson.getString("flag"));
				vp.setPathId(virtualjson.getString("deptid"));
				vp.setName(virtualjson.getString("deptName"));
              if(vp.getFlag().equals("1"))
              {
            	  canVisibleDepartList.add(vp.getPathId());
              }
				dp.items.add(vp);
				dp.setExtendAble(true);
				dp.setExtend(true);
								
				// Recursion depth equals the JSON nesting depth; an empty children array only
				// marks the child extendable.
				getDept(virtualjson.getJSONArray("children"),vp);	
			}
		}		
	}
	/**
	 * Returns true only when the account cache exists, the stored user phone is not blank, the
	 * cache under that phone's key is non-null, and it parses without a JSONException.
	 */
	private boolean loadDepartBookListFromNative() {

		boolean result = false;
		if (isHasNativeDepartBookList()) { // 本地有已保存过的DepartBook
			String username = mApp.getConfig().getUserPhone("");
			if (StringUtils.isBlank(username)) {
				DebugUtil.e("loadDepartBookListFromNative username is blank so return!!!!!");
			} else {
				String json = CacheUtil.getCacheStr(username + "_departbook");
				if (json == null) {
					DebugUtil.e("loadDepartBookListFromNative json == null so return!!!!! "
							+ username);
				} else {
					try {
						loadDepartBookFromJson(json);
						result = true;
					} catch (JSONException e) {
						DebugUtil.e(e);
					}
				}
			}
		}
		return result;
	}
    /*
     * flag为1的部门的deptid列表
     * */
	public ArrayList<String> getCanVisibleDepartList() {
		// Returns the live list, not a copy, so a later parse or close() changes what the caller
		// holds.
		return canVisibleDepartList;
	}
	

}
