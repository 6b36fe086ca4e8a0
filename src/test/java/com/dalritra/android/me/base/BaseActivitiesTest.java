/*
 * Robolectric tests of the base screen classes BaseActivity, BaseActivity2 and BaseActivityGroup,
 * exercised through real screens and one bare subclass. While the platform is not inited, each
 * screen finishes and sends the user to LoginActivity with the original intent as "relink". Other
 * tests cover the delayed process exit scheduled on a worker looper, the progress dialog and toast
 * shown through each screen's handler, keyboard hiding with no focused view, and the volume keys.
 */
package com.dalritra.android.me.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dalritra.android.PlatformRun;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.app.AppSessionManager;
import com.dalritra.android.me.calendar.ScheduleBean;
import com.dalritra.android.me.ui.ActivityGroupNewSchedule;
import com.dalritra.android.me.ui.ActivityScheduleMeetingDetail;
import com.example.hunanwounicom.AppRun;
import com.example.hunanwounicom.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With lazy loading on, Robolectric creates the Application only when it is first used.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BaseActivitiesTest {

	/** BaseActivity2 as a screen would extend it; nothing in the app does yet. */
	public static class Screen2 extends BaseActivity2 {
	}

	private UltraMeApplication app;
	private Context context;

	@Before
	public void launch() {
		PlatformRun.launch();
		app = AppRun.me();
		context = app.getContext();
	}

	private Intent detail() {
		ScheduleBean meeting = new ScheduleBean();
		meeting.setTitle("周例会");
		return new Intent(context, ActivityScheduleMeetingDetail.class).putExtra("ScheduleBean", meeting);
	}

	/**
	 * Requires the screen to have finished itself and started LoginActivity, and returns that
	 * launcher intent so its relink can be inspected.
	 */
	private static Intent launcherAsked(Activity screen) {
		Intent launcher = shadowOf(screen).getNextStartedActivity();
		assertTrue(screen.isFinishing());
		assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
		return launcher;
	}

	@Test
	public void screensGoThroughTheLauncherWithTheirRelinkUntilThePlatformIsInited() {
		AppRun.caLogin("lisi", "ls123456");
		// Closing the app after the login leaves the platform not inited, so each screen started
		// next redirects.
		app.closeApp();
		Intent launcher = launcherAsked(AppRun.start(detail()));
		Intent relink = launcher.getParcelableExtra("relink");
		assertEquals(ActivityScheduleMeetingDetail.class.getName(), relink.getComponent().getClassName());

		Intent group = new Intent(context, ActivityGroupNewSchedule.class).putExtra("remark", "回访客户");
		Intent asked = launcherAsked(AppRun.start(group));
		// A group screen's redirect also carries FLAG_ACTIVITY_CLEAR_TOP, and its relink keeps the
		// original extras.
		assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("回访客户", ((Intent) asked.getParcelableExtra("relink")).getStringExtra("remark"));
		launcherAsked(AppRun.start(new Intent(context, Screen2.class).putExtra("a", 1)));

		// the launcher inits the platform and opens the screen handed to it, with its extras
		Activity login = AppRun.start(launcher);
		assertTrue(app.isInited());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivityScheduleMeetingDetail.class.getName(), next.getComponent().getClassName());
		Activity reopened = AppRun.start(next);
		assertFalse(reopened.isFinishing());
		assertTrue(AppRun.texts(reopened.getWindow().getDecorView()).contains("周例会"));

		// the re-inited platform loads the light-app list with the stored boot token, and a package added reloads it
		List<String> told = new ArrayList<>();
		AppSessionManager apps = app.getAppSessionManager();
		apps.addServiceWatcher(new AppSessionManager.AppServiceWatcher() {
			public void onServiceLoadSuccess() {
				told.add("success");
			}

			public void onServiceLoadFailed() {
				told.add("failed");
			}

			public void onServiceChange() {
			}
		});
		apps.loadAppServiceListFromNet();
		AppRun.waitFor("the light-app list", () -> !told.isEmpty());
		assertEquals(List.of("success"), told);
		// With the platform re-inited, a package-added broadcast triggers a second successful
		// load.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
		AppRun.waitFor("the reload", () -> told.size() == 2);
		assertEquals(List.of("success", "success"), told);
	}

	@Test
	public void closeExtraAndExitStateEndTheProcessAfterTheirDelay() {
		AtomicReference<Looper> worker = new AtomicReference<>();
		// runOnOtherThread reports the worker's looper, so its scheduled tasks can be inspected.
		app.runOnOtherThread(() -> worker.set(Looper.myLooper()));
		AppRun.waitFor("the worker thread", () -> worker.get() != null);
		// the worker runs nothing more: the process must outlive the test
		shadowOf(worker.get()).pause();
		try {
			long before = SystemClock.uptimeMillis();
			// With "isColse" set, the screen finishes without opening anything and schedules the
			// exit 500 ms later on the worker.
			Activity closing = AppRun.start(detail().putExtra("isColse", true));
			assertTrue(closing.isFinishing());
			assertNull("nothing else is opened", shadowOf(closing).getNextStartedActivity());
			assertExitIn(500, before, shadowOf(worker.get()).getNextScheduledTaskTime());

			// In the close state, a group screen schedules its exit 1000 ms after it starts.
			app.setCloseState(UltraMeApplication.CLOSE_STATE_CLOSE);
			before = SystemClock.uptimeMillis();
			Robolectric.buildActivity(ActivityGroupNewSchedule.class, new Intent(context, ActivityGroupNewSchedule.class)).setup();
			assertExitIn(1000, before, shadowOf(worker.get()).getLastScheduledTaskTime());
		} finally {
			// The worker is unpaused and the app closed even if an assertion fails.
			shadowOf(worker.get()).unPause();
			app.close();
		}
	}

	/** The exit is due the given time after the screen was started (the start itself takes some clock time). */
	private static void assertExitIn(long millis, long before, Duration due) {
		// For example, with before = 1000, a start that ends at 1020 and a 500 ms delay, the exit
		// must be due between 1500 and 1520.
		assertTrue(due.toMillis() >= before + millis && due.toMillis() <= SystemClock.uptimeMillis() + millis);
	}

	@Test
	public void progressDialogAndToastGoThroughTheHandler() {
		BaseActivity screen = (BaseActivity) AppRun.start(detail());
		// The show and hide messages take effect only once the main looper has run them.
		screen.getHandler().sendEmptyMessage(BaseActivity.SHOW_PROGRESS_DIALOG);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		screen.getHandler().sendEmptyMessage(BaseActivity.HIDE_PROGRESS_DIALOG);
		screen.showToast("已保存");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		BaseActivityGroup group = (BaseActivityGroup) AppRun.start(new Intent(context, ActivityGroupNewSchedule.class));
		group.getHandler().sendEmptyMessage(BaseActivityGroup.SHOW_PROGRESS_DIALOG);
		shadowOf(Looper.getMainLooper()).idle();
		// The group screen shows its own new dialog instead of reusing the first screen's.
		assertTrue(ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void hideKeyboardWithNoViewFocusedDoesNothing() {
		BaseActivity screen = (BaseActivity) AppRun.start(detail());
		BaseActivity2 screen2 = (BaseActivity2) AppRun.start(new Intent(context, Screen2.class));
		BaseActivityGroup group = (BaseActivityGroup) AppRun.start(new Intent(context, ActivityGroupNewSchedule.class));
		// No view has focus on any of the three screens, so each hideKeyboard call must return
		// without an exception.
		assertNull(screen.getCurrentFocus());
		assertNull(screen2.getCurrentFocus());
		assertNull(group.getCurrentFocus());
		screen.hideKeyboard();
		screen2.hideKeyboard();
		group.hideKeyboard();
	}

	@Test
	public void volumeKeysStepTheMusicVolume() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The volume starts at 5; one up press gives 6 and is reported as handled, and two down
		// presses give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		BaseActivity screen = (BaseActivity) AppRun.start(detail());
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
