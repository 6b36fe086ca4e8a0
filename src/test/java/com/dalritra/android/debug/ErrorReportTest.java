package com.dalritra.android.debug;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dalritra.android.PlatformRun;
import com.dalritra.android.me.Contants;
import com.dalritra.android.util.DateUtil;
import com.example.hunanwounicom.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ErrorReportTest {

	@Test
	public void errorReportIsLoggedMailedAndPushedWithTheDeviceFacts() throws Exception {
		Activity screen = PlatformRun.launch();
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000001");
		PlatformRun.app().getConfig().setUserPhone("13900000001");

		DebugUtil.sendError(new IllegalStateException("工单列表加载失败"), screen);
		shadowOf(Looper.getMainLooper()).idle();
		AppRun.waitFor("the mail and the pushed log",
				() -> StandIns.mails().length == 1 && StandIns.me().logs().size() == 1);

		Map<String, String> log = StandIns.me().logs().get(0);
		assertEquals("com.example.hunanwounicom", log.get("appKey"));
		assertEquals("13900000001", log.get("phone"));
		assertEquals("90", log.get("v"));
		String report = log.get("content");
		assertTrue(report, report.startsWith("软件版本号:90\n软件版本名称:1.0.0\nSIM卡号:13900000001\n登录帐号:13900000001\n"));
		assertTrue(report, report.contains("服务器地址:10.19.102.7\n工单列表加载失败"));
		assertTrue(report, report.contains("ErrorReportTest.errorReportIsLoggedMailedAndPushedWithTheDeviceFacts"));
		MimeMessage mail = StandIns.mails()[0];
		assertEquals("com.example.hunanwounicom程序bug", mail.getSubject());
		assertEquals(report, ((String) mail.getContent()).trim().replace("\r\n", "\n"));

		File daily = new File(Contants.SD_CACHE_URL + DateUtil.getDateString(DateUtil.NOW_DATE) + "_debug.txt");
		AppRun.waitFor("the daily log", () -> daily.exists() && read(daily).contains("工单列表加载失败"));
		assertTrue(read(daily).contains("  UltraME  E  工单列表加载失败"));
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
