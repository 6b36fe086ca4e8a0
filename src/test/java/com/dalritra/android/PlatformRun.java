package com.dalritra.android;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.example.hunanwounicom.AppRun;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The running app for the platform job tests (its platform: AppRun.me()), launched as AppRun launches it, on a device
 * whose SD card is mounted and whose media player plays any file (one second long). Test classes using it load the
 * application lazily (@LazyApplication) so that the device is set up before BaseApplication builds UltraMeApplication.
 */
public final class PlatformRun {

	private PlatformRun() {
	}

	/** Launches the app and returns its first screen. */
	public static Activity launch() {
		// These are set before the launch because the class comment requires the device to be set
		// up before the application is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every source reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Activity screen = AppRun.launch();
		AppRun.releaseEarlierPlatforms();
		return screen;
	}

	/** Lets the device's clock run on: delayed tasks of the main and the platform's worker thread come due. */
	public static void idle(long millis) {
		// Moves the paused main looper's clock forward; tasks due within millis then run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
