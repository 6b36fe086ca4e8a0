/*
 * Runs the clean on the shared background worker, so it queues behind other background tasks, then
 * switches to the UI thread to notify the listener.
 */
package com.dalritra.android.me.app;

import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.CacheUtil;

import java.io.File;

/**
 * 清除缓存：CacheUtil 的缓存文件（服务列表、部门通讯录等，下次从服务器重新取）和应用缓存目录
 * （网页、图片缓存），完成后在界面线程通知 InitListener.onCacheCleanSuccess
 */
public class AppCacheCleanUtil {
	private UltraMeApplication mApp;

	public AppCacheCleanUtil(UltraMeApplication app) {
		mApp = app;
	}

	public void startCleanCache() {
		mApp.runOnOtherThread(new Runnable() {
			@Override
			public void run() {
				CacheUtil.removeAllCache();
				deleteChildren(mApp.getContext().getCacheDir());
				mApp.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The listener is read at notification time, so one set after the clean
						// started is still called, and a null listener is skipped.
						UltraMeApplication.InitListener listener = mApp.getInitListener();
						if (listener != null) {
							listener.onCacheCleanSuccess();
						}
					}
				});
			}
		});
	}

	/**
	 * Deletes depth first, removing a directory's contents before the directory itself, because
	 * File.delete does not remove a non-empty directory; the cache directory itself is kept.
	 */
	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read. Failed deletes are
		// ignored.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteChildren(f);
			}
			f.delete();
		}
	}
}
