/*
 * Holds the application Context and two message queues: a Handler on the main looper for UI work,
 * and a dedicated HandlerThread whose Handler runs background tasks one at a time in posting
 * order. Each run and remove pair goes through the same Handler, so a removal only cancels pending
 * posts of that same Runnable instance. close() empties both queues and stops the background
 * looper, and posts made to the background Handler afterwards are not run.
 */
package com.dalritra.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dalritra.android.util.DeviceUtils;

/**
 * 应用的公共部分：持有Context，提供UI线程与一个后台工作线程上的执行、延时执行与取消。
 */
public class AndroidUltraApplication implements Closeable {

	private Context mContext;
	// 主线程
	private Handler uiHandler;
	// 后台工作线程，所有runOnOtherThread的任务按顺序在其上执行
	private HandlerThread otherThread;
	private Handler otherHandler;

	public AndroidUltraApplication(Context context) {
		mContext = context;
		uiHandler = new Handler(Looper.getMainLooper());
		otherThread = new HandlerThread("UltraOtherThread");
		// getLooper() returns null for a thread that has not been started, so start() must come
		// first.
		otherThread.start();
		otherHandler = new Handler(otherThread.getLooper());
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 已在UI线程时立即执行，否则投递到UI线程。
	 */
	public void runOnUiThread(Runnable runnable) {
		// On the main thread the runnable runs synchronously before this returns, so
		// removeOnUiThread cannot cancel it; from any other thread it is queued behind pending UI
		// messages.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler.post(runnable);
		}
	}

	public void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
		uiHandler.postDelayed(runnable, delayMillis);
	}

	public void removeOnUiThread(Runnable runnable) {
		uiHandler.removeCallbacks(runnable);
	}

	public void runOnOtherThread(Runnable runnable) {
		otherHandler.post(runnable);
	}

	public void runOnOtherThreadDelay(Runnable runnable, long delayMillis) {
		otherHandler.postDelayed(runnable, delayMillis);
	}

	public void removeOnOtherThread(Runnable runnable) {
		otherHandler.removeCallbacks(runnable);
	}

	/**
	 * 当前安装包的versionCode，取不到时为-1。
	 */
	public int getVersionCode() {
		return DeviceUtils.getVersionCode(mContext);
	}

	/**
	 * 取消尚未执行的UI任务并结束后台线程。
	 */
	@Override
	public void close() {
		uiHandler.removeCallbacksAndMessages(null);
		otherHandler.removeCallbacksAndMessages(null);
		// quit() discards queued messages, including delayed ones, and does not wait for a task
		// that is already running.
		otherThread.quit();
	}
}
