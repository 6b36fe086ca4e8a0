/*
 * Drives the enterprise book through its load states and checks the watchers that hear each
 * change. A first load downloads the department book, and a later one restores it from its local
 * file. A loaded state counts only while that file exists. A state watcher and a loaded watcher
 * write into one list, so the order of their calls is checked as well.
 */
package com.dalritra.android.me.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.app.DepartBookManager;
import com.dalritra.android.me.im.EnterpriseBookManager.ADDRBOOK_STATE;
import com.dalritra.android.util.CacheUtil;
import com.dalritra.android.util.ExtendItem;
import com.example.hunanwounicom.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dalrevo.tools.EnterpriseAddrBookUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The enterprise book (job 7): its load states, watchers, and the local file of the user's department book. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseBookManagerTest {

	@Test
	public void theBookIsDownloadedFirstAndRestoredFromItsFileAfter() {
		UltraMeApplication app = AppRun.platformLogin("lisi", "ls123456");
		// The saved department book is removed so that this first load downloads it rather than
		// restoring it.
		CacheUtil.removeCache("13800000002_departbook");
		EnterpriseBookManager book = app.getEnterpriseBookManager();
		// Synchronized because the watchers may be called from threads other than the test's.
		List<String> heard = Collections.synchronizedList(new ArrayList<>());
		app.addAddrbookStateWatcher((ori, cur) -> heard.add(ori + ">" + cur));
		app.addEnterpriseBookWatcher(() -> heard.add("loaded"));
		assertTrue(app.startLoadEnterpriseBook());
		assertEquals(ADDRBOOK_STATE.AS_SERVER_DOWNLOADING_DIR, book.getState());
		List<Integer> answers = Collections.synchronizedList(new ArrayList<>());
		// The handler runs on the main looper and records the message codes the download sends
		// back.
		app.getDepartBookManager().getAllDeptFromNet(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		}, new ArrayList<ExtendItem>());
		AppRun.waitFor("the department book", () -> !answers.isEmpty());
		assertEquals(Arrays.asList(DepartBookManager.LOAD_SUCCESS), answers);
		// The state is set by the test itself; the watcher hears this change and then "loaded".
		book.setState(ADDRBOOK_STATE.AS_SERVER_DOWNLOADED);
		assertTrue(app.isEnterpriseBookLoaded());
		// False: an already loaded book starts no new load.
		assertFalse(app.startLoadEnterpriseBook());
		// Closing puts the state back to AS_UNDEF, so the next start restores from the file the
		// download wrote.
		book.close();
		assertTrue(app.startLoadEnterpriseBook());
		assertEquals(ADDRBOOK_STATE.AS_LOCAL_RESTORING, book.getState());
		assertEquals(Arrays.asList("AS_UNDEF>AS_SERVER_DOWNLOADING_DIR", "AS_SERVER_DOWNLOADING_DIR>AS_SERVER_DOWNLOADED", "loaded",
				"AS_SERVER_DOWNLOADED>AS_UNDEF", "AS_UNDEF>AS_LOCAL_RESTORING"), heard);
	}

	@Test
	public void aLoadedStateCountsOnlyWhileTheFileIsThere() {
		UltraMeApplication app = AppRun.platformLogin("lisi", "ls123456");
		// Any content saved under the key makes the file exist for the check below.
		CacheUtil.saveStringToNative("13800000002_departbook", "{\"result\":\"0\"}");
		app.getEnterpriseBookManager().setState(ADDRBOOK_STATE.AS_LOCAL_RESTORED);
		assertTrue(app.isEnterpriseBookLoaded());
		CacheUtil.removeCache("13800000002_departbook");
		// The state is unchanged, yet with the file gone the book no longer counts as loaded.
		assertFalse(app.isEnterpriseBookLoaded());
		assertTrue(EnterpriseAddrBookUtil.is_sipID_exist(Arrays.asList("sip:1", "sip:2"), "sip:2"));
		// A null id is not found in the list.
		assertFalse(EnterpriseAddrBookUtil.is_sipID_exist(Arrays.asList("sip:1"), null));
	}
}
