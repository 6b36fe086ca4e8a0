/*
 * Robolectric tests that log in, load the light-app list, perform the "notice" app's action and
 * then drive the ActivityBrowser it starts. They cover the signed page URL, the title, the
 * progress bar, back navigation, and the page-facing bridge: previewImage, openEnterpriseBook and
 * an unknown method. openTheNoticePage fills the shared me, browser and web fields before each
 * test, starting from an emptied cache, and close() shuts the app after it. Each bridge answer is
 * seen as the last URL loaded into the web view, a javascript: call of meJsCallback with the
 * callback id, an error or null, and the data or null.
 */
package com.dalritra.android.me.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.app.AppSessionManager;
import com.dalritra.android.me.core.R;
import com.dalritra.android.me.ui.ActivityAddrbookSeletor;
import com.dalritra.android.util.CacheUtil;
import com.example.hunanwounicom.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the in-app browser a newweb action opens, and the native methods its pages call. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBrowserTest {

	/**
	 * The running application; close() shuts it after every test, so each test gets a fresh one.
	 */
	private UltraMeApplication me;
	private ActivityBrowser browser;
	/**
	 * The browser's web view; its Robolectric shadow records loaded URLs, history and registered
	 * JavaScript interfaces, and the tests read all of these.
	 */
	private MeWebView web;

	@Before
	public void openTheNoticePage() throws Exception {
		// Cleared before launch so that no cached data from an earlier test reaches this one.
		CacheUtil.removeAllCache();
		AppRun.launch();
		me = AppRun.me();
		Application app = RuntimeEnvironment.getApplication();
		AppRun.releaseEarlierPlatforms();
		AppRun.caLogin("zhangsan", "zs123456");
		AppSessionManager asm = me.getAppSessionManager();
		asm.loadAppServiceListFromNet();
		// The lookup by app key on the next line reads this list, so the load must have finished
		// first.
		AppRun.waitFor("the light-app list", () -> asm.getState() == AppSessionManager.STATE_APP_LOAD_SUCCESS);
		asm.proformAction(asm.getAppSessionByAppKey("notice").getAppAction(), null);
		// Robolectric records the intent started by the action instead of launching it, so the
		// test takes that intent and starts the activity itself.
		browser = (ActivityBrowser) AppRun.start(shadowOf(app).getNextStartedActivity());
		web = browser.findViewById(R.id.browser_web);
	}

	@After
	public void close() {
		me.closeApp();
	}

	/**
	 * A plain check of the last URL could match an earlier answer, so this waits until the URL
	 * contains this call's quoted id. String.valueOf turns a not-yet-loaded null into "null", so
	 * the check does not throw before the first load.
	 */
	private void waitForAnswer(String callbackId) {
		AppRun.waitFor("the page's answer", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("\"" + callbackId + "\""));
	}

	@Test
	public void pageLoadsSignedWithTheAppTokenUnderItsTitle() {
		ShadowWebView page = shadowOf(web);
		AppRun.waitFor("the signed page", () -> page.getLastLoadedUrl() != null);
		// The token must be the first query parameter and be made of word characters; userPhone
		// may come anywhere after it.
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches("http://10\\.19\\.102\\.7:38096/MeOpen/web/notice/list\\?token=\\w+&.*userPhone=13800000001.*"));
		assertEquals("公告通知", ((TextView) browser.findViewById(R.id.titleBar_title)).getText().toString());

		ProgressBar bar = browser.findViewById(R.id.progress_horizontal);
		// Robolectric's web view renders nothing and sends no page events, so the test calls the
		// client callbacks itself to drive the progress bar.
		page.getWebViewClient().onPageStarted(web, page.getLastLoadedUrl(), null);
		page.getWebChromeClient().onProgressChanged(web, 60);
		assertEquals(60, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		assertEquals(View.GONE, bar.getVisibility());
		// The centre spinner must be hidden by the finished page as well as the horizontal bar.
		assertEquals(View.GONE, browser.findViewById(android.R.id.progress).getVisibility());

		// back steps through the pages visited, then closes the browser
		page.pushEntryToHistory(page.getLastLoadedUrl());
		// With a list page and a detail page in history, the first back press must call goBack
		// rather than finish.
		page.pushEntryToHistory("http://10.19.102.7:38096/MeOpen/web/notice/detail");
		browser.findViewById(R.id.titleBar_back).performClick();
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(browser.isFinishing());
		// After going back only one page is left, so this second press closes the browser.
		browser.findViewById(R.id.titleBar_back).performClick();
		assertTrue(browser.isFinishing());

		// a browser opened without a page closes on the back key
		Activity blank = AppRun.start(new Intent(browser, ActivityBrowser.class));
		// A real key press sends a down and then an up event; both are dispatched so the activity
		// sees a whole press.
		blank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		blank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(blank.isFinishing());
	}

	@Test
	public void previewImageOpensTheViewerOnTheCurrentImage() {
		// The same object the page reaches under the registered interface name, so calling exec
		// here stands for a call from the page.
		JsMethodManager bridge = (JsMethodManager) shadowOf(web).getJavascriptInterface(JsMethodManager.JS_INTERFACE_NAME);
		String shown = "http://203.0.113.72:8088/circle/upload/notice/5001.jpg";
		String missing = "http://203.0.113.72:8088/circle/upload/notice/none.jpg";
		// current names the second URL, so the viewer should open on index 1: the assertion on
		// getCurrentItem below expects exactly that.
		bridge.exec("previewImage", "cb1", "{\"current\":\"" + missing + "\",\"urls\":[\"" + shown + "\",\"" + missing + "\"]}");
		waitForAnswer("cb1");
		// Null error and null data: the call succeeded and returns nothing.
		assertEquals("javascript:window.meJsCallback&&meJsCallback(\"cb1\",null,null)", shadowOf(web).getLastLoadedUrl());

		Activity skim = AppRun.next(browser);
		assertTrue(skim instanceof SkimActivity);
		ExtendedViewPager pager = skim.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The images load in the background, so the test polls until both pager children have a
		// drawable.
		AppRun.waitFor("both images", () -> pager.getChildCount() == 2
				&& ((TouchImageView) pager.getChildAt(0)).getDrawable() != null && ((TouchImageView) pager.getChildAt(1)).getDrawable() != null);
		// the image the server has, and the fail picture for the one it has not
		Set<Integer> widths = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			widths.add(((BitmapDrawable) ((TouchImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth());
		}
		// A set is compared so the check does not depend on which child holds which image: 320 is
		// the width of the served image, the other width is that of the fail picture resource.
		assertEquals(Set.of(320, BitmapFactory.decodeResource(skim.getResources(), R.drawable.picture_fail).getWidth()), widths);
		assertEquals(View.GONE, skim.findViewById(R.id.empty_view).getVisibility());

		// a viewer whose only image fails hides its spinner as well
		bridge.exec("previewImage", "cb5", "{\"current\":\"" + missing + "\",\"urls\":[\"" + missing + "\"]}");
		// The answer for cb5 must arrive before the next started activity is taken, or the earlier
		// viewer could be read.
		waitForAnswer("cb5");
		Activity failed = AppRun.next(browser);
		ExtendedViewPager one = failed.findViewById(R.id.view_pager);
		AppRun.waitFor("the fail picture", () -> one.getChildCount() == 1 && ((TouchImageView) one.getChildAt(0)).getDrawable() != null);
		assertEquals(View.GONE, failed.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void enterpriseBookSelectionGoesBackToThePageAsJson() {
		JsMethodManager bridge = (JsMethodManager) shadowOf(web).getJavascriptInterface(JsMethodManager.JS_INTERFACE_NAME);
		// Three numbers with one excluded, so the selector should list two entries.
		bridge.exec("openEnterpriseBook", "cb2", "{\"phoneNumbers\":[\"13800000002\",\"13800000003\",\"13800000004\"],\"excludeNumbers\":[\"13800000003\"]}");
		// exec answers on its own schedule, so the test waits until the browser has asked for a
		// result.
		AppRun.waitFor("the selector", () -> shadowOf(browser).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(ActivityAddrbookSeletor.class.getName(), asked.intent.getComponent().getClassName());

		Activity selector = AppRun.start(asked.intent);
		ListView list = selector.findViewById(R.id.addrbook_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 of the two remaining entries is the third requested number, because the
		// excluded one was dropped; the page answer below carries only that number.
		list.setItemChecked(1, true);
		selector.findViewById(R.id.addrbook_ok).performClick();
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());

		// Robolectric does not return results by itself, so the selector's code and intent are
		// handed to the browser here.
		shadowOf(browser).receiveResult(asked.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		waitForAnswer("cb2");
		assertEquals("javascript:window.meJsCallback&&meJsCallback(\"cb2\",null,[{\"mobilePhone\":\"13800000004\"}])", shadowOf(web).getLastLoadedUrl());

		// a selector closed without choosing tells the page it was cancelled; an unknown method is reported
		bridge.exec("openEnterpriseBook", "cb3", null);
		AppRun.waitFor("the selector", () -> shadowOf(browser).peekNextStartedActivityForResult() != null);
		asked = shadowOf(browser).getNextStartedActivityForResult();
		shadowOf(browser).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		waitForAnswer("cb3");
		assertEquals("javascript:window.meJsCallback&&meJsCallback(\"cb3\",\"cancel\",null)", shadowOf(web).getLastLoadedUrl());
		// A method name the bridge does not know gets an error text naming it and no data.
		bridge.exec("scanCode", "cb4", "{}");
		waitForAnswer("cb4");
		assertEquals("javascript:window.meJsCallback&&meJsCallback(\"cb4\",\"no such method: scanCode\",null)", shadowOf(web).getLastLoadedUrl());
	}
}
