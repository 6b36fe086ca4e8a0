/*
 * Holds the address book's load state and reports changes to two watcher lists. setState ignores a
 * repeat of the current state. Any real change is posted to the UI thread for every IStateWatcher,
 * and reaching either loaded state also posts a load notice to every EnterpriseBookWatcher.
 * Watchers live in Vectors and are added without duplicates.
 */
package com.dalritra.android.me.im;

import com.dalritra.android.Closeable;
import com.dalritra.android.me.UltraMeApplication;

import java.util.Vector;

/**
 * 企业通讯录的载入状态。状态变化在UI线程通知IStateWatcher；通讯录载入完成（从服务器下载完或
 * 从本地恢复完）时另外通知EnterpriseBookWatcher。
 */
public class EnterpriseBookManager implements Closeable {

	public enum ADDRBOOK_STATE {
		AS_UNDEF,					// 初始状态
		AS_LOCAL_RESTORING,			// 从本地恢复中
		AS_SERVER_DOWNLOADING_DIR,	// 从服务器下载中
		AS_SERVER_DOWNLOADED,		// 从服务器下载完成
		AS_LOCAL_RESTORED			// 从本地恢复完成
	}

	public interface IStateWatcher {
		public void onStateChange(ADDRBOOK_STATE ori, ADDRBOOK_STATE cur);
	}

	public interface EnterpriseBookWatcher {
		public void onEnterpriseBookLoaded();
	}

	private UltraMeApplication mApp;

	private ADDRBOOK_STATE state = ADDRBOOK_STATE.AS_UNDEF;

	private Vector<IStateWatcher> stateWatchers = new Vector<IStateWatcher>();

	private Vector<EnterpriseBookWatcher> bookWatchers = new Vector<EnterpriseBookWatcher>();

	public EnterpriseBookManager(UltraMeApplication app) {
		mApp = app;
	}

	public ADDRBOOK_STATE getState() {
		return state;
	}

	public void setState(ADDRBOOK_STATE state) {
		// Setting the same state again sends no notification, so repeated calls are harmless.
		if (this.state != state) {
			ADDRBOOK_STATE ori = this.state;
			this.state = state;
			notifyStateChange(ori, state);
			// Both server download and local restore count as loaded: AS_LOCAL_RESTORING to
			// AS_LOCAL_RESTORED fires onStateChange and then onEnterpriseBookLoaded, each as its
			// own posted task.
			if (state == ADDRBOOK_STATE.AS_SERVER_DOWNLOADED || state == ADDRBOOK_STATE.AS_LOCAL_RESTORED) {
				notifyBookLoaded();
			}
		}
	}

	private void notifyStateChange(final ADDRBOOK_STATE ori, final ADDRBOOK_STATE cur) {
		mApp.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Holding the Vector's lock keeps adds and removes out while the loop walks it by
				// index.
				synchronized (stateWatchers) {
					for (int i = 0; i < stateWatchers.size(); i++) {
						stateWatchers.get(i).onStateChange(ori, cur);
					}
				}
			}
		});
	}

	private void notifyBookLoaded() {
		mApp.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (bookWatchers) {
					for (int i = 0; i < bookWatchers.size(); i++) {
						bookWatchers.get(i).onEnterpriseBookLoaded();
					}
				}
			}
		});
	}

	public void addStateWatcher(IStateWatcher watcher) {
		synchronized (stateWatchers) {
			if (!stateWatchers.contains(watcher)) {
				stateWatchers.add(watcher);
			}
		}
	}

	public void removeStateWatcher(IStateWatcher watcher) {
		// No explicit block is needed because Vector.remove already synchronizes on the list.
		stateWatchers.remove(watcher);
	}

	public void addEnterpriseBookWatcher(EnterpriseBookWatcher watcher) {
		synchronized (bookWatchers) {
			if (!bookWatchers.contains(watcher)) {
				bookWatchers.add(watcher);
			}
		}
	}

	public void removeEnterpriseBookWatcher(EnterpriseBookWatcher watcher) {
		bookWatchers.remove(watcher);
	}

	public void cleanWatcher() {
		stateWatchers.clear();
		bookWatchers.clear();
	}

	/**
	 * 退出帐号时回到初始状态，下次登录重新载入通讯录。
	 */
	@Override
	public void close() {
		// Goes through setState, so watchers hear the change to AS_UNDEF unless the state already
		// was AS_UNDEF.
		setState(ADDRBOOK_STATE.AS_UNDEF);
	}
}
