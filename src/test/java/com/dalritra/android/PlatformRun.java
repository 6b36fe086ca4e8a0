package com.dalritra.android;

import android.app.Activity;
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

	/** Launches the app and returns its first screen. */
	public static Activity launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Activity screen = AppRun.launch();
		// the database singleton may still hold an earlier test's device
		MeDbReq.getInstence(screen).close();
		return screen;
	}

	/** The platform the running app built. */
	public static UltraMeApplication app() {
		return (UltraMeApplication) ((UltraApplocationWapper) RuntimeEnvironment.getApplication()).getApp();
	}

	/** Lets the device's clock run on: delayed tasks of the main and the platform's worker thread come due. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
