/*
 * Static registry of watchers for package changes. Registration and notification lock the same
 * Vector, and notifyWatchers maps each broadcast action to one callback on every watcher, in
 * registration order.
 */
package com.dalritra.android.me.app;

import java.util.Vector;

/**
 * 本机应用包变化的观察者登记处，AppPackageBroadcast 收到系统广播后通知这里的每个观察者
 */
public class AppPackage {

	public interface AppPackageWatcher {
		void onPackageAdded(String pkgName);

		void onPackageRemoved(String pkgName);

		void onPackageChanged(String pkgName);

		void onPackageReplaced(String pkgName);

		void onPackageRestart(String pkgName);

		void onPackageInstall(String pkgName);
	}

	/**
	 * Static, so a watcher stays registered across screens until removeWatcher is called, and any
	 * Activity it references is kept alive until then.
	 */
	private static final Vector<AppPackageWatcher> watchers = new Vector<AppPackageWatcher>();

	public static void addWatcher(AppPackageWatcher watcher) {
		synchronized (watchers) {
			// Adding the same watcher twice keeps one entry, so it is not notified twice.
			if (!watchers.contains(watcher)) {
				watchers.add(watcher);
			}
		}
	}

	public static void removeWatcher(AppPackageWatcher watcher) {
		watchers.remove(watcher);
	}

	/**
	 * 按广播的 action 通知观察者，action 见 AppPackageBroadcast 注册的几种
	 */
	static void notifyWatchers(String action, String pkgName) {
		synchronized (watchers) {
			// Callbacks run on the calling thread while the lock is held, so a watcher must not
			// add a new watcher or remove one from inside a callback: changing the Vector during
			// this for-each makes its iterator throw ConcurrentModificationException.
			for (AppPackageWatcher watcher : watchers) {
				if (AppPackageBroadcast.ACTION_ADDED.equals(action)) {
					watcher.onPackageAdded(pkgName);
				} else if (AppPackageBroadcast.ACTION_REMOVED.equals(action)) {
					watcher.onPackageRemoved(pkgName);
				} else if (AppPackageBroadcast.ACTION_CHANGED.equals(action)) {
					watcher.onPackageChanged(pkgName);
				} else if (AppPackageBroadcast.ACTION_REPLACED.equals(action)) {
					watcher.onPackageReplaced(pkgName);
				} else if (AppPackageBroadcast.ACTION_RESTARTED.equals(action)) {
					watcher.onPackageRestart(pkgName);
				} else if (AppPackageBroadcast.ACTION_INSTALL.equals(action)) {
					// Any other action reaches no callback.
					watcher.onPackageInstall(pkgName);
				}
			}
		}
	}
}
