/*
 * Holds one light app's conversation: an in-memory message list, its menu groups and special
 * actions, with history and unread counts kept through MeDbReq. Incoming messages flow through
 * onReceiveMsg into addAppMessage. That either refreshes an attached screen through the
 * AppServiceListener on the UI thread or, when detached, raises the unread count and posts a
 * foreground notification. loadLastState then reloads the unread count and last message from the
 * database. setAppKey, and attaching a listener with an activity, reload the newest history page,
 * and loadMoreMsgFromHistory prepends older pages. Registered watchers are told of each received
 * message while the watcher list is locked.
 */
package com.dalritra.android.me.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.dalritra.android.me.Contants;
import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.core.R;
import com.dalritra.android.util.BitmapCacheUtils;
import com.dalritra.android.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class LightAppSession extends AppSession {
	/**
	 * onReceiveMessage is invoked for every message passed to onReceiveMsg, on the caller's
	 * thread.
	 */
	public static interface AppMessageWatcher {
		public void onReceiveMessage(AppMessage message);

		public void onRemoveMessage();
	}

	/**
	 * Both callbacks are posted to the UI thread through the app's runOnUiThread.
	 */
	public static interface AppServiceListener {
		public void onAppServiceChange();

		public void onLoadMoreSuccess();
	}

	public static final String KEY_action = "action";
	public static final String KEY_appDescription = "appDescription";
	public static final String KEY_appKey = "appKey";
	public static final String KEY_appLogo = "appLogo";
	public static final String KEY_appLogoMD5 = "appLogoMD5";
	public static final String KEY_appMenu = "appMenu";
	public static final String KEY_appName = "appName";
	public static final String KEY_appType = "appType";
	public static final String KEY_md5 = "md5";

	private AppSessionManager manager;
	/**
	 * Index 0 is treated as the oldest entry for paging, and the last entry as the newest for
	 * getLastAppMessage and createCurrentBitmap.
	 */
	private List<AppMessage> messageList = new ArrayList<AppMessage>();
	private List<AppMessageWatcher> appMessageWatchers = new ArrayList<AppMessageWatcher>();
	private String appKey;
	private String appLogoMD5;
	private AppAction appAction;
	/**
	 * Maps a group name to either one AppMenu or a List<AppMenu>; LinkedHashMap keeps groups in
	 * first-seen order.
	 */
	private Map<String, Object> appMenuMap = new LinkedHashMap<String, Object>();

	private AppServiceListener appServiceListener;
	private AppAction inputCallbackAction;
	private AppAction welcomeAction;
	private AppAction serverAction;
	private String appType;
	private String md5;

	public LightAppSession(AppSessionManager manager) {
		this.manager = manager;
	}

	public void removeAppMessageWatchers() {
		synchronized (appMessageWatchers) {
			appMessageWatchers.clear();
		}
	}

	/**
	 * A watcher already in the list is not added twice, so it is notified once per message.
	 */
	public void addAppMessageWatcher(AppMessageWatcher serviceWatcher) {
		synchronized (appMessageWatchers) {
			if (!appMessageWatchers.contains(serviceWatcher)) {
				appMessageWatchers.add(serviceWatcher);
			}
		}
	}

	public void removeAppMessageWatcher(AppMessageWatcher serviceWatcher) {
		synchronized (appMessageWatchers) {
			if (appMessageWatchers.contains(serviceWatcher)) {
				appMessageWatchers.remove(serviceWatcher);
			}
		}
	}

	/**
	 * The lock is held through every callback, so a watcher cannot be added or removed mid-loop.
	 * One watcher's exception is printed and does not stop the rest.
	 */
	private void notifyAppServiceReceive(AppMessage message) {
		synchronized (appMessageWatchers) {
			int size = appMessageWatchers.size();
			for (int i = 0; i < size; i++) {
				try {
					appMessageWatchers.get(i).onReceiveMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	/**
	 * Setting the key also replaces messageList with the newest history page for that key, so it
	 * must come before calls that query by appKey.
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;

		loadFromHistory();
	}

	public String getAppLogoMD5() {
		return appLogoMD5;
	}

	public void setAppLogoMD5(String appLogoMD5) {
		this.appLogoMD5 = appLogoMD5;
	}

	@Override
	public AppAction getAppAction() {
		return appAction;
	}

	public void setAppAction(AppAction appAction) {
		this.appAction = appAction;
	}

	public Map<String, Object> getAppMenuMap() {
		return appMenuMap;
	}

	public Set<String> getAppMenuKey() {
		return appMenuMap.keySet();
	}

	public Object getAppMenuListByGroup(String group) {
		return appMenuMap.get(group);
	}

	/**
	 * The ids InputCallbackUrl, welcome and server become actions tagged with a marker param.
	 * Other menus with a non-blank group are grouped, and menus matching neither case are skipped.
	 * The map is never cleared, so repeated calls add to existing groups.
	 */
	@SuppressWarnings("unchecked")
	public void setAppMenuList(List<AppMenu> appMenuList) {
		int size = appMenuList.size();
		for (int i = 0; i < size; i++) {
			AppMenu menu = appMenuList.get(i);

			if (menu.getId().equals("InputCallbackUrl")) { // 输入框回调
				setInputCallbackAction(menu.getAction());
			} else if (menu.getId().equals("welcome")) {
				AppAction act = menu.getAction();
				if (act != null) {
					act.addActionParam("isWelcomeCallback", "true");
					setWelcomeAction(act);
				}
			} else if (menu.getId().equals("server")) {
				AppAction act = menu.getAction();
				if (act != null) {
					act.addActionParam("isServerCallback", "true");
					setServerAction(act);
				}
			} else if (!StringUtils.isBlank(menu.getGroup())) {
				// The first menu seen for a group fixes its shape. Example: A(g, not single) then
				// B(g) gives g→[A, B], but C(h, single) then D(h) gives h→C, and D is dropped.
				if (!appMenuMap.containsKey(menu.getGroup())) {
					if (menu.isSingle()) {
						appMenuMap.put(menu.getGroup(), menu);
					} else {
						List<AppMenu> mlist = new ArrayList<AppMenu>();
						appMenuMap.put(menu.getGroup(), mlist);
						mlist.add(menu);
					}
				} else {
					Object o = appMenuMap.get(menu.getGroup());
					if (o instanceof List<?>) {
						List<AppMenu> mlist = (List<AppMenu>) appMenuMap
								.get(menu.getGroup());
						mlist.add(menu);
					}
				}
			}
		}
	}

	/**
	 * The ring comes before storing, then watchers are notified after the message is in the list.
	 */
	public void onReceiveMsg(AppMessage item) {
		manager.getApp().ringNewmsg();

		addAppMessage(item);
		notifyAppServiceReceive(item);
	}

	/**
	 * With a listener and a link, only the UI is refreshed. Otherwise the DB unread count and the
	 * in-memory background count each rise by one and a notification is posted.
	 */
	public void addAppMessage(AppMessage item) {
		messageList.add(item);

		AppServiceListener listener = getAppServiceListener();
		if (listener != null && isLinked()) {
			notifyAppServiceListener();
		} else {
			MeDbReq.getInstence(manager.getContext()).addunReadCountByAppKey(
					appKey);
			setBackgroundMsgCount(getBackgroundMsgCount() + 1);
			sendNotifyMsg(item);
		}

		// loadLastState may overwrite the count just set with the database's count, whenever that
		// count is positive.
		loadLastState();
	}

	/**
	 * Both text helpers persist the message to history before adding it, so it goes through the
	 * same linked/unlinked branch as received messages.
	 */
	public void addSendTextMessage(String msg) throws JSONException {
		AppMessage m = AppMessage.createSendTextMessage(getAppKey(), msg,
				getManager());
		MeDbReq.getInstence(getActivity()).addHistoryAppMsg(m);
		addAppMessage(m);
	}

	public void addReceiveTextMessage(String msg) throws JSONException {
		AppMessage m = AppMessage.createReceiveTextMessage(getAppKey(), msg,
				getManager());
		MeDbReq.getInstence(getActivity()).addHistoryAppMsg(m);
		addAppMessage(m);
	}

	private void sendNotifyMsg(AppMessage item) {
		Intent relink = new Intent(manager.getApp().getContext(),
				Contants.activntyServiceImClass);
		relink.putExtra("appKey", getAppKey());

		// Falls back to the bundled def_icon when the icon file cannot be decoded.
		Bitmap bp = BitmapFactory.decodeFile(getIconPath());
		if (bp == null) {
			bp = BitmapFactory.decodeResource(manager.getApp().getContext()
					.getResources(), R.drawable.def_icon);
		}
		manager.getApp().sendForegroundMsg(relink, getDestName(),
				item.getFormatMessage(), bp);
	}

	public void removeAppMessage(AppMessage item) {
		messageList.remove(item);

		MeDbReq.getInstence(manager.getContext()).removeHistoryAppMsg(item);

		loadLastState();
		notifyAppServiceListener();
		notifyAppListChange();
	}

	/**
	 * A blank time returns null without a query; otherwise it asks MeDbReq for this app key's
	 * history with receiveTime and "50".
	 */
	public List<AppMessage> getMsgHistoryByTime(String receiveTime) {
		if (StringUtils.isBlank(receiveTime))
			return null;

		return MeDbReq.getInstence(manager.getContext())
				.loadHistoryAppMsgListByAppKey(appKey, receiveTime, "50",
						manager);
	}

	/**
	 * Uses the insert time of the first message, or the current time when the list is empty, so an
	 * empty session pages back from now.
	 */
	public String getTopMsgTime(List<AppMessage> list) {
		String s;
		if (list.size() == 0) {
			s = Long.toString(System.currentTimeMillis());
		} else {
			AppMessage msg = list.get(0);
			s = msg.getInsertTime();
		}
		return s;
	}

	/**
	 * Older messages are inserted at index 0, and listeners are told only when at least one was
	 * found.
	 */
	public void loadMoreMsgFromHistory() {
		List<AppMessage> tempList = getMsgHistoryByTime(getTopMsgTime(messageList));
		if (tempList == null) {
			return;
		}
		if (tempList.size() == 0) {
			tempList.clear();
		} else {
			messageList.addAll(0, tempList);
			tempList.clear();

			notifyLoadMoreSuccess();
		}
	}

	/**
	 * Replaces the list with the page before the current time; a null result leaves the list
	 * unchanged.
	 */
	private void loadFromHistory() {
		List<AppMessage> tempList = getMsgHistoryByTime(System
				.currentTimeMillis() + "");
		if (tempList == null) {
			return;
		} else {
			messageList.clear();
			messageList.addAll(tempList);

			tempList.clear();
		}
	}

	/**
	 * The unread count is applied only when positive, so a zero from the DB never clears the
	 * in-memory count; cleanBackgroundMsgCount does that. The lastState entries are read as [0]
	 * time and [1] message.
	 */
	@Override
	public void loadLastState() {
		int unReadCount = MeDbReq.getInstence(manager.getContext())
				.getUnReadCountByAppKey(appKey);
		if (unReadCount > 0) {
			setBackgroundMsgCount(unReadCount);
		}

		String[] lastState = MeDbReq
				.getInstence(manager.getContext())
				.getAppSessionLastState(appKey);
		if (lastState != null) {
			setLastReceiveTime(lastState[0]);
			setLastMsg(lastState[1]);
		} else {
			setLastReceiveTime(null);
			setLastMsg(null);
		}

	}

	
	public int getScheduleUnReadCount(){
		return MeDbReq.getInstence(manager.getContext()).getUnReadScheduleCount();
	}
	
	/**
	 * Posted to the UI thread because messages can arrive on other threads.
	 */
	private void notifyAppServiceListener() {
		final AppServiceListener listener = getAppServiceListener();
		if (listener != null) {
			manager.getApp().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onAppServiceChange();
				}
			});
		}
	}

	private void notifyLoadMoreSuccess() {
		final AppServiceListener listener = getAppServiceListener();
		if (listener != null) {
			manager.getApp().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onLoadMoreSuccess();
				}
			});
		}
	}

	private void notifyAppListChange() {
		manager.notifyServiceChange();
	}

	public AppServiceListener getAppServiceListener() {
		return appServiceListener;
	}

	/**
	 * Passing a null activity or listener detaches the screen without reloading history, so later
	 * messages take the unread/notification path.
	 */
	public void setAppServiceListener(Activity activity,
			AppServiceListener appServiceListener) {
		this.appServiceListener = appServiceListener;
		setActivity(activity);

		if (activity != null && appServiceListener != null) { // 注册监听
			loadFromHistory();
		}

	}

	public List<AppMessage> getAppMessageList() {
		return messageList;
	}

	public AppAction getInputCallbackAction() {
		return inputCallbackAction;
	}

	public void setInputCallbackAction(AppAction inputCallbackAction) {
		// Adds the marker param in place on the given action before storing it.
		inputCallbackAction.addActionParam("isInputCallback", "true");
		this.inputCallbackAction = inputCallbackAction;
	}

	public AppSessionManager getManager() {
		return manager;
	}

	public boolean hasAppMenu() {
		Map<String, Object> map = getAppMenuMap();
		return map.size() > 0;
	}

	public boolean hasInputCallback() {
		return inputCallbackAction != null;
	}

	@Override
	public boolean hasHomeAction() {
		return appAction != null;
	}

	public boolean hasWelcomeAction() {
		return welcomeAction != null;
	}

	public boolean hasServerAction() {
		return serverAction != null;
	}

	@Override
	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	@Override
	public void close() {
	}

	@Override
	public int getType() {
		return APP;
	}

	/**
	 * Zeroes the count in memory and in the DB first, so loadLastState then reads no unread count
	 * and keeps zero.
	 */
	@Override
	public void cleanBackgroundMsgCount() {
		setBackgroundMsgCount(0);
		MeDbReq.getInstence(manager.getContext()).removeUnReadCountByAppKey(
				appKey);

		loadLastState();

		notifyAppListChange();
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	@Override
	public void remove() {

	}

	/**
	 * Clears unread state first, then removes the session from the manager and deletes its stored
	 * history.
	 */
	@Override
	public void removeFromNative() {
		cleanBackgroundMsgCount();

		manager.removeSession(getAppKey());
		MeDbReq.getInstence(manager.getContext())
				.removeHistoryAppMsgListByAppKey(getAppKey());
	}

	/**
	 * Deletes stored history and in-memory messages, then refreshes both the open screen and the
	 * session list.
	 */
	@Override
	public void cleanMsg() {
		MeDbReq.getInstence(manager.getContext())
				.removeHistoryAppMsgListByAppKey(getAppKey());

		messageList.clear();
		setLastMsg(null);
		setLastReceiveTime(null);
		notifyAppServiceListener();
		notifyAppListChange();
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return messageList.size() == 0;
	}

	@Override
	public AppAction getWelcomeAction() {
		return welcomeAction;
	}

	public void setWelcomeAction(AppAction welcomeAction) {
		this.welcomeAction = welcomeAction;
	}

	public void setServerAction(AppAction serverAction) {
		this.serverAction = serverAction;
	}

	@Override
	public AppAction getServerAction() {
		return serverAction;
	}

	public AppMessage getLastAppMessage() {
		return messageList.size() == 0 ? null : messageList
				.get(messageList.size() - 1);
	}

	/**
	 * Only the newest message's first image URL is used; the download runs on the calling thread,
	 * and an IOException yields null.
	 */
	public Bitmap createCurrentBitmap(Resources resources) {
		if (messageList.size() == 0) {
			return null;
		} else {
			AppMessage message = messageList.get(messageList.size() - 1);
			String url = message.getFirstImageUrl();
			if (!StringUtils.isBlank(url)) {

				try {
					return BitmapCacheUtils.downloadBitmap(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public Bitmap createNextBitmap(Resources resources) {
		return null;
	}

}
