/*
 * Checks the user's profile changes and the watcher calls they cause. The watcher helper writes
 * one word per callback into a list, and waitHeard polls until that list reaches a count. Tests
 * cover loading after login, changing the profile and photo, failing without registration or with
 * a missing picture, duplicate adds, removal, and a watcher removing itself during a call.
 */
package com.dalritra.android.me.im;

import android.graphics.Bitmap;

import com.dalritra.android.me.UltraMeApplication;
import com.example.hunanwounicom.AppRun;

import dalrevo.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The user's profile (job 4): read from the IM engine, changed through it, stored in the settings, watchers told. */
@RunWith(RobolectricTestRunner.class)
public class SelfInfoManagerTest {

	private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

	/**
	 * One shared instance, so adding it twice and removing it once can be tested.
	 */
	private final SelfInfoManager.SelfInfoWatcher watcher = watcher(heard);

	private static SelfInfoManager.SelfInfoWatcher watcher(List<String> into) {
		return new SelfInfoManager.SelfInfoWatcher() {
			public void onModifyPrivInforFailure() {
				into.add("info failed");
			}

			public void onModifyPrivInforSuccess() {
				into.add("info changed");
			}

			public void onModifyPhotoSuccess() {
				into.add("photo changed");
			}

			public void onModifyPhotoFailure() {
				into.add("photo failed");
			}

			public void onSelfInfoLoadSuccess() {
				into.add("loaded");
			}
		};
	}

	private void waitHeard(int count) {
		AppRun.waitFor(count + " answers", () -> heard.size() == count);
	}

	@Test
	public void aProfileChangeReachesTheSettingsAndThePhotoTheEngine() throws Exception {
		UltraMeApplication app = AppRun.platform();
		SelfInfoManager self = app.getSelfInfoManager();
		self.addWatcher(watcher);
		AppRun.caLogin("zhangsan", "zs123456");
		app.checkForLogin();
		// The login loads the profile, and the watcher hears "loaded".
		waitHeard(1);
		self.updateSelfInfo("出差中", "13900000009", "0731-84000001", "zhangsan@example.com", "长沙市芙蓉区");
		waitHeard(2);
		// The login phone in the settings stays as it was, while the profile's own phone takes the
		// new number.
		assertEquals("13800000001", app.getConfig().getUserPhone(""));
		assertEquals("13900000009", self.getSelfInfo().getStrPhone());
		assertEquals("出差中", self.getSelfInfo().getStrMood());
		assertEquals("出差中", app.getConfig().getUserMood(""));
		assertEquals("0731-84000001", app.getConfig().getUserOfficeTel(""));
		assertEquals("zhangsan@example.com", app.getConfig().getUserEmail(""));
		assertEquals("长沙市芙蓉区", app.getConfig().getUserWorkSpace(""));
		// An 8 by 8 bitmap is enough for a photo upload.
		self.uploadSelfPhoto(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		waitHeard(3);
		assertEquals(Arrays.asList("loaded", "info changed", "photo changed"), heard);
		// the picture written for the upload is closed again
		String files = new File(Tools.get_file_path()).getCanonicalPath();
		// Every open descriptor of the process is resolved; none may point under the tool file
		// directory.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().startsWith(files));
		}
	}

	@Test
	public void changesFailWithoutARegistrationOrAPictureAndWatchersHearOnce() {
		UltraMeApplication app = AppRun.platform();
		SelfInfoManager self = app.getSelfInfoManager();
		self.addWatcher(watcher);
		// Added twice, yet each event is heard once, so a duplicate add has no effect.
		self.addWatcher(watcher);
		self.updateSelfInfo("开会", "13800000001", "", "", "");
		waitHeard(1);
		// The change made before registration failed and left the stored mood empty.
		assertEquals("", app.getConfig().getUserMood(""));
		AppRun.caLogin("zhangsan", "zs123456");
		app.checkForLogin();
		waitHeard(2);
		// A path with no file behind it gives the photo failure callback.
		self.uploadSelfPhoto("/no/such/picture.png");
		waitHeard(3);
		assertEquals(Arrays.asList("info failed", "loaded", "photo failed"), heard);
		self.removeWatcher(watcher);
		List<String> other = Collections.synchronizedList(new ArrayList<>());
		self.addWatcher(watcher(other));
		self.updateSelfInfo("开会", "13800000001", "", "", "");
		AppRun.waitFor("the change", () -> other.size() == 1);
		assertEquals("开会", app.getConfig().getUserMood(""));
		// One removal dropped the twice-added watcher completely, so its list stays at three.
		assertEquals(3, heard.size());

		// a watcher that leaves inside its callback: the one after it is still told
		self.addWatcher(new SelfInfoManager.SelfInfoWatcher() {
			public void onModifyPrivInforFailure() {
			}

			public void onModifyPrivInforSuccess() {
				self.removeWatcher(this);
			}

			public void onModifyPhotoSuccess() {
			}

			public void onModifyPhotoFailure() {
			}

			public void onSelfInfoLoadSuccess() {
			}
		});
		List<String> after = Collections.synchronizedList(new ArrayList<>());
		self.addWatcher(watcher(after));
		self.updateSelfInfo("休假", "13800000001", "", "", "");
		AppRun.waitFor("the change", () -> after.size() == 1);
		// The watcher added earlier hears this change as well, so other now holds two entries.
		assertEquals(Arrays.asList("info changed", "info changed"), other);
	}
}
