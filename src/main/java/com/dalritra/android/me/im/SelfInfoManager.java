/*
 * Keeps the user's own profile in step with the IM engine and tells registered watchers how edits,
 * photo uploads and profile downloads turned out. Uploads and edits go straight to ImEngine. The
 * private on... handlers take each outcome, reset the cached SelfInfo and copy profile fields into
 * the app Config where they apply. They then post one of five prebuilt runnables through
 * mApp.runOnUiThread. Each runnable locks the watcher list, copies it and calls the matching
 * SelfInfoWatcher method; addWatcher and removeWatcher take the same lock.
 */
package com.dalritra.android.me.im;

import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.dalritra.android.Closeable;
import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.engine.ImEngine;
import com.dalritra.android.me.Config;
import com.dalritra.android.me.UltraMeApplication;

import dalrevo.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SelfInfoManager implements Closeable {

	/**
	 * Guarded by its own monitor: registration, removal and every notification runnable
	 * synchronize on this list.
	 */
	private List<SelfInfoWatcher> selfInfoWatchers;
	
	private UltraMeApplication mApp;

	// 私人信息缓存
	private SelfInfo selfInfo;

	public SelfInfoManager(UltraMeApplication app) {
		selfInfoWatchers = new ArrayList<SelfInfoWatcher>();
		mApp = app;
	}

	/**
	 * A watcher already in the list is not added twice, so it is told once per event however often
	 * it registers.
	 */
	public void addWatcher(SelfInfoWatcher privInfoWatcher) {
		synchronized (selfInfoWatchers) {
			if (!selfInfoWatchers.contains(privInfoWatcher)) {
				selfInfoWatchers.add(privInfoWatcher);
			}
		}
	}

	/**
	 * Removing a watcher that was never added does nothing.
	 */
	public void removeWatcher(SelfInfoWatcher privInfoWatcher) {
		synchronized (selfInfoWatchers) {
			if (selfInfoWatchers.contains(privInfoWatcher))
				selfInfoWatchers.remove(privInfoWatcher);
		}
	}

	/**
	 * Callbacks arrive through mApp.runOnUiThread, one method per outcome.
	 */
	public interface SelfInfoWatcher {
		void onModifyPrivInforFailure();

		void onModifyPrivInforSuccess();

		void onModifyPhotoSuccess();

		void onModifyPhotoFailure();

		void onSelfInfoLoadSuccess();
	}

	/**
	 * Hands a file path straight to the engine. The outcome comes back through the private
	 * handlers below, not through a return value.
	 */
	public void uploadSelfPhoto(String phonePath) {
		ImEngine.uploadSelfPhoto(mApp, phonePath);
	}

	/**
	 * Saves the bitmap as a lossless PNG named after the current time down to the second, in the
	 * Tools file directory, which mkdirs creates if it is missing, then uploads that path. An
	 * IOException while writing tells watchers the photo failed and skips the upload.
	 */
	public void uploadSelfPhoto(Bitmap tempPhoto) {

		new DateFormat();
		String pic_name = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".png";
		File file = new File(Tools.get_file_path());
		if (!file.exists()) {
			file.mkdirs();
		}
		String pic_path = Tools.get_file_path() + pic_name;
		try {
			FileOutputStream out = new FileOutputStream(pic_path);
			tempPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			uploadSelfPhoto(pic_path);
		} catch (IOException e) {
			notifyPhotoFailure();
			e.printStackTrace();
		}

	}

	/**
	 * Passes the edited fields to the engine; phone is sent here, but setUserInfoToConfig never
	 * copies it into Config.
	 */
	public void updateSelfInfo(String mood, String phone, String tel,
			String email, String address) {
		ImEngine.updateSelfInfo(mApp, mood, phone, tel, email, address);
	}

	/**
	 * Builds a fresh SelfInfo on each call rather than returning the cached field.
	 */
	public SelfInfo getSelfInfo() {
		return new SelfInfo();
	}

	private void onModifyPrivInforFailure(Object[] args) {
		selfInfo = new SelfInfo();
		notifyPrivInfoFailure();

	}

	/**
	 * The cache is reset before its values are copied into Config, and watchers are told only
	 * after Config holds them.
	 */
	private void onModifyPrivInforSuccess(Object[] args) {
		selfInfo = new SelfInfo();
		setUserInfoToConfig(selfInfo);
		notifyPrivInfoSuccess();
	}
	
	/**
	 * Copies four fields; the address lands in the work-space setting.
	 */
	private void setUserInfoToConfig(SelfInfo info){
		Config config = mApp.getConfig();
		config.setUserMood(info.getStrMood());
		config.setUserOfficeTel(info.getStrOfficeTel());
		config.setUserEmail(info.getStrEmail());
		config.setUserWorkSpace(info.getStrAddress());
	}

	private void onModifyPrivPortraitFailure(Object[] args) {
		selfInfo = new SelfInfo();
		notifyPhotoFailure();

	}

	private void onModifyPrivPortraitSuccess(Object[] args) {
		selfInfo = new SelfInfo();
		notifyPhotoSuccess();

	}

	/**
	 * Marks profile data as downloaded before watchers are notified, then promotes a
	 * pseudo-registration in progress to success. Any other login state is left as it is.
	 */
	private void onPrivInforDownlonded(Object[] args) {
		selfInfo = new SelfInfo();
		setUserInfoToConfig(selfInfo);
		mApp.getLoginStateManager().setPrivInfoDownlonded(true);
		notifySelfInfoSuccess();
		LoginStateManager.REG_STATE state = mApp.getLoginStateManager().getState();
		if (state == LoginStateManager.REG_STATE.RS_PSEUDO_REGING) {
			mApp.getLoginStateManager().setState(LoginStateManager.REG_STATE.RS_PSEUDO_REG_SUC);
		}

		if(mApp.isEnterpriseBookLoaded()) {
		}
	}

	/**
	 * The five notify methods differ only in which runnable they post.
	 */
	private void notifyPrivInfoSuccess() {
		mApp.runOnUiThread(modifyPrivInforSuccessRunnable);
	}

	private void notifyPrivInfoFailure() {
		mApp.runOnUiThread(modifyPrivInforFailureRunnable);
	}

	private void notifyPhotoSuccess() {
		mApp.runOnUiThread(modifyPhotoSuccessRunnable);
	}

	private void notifyPhotoFailure() {
		mApp.runOnUiThread(modifyPhotoFailureRunnable);
	}

	private void notifySelfInfoSuccess() {
		mApp.runOnUiThread(selfInfoLoadSuccessRunnable);
	}

	Runnable modifyPrivInforFailureRunnable = new Runnable() {
		public void run() {
			// A watcher that adds or removes watchers inside its callback runs on the same thread
			// and so re-enters this lock; the loop walks a copy, so every watcher registered when
			// it began is told once.
			synchronized (selfInfoWatchers) {
				List<SelfInfoWatcher> watchers = new ArrayList<SelfInfoWatcher>(selfInfoWatchers);
				int size = watchers.size();
				for (int i = 0; i < size; i++) {
					SelfInfoWatcher watcher = watchers.get(i);
					watcher.onModifyPrivInforFailure();
				}
			}
		}
	};

	/**
	 * Calls onModifyPrivInforSuccess on a snapshot of the watchers, the same way the failure
	 * runnable does.
	 */
	Runnable modifyPrivInforSuccessRunnable = new Runnable() {
		public void run() {
			synchronized (selfInfoWatchers) {
				List<SelfInfoWatcher> watchers = new ArrayList<SelfInfoWatcher>(selfInfoWatchers);
				int size = watchers.size();
				for (int i = 0; i < size; i++) {
					SelfInfoWatcher watcher = watchers.get(i);
					watcher.onModifyPrivInforSuccess();
				}
			}
		}
	};
	Runnable modifyPhotoSuccessRunnable = new Runnable() {
		public void run() {
			synchronized (selfInfoWatchers) {
				List<SelfInfoWatcher> watchers = new ArrayList<SelfInfoWatcher>(selfInfoWatchers);
				int size = watchers.size();
				for (int i = 0; i < size; i++) {
					SelfInfoWatcher watcher = watchers.get(i);
					watcher.onModifyPhotoSuccess();
				}
			}
		}
	};
	Runnable modifyPhotoFailureRunnable = new Runnable() {
		public void run() {
			synchronized (selfInfoWatchers) {
				List<SelfInfoWatcher> watchers = new ArrayList<SelfInfoWatcher>(selfInfoWatchers);
				int size = watchers.size();
				for (int i = 0; i < size; i++) {
					SelfInfoWatcher watcher = watchers.get(i);
					watcher.onModifyPhotoFailure();
				}
			}
		}
	};
	Runnable selfInfoLoadSuccessRunnable = new Runnable() {
		public void run() {
			synchronized (selfInfoWatchers) {
				List<SelfInfoWatcher> watchers = new ArrayList<SelfInfoWatcher>(selfInfoWatchers);
				int size = watchers.size();
				for (int i = 0; i < size; i++) {
					SelfInfoWatcher watcher = watchers.get(i);
					watcher.onSelfInfoLoadSuccess();
				}
			}
		}
	};

	/**
	 * Logs each entry with its index; every element is cast to String.
	 */
	private void logParams(Object[] params) {

		for (int i = 0; i < params.length; i++) {
			DebugUtil.e("OnPageEnsureOpenOfPrivate() " + i + "  :"
					+ (String) params[i]);
		}
	}

	/**
	 * Drops all watchers and the cached profile, whereas cleanWatcher keeps the cache.
	 */
	@Override
	public void close() {
		selfInfoWatchers.clear();
		selfInfo = null;
	}

	public void cleanWatcher() {
		selfInfoWatchers.clear();
	}

}
