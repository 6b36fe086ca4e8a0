package com.example.hunanwounicom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.hunanwounicom.activity.HomeActivity;
import com.example.hunanwounicom.activity.LaunchActivity;
import com.example.hunanwounicom.activity.LoginActivity;
import com.example.hunanwounicom.activity.WebViewActivity;
import com.example.hunanwounicom.service.ConnectionStatusListenerService;
import com.example.hunanwounicom.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the login screen and the session, each from the app's start: log in, forgot password, update, expiry, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Granted before every launch, since each test here starts the app from the login screen.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Reset before as well as after, so a test that failed before its own tearDown cannot leak
		// the user type or the update flag into this one.
		LoginRulesTest.resetStatics();
	}

	@After
	public void tearDown() throws Exception {
		// Put back to the versionName, 1.0.0, which offers no update, so later tests start without
		// the update dialog.
		AppServer.version = "1.0.0";
		LoginRulesTest.resetStatics();
	}

	/** A first login: captcha, account, password and code, the guide, then home; the profile, chat and user type are set. */
	@Test
	public void firstLoginShowsTheGuideThenHome() {
		Activity login = AppRun.launch();
		ImageView captcha = login.findViewById(R.id.iv_yan);
		AppRun.waitFor("the captcha image", () -> captcha.getDrawable() != null);
		Drawable first = captcha.getDrawable();
		login.findViewById(R.id.iv_refreshyan).performClick();
		// Compared by identity: a refresh must set a new Drawable object, even if it draws the
		// same image.
		AppRun.waitFor("a new captcha image", () -> captcha.getDrawable() != first);
		AppRun.fillLogin(login, "lisi", "ls123456");
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishes only once the server's answer has been handled.
		AppRun.waitFor("the login answer", login::isFinishing);

		Activity guide = AppRun.next(login);
		assertTrue(guide instanceof LaunchActivity);
		((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
		View start = guide.findViewById(R.id.btn_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(AppRun.next(guide) instanceof HomeActivity);

		assertEquals("lisi", BaseApplication.userName);
		assertEquals("李四", BaseApplication.userNick);
		assertEquals("网络部", BaseApplication.deptName);
		assertNotNull(BaseApplication.userToken);
		assertEquals("李四", app.getSharedPreferences("preferenced_test", Context.MODE_PRIVATE).getString("userNick", null));
		// A first login leaves this flag set after the guide.
		assertTrue(app.getSharedPreferences("FirstLoginYesOrNo", Context.MODE_PRIVATE).getBoolean("isFirst2", false));
		// The chat connection and the user type come from later answers, so they are awaited
		// rather than asserted at once.
		AppRun.waitFor("the chat connection and the user type",
				() -> "lisi".equals(RongIM.getInstance().getCurrentUserId()) && BaseApplication.USER_TYPE == 2);
		// Drains the queue of started services up to the first of this type.
		assertNotNull(startedService(ConnectionStatusListenerService.class));
	}

	/** 忘记密码 opens the server's page in the web screen. */
	@Test
	public void forgotPasswordOpensTheServerPage() {
		Activity login = AppRun.launch();
		login.findViewById(R.id.tv_forgetPW).performClick();
		Activity web = AppRun.next(login);
		assertTrue(web instanceof WebViewActivity);
		assertTrue(AppRun.texts(web.getWindow().getDecorView()).contains("忘记密码"));
		assertEquals("http://203.0.113.10:56788/infoSysIM/app/forgetpassword.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** A newer version on the server: the dialog, the download with its notification, the install; clearing the notification stops the service. */
	@Test
	public void newerVersionIsDownloadedAndOffered() throws Exception {
		AppServer.version = "1.0.1";
		Activity login = AppRun.launch();
		AppRun.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新内容", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0.1"));
		LoginRulesTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());

		Intent update = startedService(UpdateService.class);
		Service service = Robolectric.buildService(UpdateService.class, update).create().get();
		// started without the controller's idling of the main looper, so that no report of the download runs before the loop below
		service.onStartCommand(update, 0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The update notification uses id 0; the test reads it from here throughout.
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("正在下载:0%", shadowOf(shown).getContentText().toString());

		// the download thread's reports are run one at a time, so that each notification it shows is seen
		List<Integer> rates = new ArrayList<>();
		// A 15 second limit, checked only while the main looper is idle and the download thread
		// has not reported yet.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(app).peekNextStartedActivity() == null) {
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			if (main.isIdle()) {
				assertTrue("timed out waiting for the install request", System.currentTimeMillis() < end);
				Thread.sleep(10);
				continue;
			}
			// One task, then the notification is checked, so that a report replaced by the next
			// one is not missed.
			main.runOneTask();
			Notification n = shadowOf(notifications).getNotification(0);
			// A different Notification object counts as a new report; the same one seen again is
			// skipped.
			if (n != null && n != shown) {
				shown = n;
				String text = shadowOf(n).getContentText().toString();
				int rate = shadowOf(n).getProgress();
				assertEquals("下载进度：" + rate + "%", text);
				assertFalse(shadowOf(n).isIndeterminate());
				rates.add(rate);
			}
		}
		// a report every 5%, each telling the share already downloaded
		assertTrue(rates.toString(), rates.size() >= 18 && rates.get(0) >= 5);
		// Each rate is at least 5 above the one before. With 18 reports starting at 5 or more, the
		// last is at least 5 + 17 × 5 = 90.
		for (int i = 1; i < rates.size(); i++) {
			assertTrue(rates.toString(), rates.get(i) >= rates.get(i - 1) + 5);
		}
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "updateApk/沃知道.apk"), apk);
		// The saved APK must match target/resources.ap_ byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("target/resources.ap_")), Files.readAllBytes(apk.toPath())));
		assertNull(shadowOf(notifications).getNotification(0));
		assertTrue(shadowOf(service).isStoppedBySelf());

		// The delete intent of the last notification shown is sent, as when the user clears it;
		// the service stop is posted to the main looper.
		shown.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** The network gone while downloading: the notification goes, the user is told, the service stops. */
	@Test
	public void aDownloadWithoutNetworkSaysSoAndStops() throws Exception {
		AppServer.version = "1.0.1";
		AppRun.launch();
		AppRun.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		LoginRulesTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent update = startedService(UpdateService.class);
		String proxy = System.getProperty("http.proxyPort");
		// Port 0 takes a free port, and closing the socket leaves nothing listening, so every
		// request through the proxy is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		Service service;
		try {
			// Started through the controller here, because no step-by-step report is checked in
			// this test.
			service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1).get();
			AppRun.waitFor("the network's toast", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so later tests keep the proxy even if the toast never comes.
			System.setProperty("http.proxyPort", proxy);
		}
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Logged in elsewhere: the next call is answered 600, the dialog's 重新登陆 closes every screen and opens the login. */
	@Test
	public void expiredSessionLeadsBackToLogin() throws Exception {
		Activity home = AppRun.login("zhangsan", "zs123456");
		otherDeviceLogsIn("zhangsan", "zs123456");
		// Kept so that the session dialog is told apart from any dialog shown earlier.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// This tab's request is the next call to the server, which now answers 600.
		home.findViewById(R.id.ll_1).performClick();
		AppRun.waitFor("the session dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号在别处登陆了", shadowOf(dialog).getMessage().toString());
		LoginRulesTest.press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
		assertTrue(AppRun.next(home) instanceof LoginActivity);
	}

	/** 退出 in the settings tab asks, then closes every screen and opens the login; being kicked off shows its own dialog. */
	@Test
	public void logOutAndKickedOff() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		home.findViewById(R.id.ll_4).performClick();
		home.findViewById(R.id.exit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出账号:张三", shadowOf(confirm).getMessage().toString());
		LoginRulesTest.press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		Activity login = AppRun.next(home);
		assertTrue(login instanceof LoginActivity);

		home = AppRun.login(login, "zhangsan", "zs123456");
		AppRun.settle(); // the chat connection (the Rong token's answer) and the home's answers
		// Robolectric records a start request but does not create the service, so it is built here
		// from the recorded intent.
		Robolectric.buildService(ConnectionStatusListenerService.class, startedService(ConnectionStatusListenerService.class)).create();
		RongIM.getInstance().connectionChanged(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		// the kick is taken first, its dialog due a second later (an earlier home's notice ticker drawn before it moves the clock on)
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog kicked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号在别的设备上登录,您被迫下线！", shadowOf(kicked).getMessage().toString());
		LoginRulesTest.press(kicked, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
		assertTrue(AppRun.next(home) instanceof LoginActivity);
	}

	/** A home screen the system rebuilt (as on a rotation) takes the kick in its new screen only: one dialog. */
	@Test
	public void rebuiltHomeShowsTheKickOnce() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		AppRun.settle();
		// The old home is destroyed and a new one built; the settle lets the new one's answers
		// arrive before the kick.
		home.recreate();
		AppRun.settle();
		Robolectric.buildService(ConnectionStatusListenerService.class).create();
		RongIM.getInstance().connectionChanged(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Exactly one: the destroyed home must not show the kick dialog too.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "您的账号在别的设备上登录,您被迫下线！".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
	}

	/** The last request to start a service of this type (the system would create it). */
	private Intent startedService(Class<? extends Service> type) {
		// Intents of other types are taken off the queue and lost, so a later search cannot find
		// them.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	/** Another device logs the same user in through the server's login calls, which ends this device's session. */
	static void otherDeviceLogsIn(String user, String password) throws IOException {
		String api = "http://203.0.113.10:56788/infoSysIM/";
		// A second device's id, so that the server sees a login from elsewhere.
		String device = "860000000000002";
		// The captcha is fetched first so that the server holds a code for this device, which
		// AppServer.captcha then reads.
		HttpURLConnection captcha = (HttpURLConnection) new URL(api + "code.do?method=getCode&onlyId=" + device).openConnection();
		try (InputStream in = captcha.getInputStream()) {
			in.readAllBytes();
		}
		HttpURLConnection login = (HttpURLConnection) new URL(api + "staff.do").openConnection();
		login.setDoOutput(true);
		// The password is Base64 encoded, then URL encoded, because Base64 can contain '+', '/'
		// and '='. For example, zs123456 becomes enMxMjM0NTY= and is sent as enMxMjM0NTY%3D.
		String body = "method=userLoginMobile&os=10&onlyId=" + device + "&userName=" + user + "&code=" + AppServer.captcha(device)
				+ "&userPassWord=" + URLEncoder.encode(Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)), "UTF-8");
		try (OutputStream out = login.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = login.getInputStream()) {
			// The server accepts the login only when the body contains "code":200.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
		}
	}
}
