/*
 * Robolectric tests that drive the light-app session manager from start to end. Each test clears
 * the cache, launches the app through AppRun and registers a watcher that records every load
 * outcome in `told`, so the tests wait for that list to grow instead of waiting on threads. The
 * helpers log in, start a network load and wait for the next outcome. `push` hands the manager a
 * push notice that carries only a message index, and `follow` calls the private followApp by
 * reflection. Order matters: a list load needs a CA login first to supply the boot token, and the
 * message tests need a loaded list so the app sessions exist.
 */
package com.dalritra.android.me.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dalritra.android.download.DownloadBean;
import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.core.R;
import com.dalritra.android.me.ui.ActivityServiceIM;
import com.dalritra.android.util.CacheUtil;
import com.dalritra.android.util.DateUtil;
import com.example.hunanwounicom.AppRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the light-app list, and the messages the apps send. */
@RunWith(RobolectricTestRunner.class)
public class AppSessionManagerTest {

	private UltraMeApplication me;
	private AppSessionManager asm;
	private Application app;
	/**
	 * Watcher outcomes in arrival order, each "success", "failed" or "change"; tests clear it or
	 * note its size before a call so that only new entries count.
	 */
	private final List<String> told = new ArrayList<>();

	@Before
	public void launch() {
		// Clearing the cache first keeps a list, token or message cached by an earlier test out of
		// this one, for example a stale list being read on the "unchanged" path.
		CacheUtil.removeAllCache();
		AppRun.launch();
		me = AppRun.me();
		asm = me.getAppSessionManager();
		app = RuntimeEnvironment.getApplication();
		AppRun.releaseEarlierPlatforms();
		// The watcher is added after launch, so it records only the loads started from the test
		// onward.
		asm.addServiceWatcher(new AppSessionManager.AppServiceWatcher() {
			@Override
			public void onServiceLoadSuccess() {
				told.add("success");
			}

			@Override
			public void onServiceLoadFailed() {
				told.add("failed");
			}

			@Override
			public void onServiceChange() {
				told.add("change");
			}
		});
	}

	@After
	public void close() {
		// Closing the app between tests empties the manager's in-memory list, as the first test
		// checks after its own close.
		me.closeApp();
	}

	/**
	 * Logs in, starts a network load and waits until the watcher adds an entry beyond the count
	 * taken before the load, then requires the newest entry to be "success". Counting from
	 * `before` instead of clearing lets callers keep the earlier entries.
	 */
	private void loadList(String account, String password) {
		AppRun.caLogin(account, password);
		int before = told.size();
		asm.loadAppServiceListFromNet();
		AppRun.waitFor("the light-app list", () -> told.size() > before);
		assertEquals("success", told.get(told.size() - 1));
	}

	/**
	 * App keys in list order, so the assertions check order as well as membership.
	 */
	private static List<String> keys(List<LightAppSession> list) {
		return list.stream().map(LightAppSession::getAppKey).collect(Collectors.toList());
	}

	@Test
	public void lightAppListComesFromTheServerThenFromItsCache() {
		loadList("zhangsan", "zs123456");
		assertEquals(List.of("notice", "query", "wozhidao"), keys(asm.getAllAppServiceList()));
		assertEquals(List.of("schedule"), keys(asm.getScheduleAppList()));
		assertEquals("http://10.19.102.7:38096/MeOpen/schedule/getMeetingRoom", me.getCalendarManager().getGetMeetingRoom());
		// The load also writes the list to the cache under a per-account key ending in "_applist",
		// which the later reload reads back.
		assertTrue(CacheUtil.hasCache("13800000001_applist"));

		// the welcome callback runs 1.5 s after the load; the next load is told "unchanged" and reads the cache
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The callback is observed through StandIns.me().callbacks(), so the test waits until it
		// has been recorded there.
		AppRun.waitFor("the welcome callback", () -> !StandIns.me().callbacks().isEmpty());
		told.clear();
		asm.loadAppServiceListFromNet();
		AppRun.waitFor("the second load", () -> !told.isEmpty());
		// A single "success" and no "change": an unchanged answer is still reported as a
		// successful load.
		assertEquals(List.of("success"), told);
		assertEquals(List.of("notice", "query", "wozhidao"), keys(asm.getAllAppServiceList()));

		// after a close and a new init, the list comes back from the cache alone
		me.closeApp();
		// closeApp empties the in-memory list but keeps the cache entry.
		assertTrue(asm.getAllAppServiceList().isEmpty());
		me.init();
		// checkAppListFromNative returns true once it has rebuilt the list from the cache, and
		// this test makes no network call here.
		assertTrue(asm.checkAppListFromNative());
		assertEquals(List.of("notice", "query", "wozhidao"), keys(asm.getAllAppServiceList()));
	}

