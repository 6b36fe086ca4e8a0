package com.example.hunanwounicom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.example.hunanwounicom.activity.HomeActivity;
import com.example.hunanwounicom.activity.WorkBenchActivity;
import com.example.hunanwounicom.config.Constant;
import com.example.hunanwounicom.fragment.MainFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the home jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeRulesTest {

	@Before
	@After
	public void noNotices() {
		HomeJobsTest.noNotices();
	}

	@Test
	public void onlyThePendingCodesOpenTheWorkBench() {
		Activity home = withPendingCode("wozhidao_message_problemId_targetStaff", null);
		Intent bench = shadowOf(home).getNextStartedActivity();
		assertEquals(WorkBenchActivity.class.getName(), bench.getComponent().getClassName());
		assertEquals("db", bench.getStringExtra("what"));
		home = withPendingCode("wozhidao_pending_problemId_targetStaff", home);
		assertEquals("db", shadowOf(home).getNextStartedActivity().getStringExtra("what"));
		home = withPendingCode("wozhidao_other_problemId_1001", home);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Logs in with this pending code, or opens another home screen with it once logged in. */
	private static Activity withPendingCode(String code, Activity loggedIn) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user_information", Context.MODE_PRIVATE).edit().putString("pending_code", code).commit();
		return loggedIn == null ? AppRun.login("zhangsan", "zs123456") : AppRun.start(new Intent(app, HomeActivity.class));
	}

	@Test
	public void aSecondHomeInOneProcessKeepsTheSpecialtiesOnceAndItsTickerRuns() {
		BaseApplication.titles_sys.clear();
		AppRun.login("zhangsan", "zs123456");
		AppRun.waitFor("the specialties", () -> BaseApplication.titles_sys.size() == 4);
		// logged out and in again: the notices of the first home are still in memory
		Activity home = AppRun.login("lisi", "ls123456");
		AppRun.settle(); // the second home's answers, its specialties among them
		assertEquals(Arrays.asList("无线网络", "传输网络", "计费系统", "客服系统"), BaseApplication.titles_sys);
		TextSwitcher ticker = home.findViewById(R.id.main_ts);
		AppRun.waitFor("a notice", () -> ((TextView) ticker.getCurrentView()).length() > 0);
	}

	@Test
	public void theDashboardToastsAnEmptyOrFailedLatestListAndItsBannerGoesRound() throws IOException {
		Activity home = AppRun.login("zhangsan", "zs123456");
		ListView latest = home.findViewById(R.id.lvfs);
		AppRun.waitFor("the latest problems", () -> latest.getCount() == 4);
		AppRun.settle(); // no answer of the login left to come from the other server
		// re-selecting the home tab reloads the latest list
		answering(200, "{\"code\":200,\"data\":[]}", () -> {
			home.findViewById(R.id.ll_1).performClick();
			AppRun.waitFor("the empty list's toast", () -> "暂无最新列表数据".equals(ShadowToast.getTextOfLatestToast()));
		});
		answering(500, "down", () -> {
			home.findViewById(R.id.ll_1).performClick();
			AppRun.waitFor("the failure's toast", () -> "获取最新列表失败".equals(ShadowToast.getTextOfLatestToast()));
		});

		ViewPager banner = home.findViewById(R.id.vpm);
		for (int page : new int[]{1, 2, 0}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainFragment.time));
			assertEquals(page, banner.getCurrentItem());
		}
	}

	/** Answers every call with this status and body in place of the stand-in server while the step runs. */
	static void answering(int status, String body, Runnable step) throws IOException {
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		other.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", port);
			other.stop(0);
		}
	}

	@Test
	public void specialtyPagesLoadTheNextPageAndKeepTheirRowsOnceWhenShownAgain() throws IOException {
		Activity home = AppRun.login("zhangsan", "zs123456");
		// twelve problems in one specialty, asked from another device while the screen runs
		AtomicInteger asked = new AtomicInteger();
		new Thread(() -> {
			for (int i = 1; i <= 12; i++) {
				ask("传输网络故障" + i, "传输网络");
				asked.incrementAndGet();
			}
		}).start();
		AppRun.waitFor("the questions", () -> asked.get() == 12);
		home.findViewById(R.id.xx).performClick();
		Activity all = AppRun.next(home);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) all.findViewById(R.id.indicator)).getChildAt(0);
		AppRun.waitFor("the specialties", () -> tabs.getChildCount() == 4);
		ViewPager pages = all.findViewById(R.id.vp_more);
		tabs.getChildAt(1).performClick();
		ListView transport = HomeJobsTest.page(pages, 1);
		AppRun.waitFor("the first page", () -> HomeJobsTest.titles(transport).size() == 10);

		AtomicInteger told = new AtomicInteger();
		transport.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told.incrementAndGet();
			}
		});
		pullUp((PullToRefreshListView) transport.getParent().getParent());
		// the list's own adapter tells it of the rows (the loading header and footer besides them)
		AppRun.waitFor("the next page", () -> transport.getCount() == 12 + 2);
		assertEquals(12, HomeJobsTest.titles(transport).size());
		assertEquals(1, told.get());

		// away to the last specialty (the pager lets this page go) and back: the page loads afresh
		tabs.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle(all);
		tabs.getChildAt(1).performClick();
		ListView again = HomeJobsTest.page(pages, 1);
		AppRun.waitFor("the first page again", () -> HomeJobsTest.titles(again).size() == 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppRun.settle();
		List<String> rows = HomeJobsTest.titles(again);
		assertEquals(10, new HashSet<>(rows).size());
		assertEquals(10, rows.size());
	}

	/**
	 * Lets a second pass and draws the screen twice: a pager scrolls when drawn, and ends its scroll (letting far pages
	 * go) when drawn again.
	 */
	private static void settle(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			root.draw(canvas);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Another user's device asks a question in this specialty. */
	private static void ask(String title, String sysLevel1) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:56788/infoSysIM/problem.do?method=createTalkByProblem"
				+ "&source=android&token=" + BaseApplication.userToken).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("title=" + URLEncoder.encode(title, "UTF-8") + "&sysLevel1=" + URLEncoder.encode(sysLevel1, "UTF-8"))
						.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"code\":200"));
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Drags the list up from its end, as a finger does to load more, and lets the refresh start. */
	private static void pullUp(PullToRefreshListView refresh) {
		ListView list = refresh.getRefreshableView();
		// the last row (the loading footer after it cannot be selected)
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = refresh.getWidth() / 2f;
		float from = refresh.getHeight() * 0.8f;
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from - i * from / 10, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void searchNeedsAWordTellsOfNoResultsAndRemembersWords() {
		// no words remembered yet (the preferences the words are kept in outlive a test in the sandbox)
		Constant.setHistoryForSearch("");
		Activity home = AppRun.login("zhangsan", "zs123456");
		home.findViewById(R.id.search_btn).performClick();
		Activity search = AppRun.next(home);
		EditText word = search.findViewById(R.id.et_search);
		ListView results = search.findViewById(R.id.lv_result);
		ViewGroup history = search.findViewById(R.id.wtv_history);
		assertEquals(View.GONE, search.findViewById(R.id.ll_history).getVisibility());
		word.setText("  ");
		search.findViewById(R.id.tv_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.ll_history).getVisibility());

		word.setText("光缆");
		search.findViewById(R.id.tv_search).performClick();
		AppRun.waitFor("no results", () -> "没有找到相关问题".equals(ShadowToast.getTextOfLatestToast()));
		word.setText("基站");
		search.findViewById(R.id.tv_search).performClick();
		AppRun.waitFor("the results", () -> results.getCount() == 1);
		// the latest word first; a tap on a remembered word searches it again
		assertEquals(Arrays.asList("基站", "光缆"), AppRun.texts(history));
		history.getChildAt(1).performClick();
		assertEquals("光缆", word.getText().toString());
		AppRun.waitFor("no results again", () -> results.getCount() == 0);
		assertEquals(Arrays.asList("光缆", "基站"), AppRun.texts(history));
	}

	@Test
	public void unreadOver99ShowsAs99Plus() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		for (int i = 0; i < 100; i++) {
			RongIM.getInstance().receive(new Message(Conversation.ConversationType.GROUP, "3001", "lisi", TextMessage.obtain("消息" + i)));
		}
		TextView point = home.findViewById(R.id.seal_num);
		AppRun.waitFor("the count", () -> "99+".equals(point.getText().toString()));
		assertEquals(View.VISIBLE, point.getVisibility());
	}

	@Test
	public void settingsHideAnEmptyEmail() {
		Activity home = AppRun.login("zhaoliu", "zl123456");
		home.findViewById(R.id.ll_4).performClick();
		View settings = HomeJobsTest.shownFragment(home).getView();
		assertEquals(View.GONE, settings.findViewById(R.id.tv_email).getVisibility());
		assertEquals("13800000004", ((TextView) settings.findViewById(R.id.tv_phone)).getText().toString());
	}
}
