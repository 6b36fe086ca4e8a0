/*
 * Robolectric tests of the version check. checkNewVersion answers through the LastVersion
 * listener, which records the string "latest", the offered VersionBean or the failure message in
 * `told`. `check` clears that record, waits for an answer and requires exactly one answer per
 * call. A newer version is then offered in a dialog whose positive button opens the download.
 */
package com.dalritra.android.me.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalritra.android.me.UltraMeApplication;
import com.example.hunanwounicom.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the version check against the Me server, and the dialog that offers the new version. */
@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

	private Activity screen;
	private VersionManager versions;
	private final List<Object> told = new ArrayList<>();
	private final VersionManager.LastVersion listener = new VersionManager.LastVersion() {
		@Override
		public void isLastVersion() {
			told.add("latest");
		}

		@Override
		public void notLastVersion(VersionBean data) {
			told.add(data);
		}

		@Override
		public void networkFail(String msg) {
			told.add(msg);
		}
	};

	@Before
	public void launch() {
		screen = AppRun.launch();
		versions = AppRun.me().getVersionManager();
		versions.setOnLastVersion(listener);
	}

	private Object check() {
		told.clear();
		versions.checkNewVersion();
		AppRun.waitFor("the version answer", () -> !told.isEmpty());
		assertEquals(1, told.size());
		return told.get(0);
	}

	@Test
	public void newerVersionIsOfferedInADialogThatOpensTheDownload() {
		// Setting the server-side version to 91 makes it count as newer, while 80 in the next test
		// counts as not newer.
		StandIns.me().version("android").v = 91;
		VersionBean offered = (VersionBean) check();
		assertEquals(91, offered.getV());
		versions.downLoadNewVersion(offered, screen);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("修复已知问题，提升稳定性。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The click's work is posted, so the main looper is idled before the started activity is
		// read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://10.19.102.7/appdownload/android/me.apk", download.getDataString());
	}

	@Test
	public void sameOrOlderVersionIsTheLatestAndNoAnswerIsANetworkFailure() {
		assertEquals("latest", check());
		StandIns.me().version("android").v = 80;
		assertEquals("latest", check());

		// Pointing the server address at a path with nothing behind it yields the network failure
		// message instead of a version answer.
		AppRun.me().getConfig().setMeServerIp("10.19.102.7/none");
		assertEquals("网络访问异常", check());

	}
}