	@Test
	public void listKeepsOnlyAppsItCanOpenAndFailsWithoutABootToken() {
		// This test has made no login yet, so there is no boot token and the load reports "failed"
		// and sets the failed state.
		asm.loadAppServiceListFromNet();
		AppRun.waitFor("the failed load", () -> !told.isEmpty());
		assertEquals(List.of("failed"), told);
		assertEquals(AppSessionManager.STATE_APP_LOAD_FAILED, asm.getState());

		// lisi follows a native app in another package; the unfollowed report app is not listed
		loadList("lisi", "ls123456");
		assertEquals(List.of("notice", "mail"), keys(asm.getAllAppServiceList()));
		LightAppSession mail = asm.getAppSessionByAppKey("mail");
		assertEquals("移动邮箱", mail.getDestName());
		assertEquals("com.example.mail", mail.getAppAction().getActionParam("package"));
		LightAppSession notice = asm.getAppSessionByAppKey("notice");
		// Menu groups keep their order. A group with two entries comes back as a List and a group
		// with one entry as a single AppMenu, hence the two different checks.
		assertEquals(List.of("通知", "帮助"), new ArrayList<>(notice.getAppMenuKey()));
		assertEquals(2, ((List<?>) notice.getAppMenuListByGroup("通知")).size());
		assertTrue(notice.getAppMenuListByGroup("帮助") instanceof AppMenu);
		assertTrue(notice.hasWelcomeAction() && notice.hasServerAction());
		// A null key gives null instead of an exception.
		assertNull(asm.getAppSessionByAppKey(null));
	}

	@Test
	public void packageChangesReloadTheListAndNativeAppsAreChecked() {
		loadList("lisi", "ls123456");
		// For the app's own installed package, an empty activity name is accepted and a named
		// activity of that package is found too.
		assertTrue(asm.hasNativeApp(app.getPackageName(), ""));
		assertTrue(asm.hasNativeApp(app.getPackageName(), "com.example.hunanwounicom.activity.LoginActivity"));
		// The mail package is not installed yet, so the check fails.
		assertFalse(asm.hasNativeApp("com.example.mail", "com.example.mail.MainActivity"));

		PackageInfo mail = new PackageInfo();
		mail.packageName = "com.example.mail";
		ActivityInfo main = new ActivityInfo();
		main.packageName = mail.packageName;
		main.name = "com.example.mail.MainActivity";
		mail.activities = new ActivityInfo[] {main};
		// Installing the package with that activity through the shadow package manager makes the
		// same check succeed.
		shadowOf(app.getPackageManager()).installPackage(mail);
		assertTrue(asm.hasNativeApp("com.example.mail", "com.example.mail.MainActivity"));

		told.clear();
		// An ACTION_PACKAGE_ADDED broadcast makes the manager reload the list from the server,
		// reported as exactly one "success"; the ACTION_PACKAGE_REPLACED broadcast after it leads
		// to a "change" report.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
		AppRun.waitFor("the reload", () -> !told.isEmpty());
		assertEquals(List.of("success"), told);
		assertEquals(List.of("notice", "mail"), keys(asm.getAllAppServiceList()));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.mail")));
		AppRun.waitFor("the change notice", () -> told.contains("change"));
	}

	@Test
	public void meAppListKeepsTheKnownAppsWithTheirDownloads() {
		DownloadBean known = new DownloadBean();
		known.setFileName("移动邮箱");
		known.setAppName("邮箱");
		ArrayList<DownloadBean> originals = new ArrayList<>(List.of(known));
		// Each JSON appName is matched against each original's file name. The one match keeps the
		// original's app name and gets that name plus ".apk" as its file name, and the entry with
		// no match is dropped, so 2 entries give 1.
		ArrayList<DownloadBean> list = asm.parseMeAppList("[{\"appName\":\"移动邮箱\",\"parkage\":\"com.example.mail\",\"downloadUrl\":\"http://10.19.102.7/appdownload/mail.apk\"},"
				+ "{\"appName\":\"未知应用\",\"parkage\":\"x.y\",\"downloadUrl\":\"http://10.19.102.7/x.apk\"}]", originals);
		assertEquals(1, list.size());
		assertEquals("移动邮箱.apk", list.get(0).getFileName());
		assertEquals("邮箱", list.get(0).getAppName());
		// An entry without its package and download fields makes the whole parse return null, not
		// an empty list.
		assertNull(asm.parseMeAppList("[{\"appName\":\"移动邮箱\"}]", originals));
	}

