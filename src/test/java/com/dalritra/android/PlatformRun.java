package com.dalritra.android;

import android.os.Environment;
import android.os.Looper;

import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.UltraMeApplication;
import com.example.hunanwounicom.AppRun;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The running platform for the platform job tests: the app launched as AppRun launches it, on a device whose SD card
 * is mounted and whose media player plays any file (one second long). Test classes using it load the application
 * lazily (@LazyApplication) so that the device is set up before BaseApplication builds UltraMeApplication.
 */
public final class PlatformRun {

	private PlatformRun() {
	}

	public static UltraMeApplication launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AppRun.launch();
		UltraMeApplication app = (UltraMeApplication) ((UltraApplocationWapper) RuntimeEnvironment.getApplication()).getApp();
		// the database singleton may still hold an earlier test's device
		MeDbReq.getInstence(app.getContext()).close();
		return app;
	}

	/** Lets the device's clock run on: delayed tasks of the main and the platform's worker thread come due. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
