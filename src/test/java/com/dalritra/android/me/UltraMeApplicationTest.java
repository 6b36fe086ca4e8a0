/*
 * Robolectric tests of UltraMeApplication's lifecycle. Each test hooks MediaPlayer creation,
 * launches through PlatformRun, records InitListener calls in told and closes the platform
 * afterwards. They check that init creates the files directory and one package-added receiver, and
 * that closeApp removes the receiver and stops the service. They also cover the foreground
 * service's notifications, the asynchronous cache clean, and whether a new message vibrates or
 * rings under the ring and shake settings.
 */
package com.dalritra.android.me;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.dalritra.android.PlatformRun;
import com.dalritra.android.me.service.ForegroundService;
import com.dalritra.android.util.CacheUtil;
import com.example.hunanwounicom.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the platform's bootstrap and teardown, its foreground service, cache clean and new-message alert. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UltraMeApplicationTest {

	/**
	 * me is the platform under test; app is the Robolectric application that holds its receivers
	 * and started services.
	 */
	private UltraMeApplication me;
	private Application app;
	/**
	 * InitListener callbacks in the order they arrive.
	 */
	private final List<String> told = new ArrayList<>();
	/**
	 * Players created after the hook is set. It is set before launch so the platform's own alert
	 * player is captured as the first entry.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void launch() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		PlatformRun.launch();
		AppRun.releaseEarlierPlatforms();
		me = AppRun.me();
		app = RuntimeEnvironment.getApplication();
		// Set after launch, so the first init is never recorded.
		me.setInitListener(new UltraMeApplication.InitListener() {
			@Override
			public void onInitSuccess() {
				told.add("init");
			}

			@Override
			public void onCacheCleanSuccess() {
				told.add("cache clean");
			}
		});
	}

	@After
	public void close() {
		// Each test ends with closeApp; bootsClosesAndInitsAgain initialises again so there is
		// still a platform to close.
		me.closeApp();
	}

	@Test
	public void bootsClosesAndInitsAgain() {
		assertTrue(me.isInited());
		assertEquals(app.getPackageName(), Contants.pkg);
		assertTrue(new File(app.getFilesDir(), "files").isDirectory());
		// Exactly one package-added receiver while initialised; after closeApp there is none, and
		// the STOP service action has been sent.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)).count());

		me.closeApp();
		assertFalse(me.isInited());
		assertEquals("com.dalritra.android.me.STOP", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(0, shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)).count());

		me.init();
		assertTrue(me.isInited());
		// Only the re-init is heard, because the first init happened before the listener was set.
		assertEquals(List.of("init"), told);
	}

	@Test
	public void foregroundServiceShowsTheNewMessageAndStops() {
		me.checkForeground();
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals("com.dalritra.android.me.CHECK_FOREGROUND", check.getAction());
		// The CHECK_FOREGROUND intent is fed to a real service instance, which goes foreground
		// with the app name as its title.
		ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, check).create().startCommand(0, 1);
		Notification shown = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(app.getString(com.example.hunanwounicom.R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		Intent relink = new Intent(app, ForegroundService.class);
		// A message with a target intent restarts the service. The new notification shows the
		// given title and text and opens that intent's component.
		me.sendForegroundMsg(relink, "公告通知", "系统升级通知", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Intent news = shadowOf(app).getNextStartedService();
		service.withIntent(news).startCommand(0, 2);
		shown = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("公告通知", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("系统升级通知", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(relink.getComponent(), shadowOf(shown.contentIntent).getSavedIntent().getComponent());

		// With no intent to open, no service start is requested.
		me.sendForegroundMsg(null, "公告通知", "没有界面可打开", null);
		assertNull(shadowOf(app).getNextStartedService());

		// Stop is requested first; destroying the service then leaves its foreground state.
		me.stopForegroundService();
		assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(shadowOf(service.get()).isForegroundStopped());
	}

	@Test
	public void cacheCleanRemovesTheCachesThenTellsTheListener() throws Exception {
		// Prepares a string cache entry and a file under the web cache. The clean runs
		// asynchronously and signals onCacheCleanSuccess, which the test waits for before checking
		// that both are gone.
		CacheUtil.replaceStringToNative("13800000001_applist", "{\"result\":\"0\"}");
		File page = new File(app.getCacheDir(), "web/page.html");
		page.getParentFile().mkdirs();
		assertTrue(page.createNewFile());

		me.cheanCache();
		AppRun.waitFor("the cache clean", () -> told.contains("cache clean"));
		assertFalse(CacheUtil.hasCache("13800000001_applist"));
		assertFalse(page.exists());
	}

	@Test
	public void newMessageAlertFollowsTheRingAndShakeSettings() {
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		MediaPlayer sound = players.get(0);
		// Ring off, shake on: after 300 ms of device time the phone vibrates in a 100/300/100/300
		// pattern while the player stays silent. Another second of device time passes before the
		// settings change.
		me.getConfig().setRing(false);
		me.ringNewmsg();
		PlatformRun.idle(300);
		AppRun.waitFor("the vibration", () -> shadowOf(vibrator).isVibrating());
		assertArrayEquals(new long[] {100, 300, 100, 300}, shadowOf(vibrator).getPattern());
		assertFalse(sound.isPlaying());
		PlatformRun.idle(1000);

		// Ring on, shake off: the sound plays and no vibration starts.
		me.getConfig().setRing(true);
		me.getConfig().setShake(false);
		me.ringNewmsg();
		PlatformRun.idle(300);
		AppRun.waitFor("the sound", sound::isPlaying);
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