	@Test
	public void pushedMessageIsFetchedStoredCountedAndNotified() {
		loadList("zhangsan", "zs123456");
		// The push carries only the index; the manager fetches the full message for it and stores
		// it under the app it belongs to.
		push("5001");
		LightAppSession notice = asm.getAppSessionByAppKey("notice");
		AppRun.waitFor("the message", () -> notice.getLastMsg() != null);
		assertEquals("系统升级通知", notice.getLastMsg());
		// One message waits in the background for this app, and the unread total across all apps
		// is also one.
		assertEquals(1, notice.getBackgroundMsgCount());
		assertEquals(1, asm.getAllUnReadMessageCount());
		assertEquals("http://203.0.113.72:8088/circle/upload/notice/5001.jpg", asm.getLastAppMessageList(3).get(0).getFirstImageUrl());
		// The last started service with this action is the notification for this push; reduce
		// keeps the last match, so services started earlier in the run are skipped. Its "relink"
		// extra is the intent the notice opens.
		Intent news = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> "com.dalritra.android.me.NEW_ESG".equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals("公告通知", news.getStringExtra("title"));
		assertEquals("系统升级通知", news.getStringExtra("intr"));
		Intent relink = news.getParcelableExtra("relink");

		// the same index pushed again is not fetched again; an untitled message is summed up in the app list by its time
		push("5001");
		push("5002");
		LightAppSession query = asm.getAppSessionByAppKey("query");
		AppRun.waitFor("the second message", () -> query.getLastMsg() != null);
		assertEquals("工单 WZD202403002 已处理，请确认。", query.getLastMsg());
		String summary = MeDbReq.getInstence(app).getLastAppDescription("query");
		// This pattern has no space between the time and the closing words; the array case below
		// expects one, so each pattern fixes the exact stored summary.
		assertTrue(summary, summary.matches("您在 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d收到最新消息"));
		assertEquals(2, asm.getAllUnReadMessageCount());
		// a message pushed as an array is summed up the same way
		push("5004");
		AppRun.waitFor("the third message", () -> "工单 WZD202403004 已转派。".equals(query.getLastMsg()));
		summary = MeDbReq.getInstence(app).getLastAppDescription("query");
		assertTrue(summary, summary.matches("您在 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 收到最新消息"));

		// the notice opens the app's message screen, which shows the message and clears the unread count
		Activity screen = AppRun.start(relink);
		assertTrue(screen instanceof ActivityServiceIM);
		// Opening the app's message screen resets its background count to zero.
		assertEquals(0, notice.getBackgroundMsgCount());
		assertTrue(String.join("\n", AppRun.texts(screen.getWindow().getDecorView())).contains("本周六 22:00 至 24:00 平台升级"));
	}

	/**
	 * Builds a ten-slot parameter array in which only slot 3 ("1") and slot 5 (the JSON with the
	 * index) are set; the other eight stay null.
	 */
	private void push(String idx) {
		String[] params = new String[10];
		params[3] = "1";
		params[5] = "{\"idx\":\"" + idx + "\"}";
		asm.onAppServiceMessageReceive(params);
	}

