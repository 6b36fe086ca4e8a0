/*
 * Tests getting the Rong token: a sub token is fetched first, then the Me server's IM config gives
 * the token. Progress is seen only through log lines under the "lpc" tag, read back with
 * ShadowLog. A sub token the server does not know ends in an error message as the last log line.
 */
package com.dalritra.android.me.im;

import com.dalritra.android.me.UltraMeApplication;
import com.example.hunanwounicom.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Rong token (job 6): a sub token, then the Me server's IM config gives the rongToken. */
@RunWith(RobolectricTestRunner.class)
public class RongCloudAssortMessageManagerTest {

	private static List<String> said() {
		// The text of every message logged under the tag so far, in order.
		return ShadowLog.getLogsForTag("lpc").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void connectGetsTheRongTokenWithASubToken() {
		UltraMeApplication app = AppRun.platformLogin("zhangsan", "zs123456");
		new RongCloudAssortMessageManager(app).connect();
		// connect finishes in the background, so the test polls the log for the token line.
		AppRun.waitFor("the rong token", () -> said().contains("tokentrue"));
		assertTrue(said().contains("子票据true"));
	}

	@Test
	public void aSubTokenTheServerDoesNotKnowGivesNoRongToken() {
		UltraMeApplication app = AppRun.platform();
		new RongCloudAssortMessageManager(app).getRongToken("", "not-issued");
		assertEquals("子票据不正确", said().get(said().size() - 1));
	}
}
