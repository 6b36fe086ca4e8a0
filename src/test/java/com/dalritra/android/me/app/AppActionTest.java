/*
 * Robolectric tests of how AppSessionManager runs light-app actions. Each test clears the cache,
 * launches the app, logs in through the CA and loads the light-app list. It then runs actions via
 * proformAction with a listener that writes each outcome into told, and reads the requests the
 * server received from StandIns.me().callbacks(). Covered are callbackurl calls with user details
 * and optional location, and newweb opening the in-app browser. Also covered are callapp for this
 * package or others through ActivityGetSubToken, the welcome callback that runs once, the input
 * callback from the chat screen, and tappable action links in messages.
 */
package com.dalritra.android.me.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.browser.ActivityBrowser;
import com.dalritra.android.me.core.R;
import com.dalritra.android.me.ui.ActivityGetSubToken;
import com.dalritra.android.me.ui.ActivityServiceIM;
import com.dalritra.android.util.CacheUtil;
import com.dalritra.android.util.DateUtil;
import com.example.hunanwounicom.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the actions light apps run (callapp, callbackurl, newweb) and the action links in their messages. */
@RunWith(RobolectricTestRunner.class)
public class AppActionTest {

	private UltraMeApplication me;
	private AppSessionManager asm;
	private Application app;
	private final List<String> told = new ArrayList<>();
	/**
	 * The two flags a launched app's intent must carry; checks mask with them so other flags on
	 * the intent do not matter.
	 */
	private static final int NEW_CLEAR = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
	/**
	 * Turns each listener callback into a word in told, so a test can compare the whole sequence
	 * of outcomes at once.
	 */
	private final AppActionController.AppActionListener listener = new AppActionController.AppActionListener() {
		@Override
		public void onActionSuccess(AppAction appAction) {
			told.add("success");
		}

		@Override
		public void onActionFail(AppAction appAction) {
			told.add("fail");
		}

		@Override
		public void onActionConcel() {
			told.add("cancel");
		}

		@Override
		public void onActionLocationStart() {
			told.add("locating");
		}

		@Override
		public void onActionLocationFail(AppAction appAction) {
			told.add("no location");
		}
	};

	@Before
	public void launch() {
		// Cleared before launch so cached data from earlier tests cannot change the list or the
		// outcomes.
		CacheUtil.removeAllCache();
		AppRun.launch();
		me = AppRun.me();
		asm = me.getAppSessionManager();
		app = RuntimeEnvironment.getApplication();
		AppRun.releaseEarlierPlatforms();
	}

	@After
	public void close() {
		me.closeApp();
	}

	/**
	 * The list loads asynchronously after a CA login, so the manager's state is polled until
	 * STATE_APP_LOAD_SUCCESS.
	 */
	private void loadList(String account, String password) {
		AppRun.caLogin(account, password);
		asm.loadAppServiceListFromNet();
		AppRun.waitFor("the light-app list", () -> asm.getState() == AppSessionManager.STATE_APP_LOAD_SUCCESS);
	}

	/**
	 * The most recent request the server received; fails with an index error when none arrived.
	 */
	private Map<String, String> lastCallback() {
		List<Map<String, String>> calls = StandIns.me().callbacks();
		return calls.get(calls.size() - 1);
	}

	@Test
	public void appsOpenTheirPagesCallBackAndLaunch() throws Exception {
		loadList("zhangsan", "zs123456");
		// callbackurl: signed with the app's sub token, with the user's details
		asm.proformAction(asm.getAppSessionByAppKey("query").getAppAction(), listener);
		// The callbackurl result reaches the listener only after its request completes, hence the
		// wait.
		AppRun.waitFor("the callback", () -> !told.isEmpty());
		assertEquals(List.of("success"), told);
		assertEquals("/MeOpen/callback/query", lastCallback().get("path"));
		assertEquals("zhangsan", lastCallback().get("account"));
		assertEquals("13800000001", lastCallback().get("userPhone"));

		// newweb: the in-app browser on the page under the app's server, with the user's details
		asm.proformAction(asm.getAppSessionByAppKey("notice").getAppAction(), listener);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityBrowser.class.getName(), web.getComponent().getClassName());
		// The page URL is the app's server path plus query parameters carrying the user's details;
		// title and app key travel as extras.
		assertTrue(web.getDataString(), web.getDataString().startsWith("http://10.19.102.7:38096/MeOpen/web/notice/list?"));
		assertEquals("13800000001", web.getData().getQueryParameter("userPhone"));
		assertEquals("公告通知", web.getStringExtra("title"));
		assertEquals("notice", web.getStringExtra("appKey"));