	@Test
	public void historyPagesFiftyAtATimeAndTheScreenSendsAndClears() throws Exception {
		loadList("zhangsan", "zs123456");
		// Receives 51 messages stamped with the current time. The short pause spaces the inserts
		// out so their order does not rest on equal timestamps.
		for (int i = 1; i <= 51; i++) {
			asm.onAppServiceMessageReceive(DateUtil.getDateString(DateUtil.NOW_TIME),
					"{\"appKey\":\"notice\",\"msgId\":\"n" + i + "\",\"title\":\"通知" + i + "\",\"content\":\"<p>第" + i + "条</p>\"}");
			Thread.sleep(2);
		}
		LightAppSession notice = asm.getAppSessionByAppKey("notice");
		Activity screen = AppRun.start(new Intent(app, ActivityServiceIM.class).putExtra("appKey", "notice"));
		ListView list = screen.findViewById(com.dalritra.android.me.core.R.id.service_im_list);
		// The screen shows one page of the 50 newest messages, 2 to 51, so message 1 arrives only
		// with loadMoreMsgFromHistory, which puts it first: 50 + 1 = 51.
		assertEquals(50, list.getAdapter().getCount());
		assertEquals("通知2", notice.getAppMessageList().get(0).getTitle());
		notice.loadMoreMsgFromHistory();
		assertEquals(51, notice.getAppMessageList().size());
		assertEquals("通知1", notice.getAppMessageList().get(0).getTitle());

		// text typed on the screen is kept as a sent message; a received text follows it
		((EditText) screen.findViewById(R.id.service_im_input)).setText("收到，谢谢");
		screen.findViewById(R.id.service_im_send).performClick();
		notice.addReceiveTextMessage("不客气");
		// 51 history messages, plus the sent text, plus the received text give 53 rows.
		AppRun.waitFor("the screen", () -> list.getAdapter().getCount() == 53);
		// The sent text sits at index 51, right after the history, and the received reply comes
		// after it.
		AppMessage sent = notice.getAppMessageList().get(51);
		assertEquals(AppMessage.FORWARD_SEND, sent.getMsgForward());
		assertEquals("收到，谢谢", sent.getFormatMessage());
		// The received text does not raise the background count while the screen is open.
		assertEquals(0, notice.getBackgroundMsgCount());

		// cleanMsg clears the in-memory list, the last message and the stored history for this
		// key. The history query starts from Long.MAX_VALUE with a page size of "50" so that it
		// covers every stored time.
		notice.cleanMsg();
		assertTrue(notice.isEmpty());
		assertNull(notice.getLastMsg());
		assertTrue(MeDbReq.getInstence(app).loadHistoryAppMsgListByAppKey("notice", "" + Long.MAX_VALUE, "50", asm).isEmpty());

		assertEquals(List.of("notice"), keys(asm.getAppServiceList()));
		// removeFromNative takes the app out of getAppServiceList.
		notice.removeFromNative();
		assertTrue(asm.getAppServiceList().isEmpty());
	}

	@Test
	public void favouritesPageFiftyAtATime() throws Exception {
		loadList("zhangsan", "zs123456");
		// One favourite with a fixed older time plus 51 created now gives 52. The first page holds
		// the 50 newest (2 to 51), and one loadMoreMsgFromFav adds message 1 and the dated one,
		// which is oldest and goes to index 0.
		AppMessage received = new AppMessage(asm);
		received.loadFromJson("2024-03-01 08:00:00", "1", new JSONObject("{\"appKey\":\"notice\",\"msgId\":\"n1\",\"content\":\"收藏0\"}"));
		MeDbReq.getInstence(app).addFavAppMsg(received);
		for (int i = 1; i <= 51; i++) {
			AppMessage m = AppMessage.createReceiveTextMessage("notice", "收藏" + i, asm);
			MeDbReq.getInstence(app).addFavAppMsg(m);
			Thread.sleep(2);
		}
		List<String> more = new ArrayList<>();
		asm.setAppFavListener(() -> more.add("more"));
		assertEquals(50, asm.getFavMessageList().size());
		assertEquals("收藏2", asm.getFavMessageList().get(0).getFormatMessage());
		asm.loadMoreMsgFromFav();
		assertEquals(52, asm.getFavMessageList().size());
		assertEquals("2024-03-01 08:00:00", asm.getFavMessageList().get(0).getReceiveTime());
		// With nothing left to load, the second call still notifies the listener, so "more" is
		// recorded twice.
		asm.loadMoreMsgFromFav();
		assertEquals(List.of("more", "more"), more);
	}

	@Test
	public void followAndUnfollowChangeTheServerList() throws Exception {
		loadList("zhangsan", "zs123456");
		// Status 1 adds an app to the server-side followed set, and the next load appends it at
		// the end; status 0 removes it.
		follow("report", 1);
		loadList("zhangsan", "zs123456");
		assertEquals(List.of("notice", "query", "wozhidao", "report"), keys(asm.getAllAppServiceList()));
		follow("query", 0);
		loadList("zhangsan", "zs123456");
		assertEquals(List.of("notice", "wozhidao", "report"), keys(asm.getAllAppServiceList()));
		try {
			follow("nosuch", 1);
			fail("an unknown app was followed");
		} catch (Exception e) {
			assertEquals("应用不存在：nosuch", e.getMessage());
		}
	}

	/** followApp is the manager's own (private) call to the server's syncUserApps. */
	private void follow(String appKey, int status) throws Exception {
		// getDeclaredMethod and setAccessible are needed because followApp is private. The
		// InvocationTargetException is unwrapped so that callers see, and can check the message
		// of, the exception followApp itself threw.
		Method followApp = AppSessionManager.class.getDeclaredMethod("followApp", String.class, int.class);
		followApp.setAccessible(true);
		try {
			followApp.invoke(asm, appKey, status);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
}