		// callapp in this app's own package: its launcher, with the parameters as extras
		asm.proformAction(asm.getAppSessionByAppKey("wozhidao").getAppAction(), listener);
		Intent own = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.hunanwounicom.activity.LoginActivity", own.getComponent().getClassName());
		assertEquals("wozhidao", own.getStringExtra("appKey"));
		// Masking with NEW_CLEAR keeps only the two flags that matter.
		assertEquals("in a new, cleared task", NEW_CLEAR, own.getFlags() & NEW_CLEAR);
		// Three actions ran but only two successes were heard, so not every action type reports to
		// the listener.
		assertEquals(List.of("success", "success"), told);
	}

	@Test
	public void otherPackagesAreLaunchedWithTheirSubToken() throws Exception {
		loadList("lisi", "ls123456");
		asm.proformAction(asm.getAppSessionByAppKey("mail").getAppAction(), listener);
		// Apps in other packages start ActivityGetSubToken, which fetches the app's sub token
		// before launching; starting that screen already counts as success.
		Intent viaToken = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityGetSubToken.class.getName(), viaToken.getComponent().getClassName());
		assertEquals(List.of("success"), told);

		// not installed: the user is told so
		Activity launcher = AppRun.start(viaToken);
		// The token screen finishes itself once done; with the package missing, the user is shown
		// a toast instead.
		AppRun.waitFor("the sub token", launcher::isFinishing);
		assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());

		PackageInfo mail = new PackageInfo();
		mail.packageName = "com.example.mail";
		ActivityInfo main = new ActivityInfo();
		main.packageName = mail.packageName;
		main.name = "com.example.mail.MainActivity";
		mail.activities = new ActivityInfo[] {main};
		// Once a package with one activity is installed, the same intent launches that activity
		// with the app key, a non-empty token and the new, cleared task flags.
		shadowOf(app.getPackageManager()).installPackage(mail);
		launcher = AppRun.start(viaToken);
		AppRun.waitFor("the sub token", launcher::isFinishing);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.example.mail.MainActivity", started.getComponent().getClassName());
		assertEquals("mail", started.getStringExtra("appKey"));
		assertEquals("in a new, cleared task", NEW_CLEAR, started.getFlags() & NEW_CLEAR);
		assertTrue(started.getStringExtra("token").length() > 0);
	}

	@Test
	public void welcomeCallbackRunsOncePerCacheCode() throws Exception {
		loadList("zhangsan", "zs123456");
		// The welcome callback is delayed, so 1.5 s of main-looper time is run to let it come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		AppRun.waitFor("the welcome callback", () -> StandIns.me().callbacks().size() == 1);
		assertEquals("/MeOpen/callback/welcome", lastCallback().get("path"));
		assertEquals("13800000001", lastCallback().get("userPhone"));
		// The flag for the app's version is stored after the call; its presence is what makes
		// later runs skip the welcome action.
		AppRun.waitFor("the welcome flag", () -> asm.hasAppWelcomeFlag("notice", "v1"));

		// run again by hand it is skipped: no call, no answer
		asm.proformAction(asm.getAppSessionByAppKey("notice").getWelcomeAction(), listener);
		asm.proformAction(asm.getAppSessionByAppKey("query").getAppAction(), listener);
		// A single success in told and a last path belonging to the query app show that the
		// repeated welcome action stayed silent.
		AppRun.waitFor("the next callback", () -> !told.isEmpty());
		assertEquals(List.of("success"), told);
		assertEquals("/MeOpen/callback/query", lastCallback().get("path"));
	}

	@Test
	public void inputCallbackSendsTheKeywordTypedOnTheAppScreen() throws Exception {
		loadList("zhangsan", "zs123456");
		// The chat screen for an app key sends the typed text as problemkey in an input callback,
		// along with the app key and account.
		Activity screen = AppRun.start(new Intent(app, ActivityServiceIM.class).putExtra("appKey", "query"));
		((EditText) screen.findViewById(R.id.service_im_input)).setText("WZD202403002");
		screen.findViewById(R.id.service_im_send).performClick();
		AppRun.waitFor("the input callback", () -> StandIns.me().callbacks().stream().anyMatch(c -> c.containsKey("problemkey")));
		assertEquals("WZD202403002", lastCallback().get("problemkey"));
		assertEquals("query", lastCallback().get("appKey"));
		assertEquals("zhangsan", lastCallback().get("account"));
	}

	@Test
	public void callbacksAddTheLocationOrFail() throws Exception {
		loadList("zhangsan", "zs123456");
		AppAction located = asm.getAppSessionByAppKey("query").getAppAction();
		// With hasLocation the action looks for a location first. Without permission or a fix, the
		// listener hears locating and then no location.
		located.addActionParam("hasLocation", "true");
		asm.proformAction(located, listener);
		AppRun.waitFor("the location", () -> told.size() == 2);
		assertEquals(List.of("locating", "no location"), told);

		// Permission, an enabled GPS provider and a last-known fix stamped now let the second run
		// succeed, adding latitude and longitude to the request.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(28.19);
		here.setLongitude(112.97);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Cleared so the two reports of this run are counted on their own.
		told.clear();
		asm.proformAction(located, listener);
		AppRun.waitFor("the located callback", () -> told.size() == 2);
		assertEquals(List.of("locating", "success"), told);
		assertEquals("28.19", lastCallback().get("latitude"));
		assertEquals("112.97", lastCallback().get("longitude"));

		// an action with no url, or one the server does not answer, fails
		told.clear();
		// A callbackurl action with no url and one whose url the server does not answer both
		// report fail.
		AppAction blank = new AppAction();
		blank.setActionType(AppAction.ActionType_callbackurl);
		asm.proformAction(blank, listener);
		AppAction unanswered = AppAction.createAppActionFromJson(new org.json.JSONObject(
				"{\"actionType\":\"callbackurl\",\"actionParam\":[{\"key\":\"url\",\"value\":\"http://10.19.102.7:38096/MeOpen/nosuch\"}]}"), "query");
		asm.proformAction(unanswered, listener);
		AppRun.waitFor("the failures", () -> told.size() == 2);
		assertEquals(List.of("fail", "fail"), told);
	}

	@Test
	public void actionLinksInMessagesRunTheirActionOnTap() throws Exception {
		loadList("zhangsan", "zs123456");
		// The content holds an action element inside HTML; the notice app's chat screen renders
		// its text as a tappable MeActionSpan.
		asm.onAppServiceMessageReceive(DateUtil.getDateString(DateUtil.NOW_TIME), "{\"appKey\":\"notice\",\"msgId\":\"n9\",\"title\":\"月度报表\","
				+ "\"content\":\"<p>本月报表已生成，<action actiontype=\\\"newweb\\\" url=\\\"http://10.19.102.7:38096/MeOpen/web/report\\\" hasAppKey=\\\"true\\\">查看报表</action></p>\"}");
		Activity screen = AppRun.start(new Intent(app, ActivityServiceIM.class).putExtra("appKey", "notice"));
		ListView list = screen.findViewById(R.id.service_im_list);
		// Builds the first row straight from the adapter, without laying out the list.
		TextView item = (TextView) list.getAdapter().getView(0, null, list);
		Spanned text = (Spanned) item.getText();
		MeActionSpan[] links = text.getSpans(0, text.length(), MeActionSpan.class);
		assertEquals(1, links.length);
		assertEquals("查看报表", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		// Tapping the span runs its newweb action: the browser opens the element's url with the
		// app key appended, and no second activity starts.
		links[0].onClick(item);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityBrowser.class.getName(), web.getComponent().getClassName());
		assertEquals("http://10.19.102.7:38096/MeOpen/web/report?appKey=notice", web.getDataString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
