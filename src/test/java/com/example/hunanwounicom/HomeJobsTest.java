package com.example.hunanwounicom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.example.hunanwounicom.activity.AllWorkOrderListActivity;
import com.example.hunanwounicom.activity.GongGaoActivity;
import com.example.hunanwounicom.activity.NoticeDetailActivity;
import com.example.hunanwounicom.activity.ProblemDetailsActivity;
import com.example.hunanwounicom.activity.SearchActivity;
import com.example.hunanwounicom.activity.WorkBenchActivity;
import com.example.hunanwounicom.bean.NewProBean;
import com.example.hunanwounicom.fragment.AskQuestionFragment;
import com.example.hunanwounicom.fragment.ExitFragment;
import com.example.hunanwounicom.fragment.GroupAndDiscussListFragment;
import com.example.hunanwounicom.fragment.MainFragment;
import com.example.hunanwounicom.view.DragPointView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home jobs, each from the app's start and a real login: shell, dashboard, work orders, search and notices, unread badge, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest {

	@Before
	public void freshProcess() {
		// no notices and no info providers' answers yet, as a new process starts (statics outlive a test in the sandbox)
		noNotices();
		BaseApplication.userName1 = null;
		BaseApplication.groupName = null;
	}

	@After
	public void noNoticesLeft() {
		noNotices();
	}

	/**
	 * Runs what the notice tickers have posted, then empties the notices: the tickers of earlier tests' home screens
	 * are never stopped and show nothing while there are none.
	 */
	static void noNotices() {
		shadowOf(Looper.getMainLooper()).idle();
		BaseApplication.list_vp = new ArrayList<>();
	}

	@Test
	public void homeShellSwitchesTabsAndOpensSearchAndNotices() {
		FragmentActivity home = (FragmentActivity) AppRun.login("zhangsan", "zs123456");
		assertEquals(MainFragment.class, shown(home));
		home.findViewById(R.id.ll_2).performClick();
		assertEquals(ConversationListFragment.class, shown(home));
		assertEquals("消息列表", text(home, R.id.tv_title));
		home.findViewById(R.id.ll_3).performClick();
		assertEquals(AskQuestionFragment.class, shown(home));
		assertEquals("提问", text(home, R.id.tv_title));
		home.findViewById(R.id.ll_3_).performClick();
		assertEquals(GroupAndDiscussListFragment.class, shown(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_group_title).getVisibility());
		home.findViewById(R.id.ll_4).performClick();
		assertEquals(ExitFragment.class, shown(home));
		assertEquals("个人设置", text(home, R.id.tv_title));
		home.findViewById(R.id.ll_1).performClick();
		assertEquals(MainFragment.class, shown(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home_title).getVisibility());

		home.findViewById(R.id.search_btn).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.gong_gao_btn).performClick();
		assertEquals(GongGaoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(home).isTaskMovedToBack());
	}

	@Test
	public void dashboardShowsBannerNoticesTilesLatestAndHotLists() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		ListView latest = home.findViewById(R.id.lvfs);
		TextView name3 = home.findViewById(R.id.name3);
		TextView team3 = home.findViewById(R.id.team3);
		AppRun.waitFor("the dashboard lists", () -> latest.getAdapter() != null && name3.length() > 0 && team3.length() > 0);
		assertEquals(Arrays.asList("1.赵六", "2.李四", "3.王五"), Arrays.asList(text(home, R.id.name1), text(home, R.id.name2), name3.getText().toString()));
		assertEquals(Arrays.asList("1.客服系统", "2.无线网络", "3.计费系统"), Arrays.asList(text(home, R.id.team1), text(home, R.id.team2), team3.getText().toString()));

		// the banner: one dot per page, and it turns to the next page after three seconds
		assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.ll_container)).getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainFragment.time));
		assertEquals(1, ((ViewPager) home.findViewById(R.id.vpm)).getCurrentItem());

		// the ticker shows the server's latest notices in turn; a tap opens the one shown
		TextSwitcher ticker = home.findViewById(R.id.main_ts);
		AppRun.waitFor("the first notice", () -> ((TextView) ticker.getCurrentView()).getText().toString().startsWith("计费系统今晚"));
		AppRun.waitFor("the next notice", () -> ((TextView) ticker.getCurrentView()).getText().toString().startsWith("沃知道将于本周六"));
		ticker.performClick();
		Activity notice = AppRun.next(home);
		assertEquals(NoticeDetailActivity.class, notice.getClass());
		AppRun.waitFor("the notice", () -> text(notice, R.id.tv_notice_title).equals("系统升级通知"));

		// the tiles
		String[] tiles = {"db", "wcld", "wcyd", "wfbd"};
		int[] ids = {R.id.db, R.id.wcld, R.id.wcyd, R.id.wfbd};
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			Intent bench = shadowOf(home).getNextStartedActivity();
			assertEquals(WorkBenchActivity.class.getName(), bench.getComponent().getClassName());
			assertEquals(tiles[i], bench.getStringExtra("what"));
		}
		for (int id : new int[]{R.id.xx, R.id.rl_more}) {
			home.findViewById(id).performClick();
			assertEquals(AllWorkOrderListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		// the latest problems, newest first; a tap opens one's details
		assertEquals(4, latest.getAdapter().getCount());
		View second = latest.getChildAt(1);
		assertEquals("岳麓区基站信号弱", text(second, R.id.tv_title));
		latest.performItemClick(second, 1, 1);
		assertOpensDetails(shadowOf(home).getNextStartedActivityForResult().intent, "1001");
		assertEquals("a3f1c2d4-1001", BaseApplication.rongTalkId);
	}

	@Test
	public void workOrdersBySpecialtyPageTheirProblemsAndOpenOne() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		home.findViewById(R.id.xx).performClick();
		Activity all = AppRun.next(home);
		TabPageIndicator indicator = all.findViewById(R.id.indicator);
		AppRun.waitFor("the specialties", () -> indicator.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("无线网络", "传输网络", "计费系统", "客服系统"), AppRun.texts(indicator));
		ViewPager pages = all.findViewById(R.id.vp_more);
		AppRun.waitFor("the first specialty's problems", () -> titles(page(pages, 0)).equals(Arrays.asList("岳麓区基站信号弱")));

		((ViewGroup) indicator.getChildAt(0)).getChildAt(3).performClick();
		ListView service = page(pages, 3);
		AppRun.waitFor("客服系统's problems", () -> titles(service).equals(Arrays.asList("营业厅宽带开通失败", "客服工单系统无法登录")));
		service.performItemClick(service.getChildAt(2), 2, 2);
		assertOpensDetails(shadowOf(all).getNextStartedActivityForResult().intent, "1003");
		assertEquals("c91f4a60-1003", BaseApplication.rongTalkId);
	}

	@Test
	public void searchFindsProblemsAndNoticesShowFromTheServer() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		home.findViewById(R.id.search_btn).performClick();
		Activity search = AppRun.next(home);
		((EditText) search.findViewById(R.id.et_search)).setText("账单");
		search.findViewById(R.id.tv_search).performClick();
		ListView results = search.findViewById(R.id.lv_result);
		AppRun.waitFor("the results", () -> results.getCount() == 1);
		assertEquals("集团客户账单金额异常", results.getAdapter().getItem(0));
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertOpensDetails(shadowOf(search).getNextStartedActivityForResult().intent, "1002");

		home.findViewById(R.id.gong_gao_btn).performClick();
		Activity notices = AppRun.next(home);
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.pl_refresh)).getRefreshableView();
		// the list has the pull-to-refresh header before the notices
		AppRun.waitFor("the notices", () -> list.getAdapter().getCount() > 2);
		assertEquals("计费系统今晚22点至24点维护，期间账单查询不可用。", list.getAdapter().getItem(1));
		list.performItemClick(list.getChildAt(4), 4, 4);
		Activity notice = AppRun.next(notices);
		AppRun.waitFor("the notice", () -> text(notice, R.id.tv_notice_content).equals("一般问题处理时限为24小时，绿色通道问题为4小时，请及时处理。"));
		assertEquals("工单处理时限", text(notice, R.id.tv_notice_title));
	}

	@Test
	public void unreadMessagesDriveThePointAndTheBadgeUntilDraggedOut() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		// a launcher that shows badges
		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new android.content.pm.ActivityInfo();
		launcher.activityInfo.packageName = "com.sec.android.app.launcher";
		launcher.activityInfo.name = "com.sec.android.app.launcher.BadgeReceiver";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(badge, launcher);
		home.findViewById(R.id.ll_2).performClick();

		RongIM.getInstance().receive(new Message(Conversation.ConversationType.GROUP, "3001", "lisi", TextMessage.obtain("今晚谁值班？")));
		RongIM.getInstance().receive(new Message(Conversation.ConversationType.PRIVATE, "wangwu", "wangwu", TextMessage.obtain("账单已修复")));
		DragPointView point = home.findViewById(R.id.seal_num);
		AppRun.waitFor("the unread count", () -> point.getVisibility() == View.VISIBLE && point.getText().toString().equals("2"));
		assertEquals(2, lastBadge());
		// the info providers name the group and the user from the server
		ListView conversations = (ListView) shownFragment(home).getView();
		AppRun.waitFor("the names", () -> lines(conversations).equals(Arrays.asList("王五 (1)", "网络支撑交流群 (1)")));

		point.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		point.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + point.getHeight() * 4));
		point.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10 + point.getHeight() * 4));
		AppRun.waitFor("everything read", () -> lines(conversations).equals(Arrays.asList("王五", "网络支撑交流群")));
		assertEquals(View.GONE, point.getVisibility());
		assertEquals(0, lastBadge());
	}

	@Test
	public void settingsShowTheProfileAndScoreAndCallThePhone() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		home.findViewById(R.id.ll_4).performClick();
		View settings = shownFragment(home).getView();
		TextView score = settings.findViewById(R.id.tv_score);
		AppRun.waitFor("the score", () -> score.length() > 0);
		assertEquals("120", score.getText().toString().trim());
		assertEquals(Arrays.asList("张三", "13800000001", "zhangsan@example.com", "湖南联通长沙分公司", "1.0.0"),
				Arrays.asList(text(settings, R.id.tv_name), text(settings, R.id.tv_phone), text(settings, R.id.tv_email),
						text(settings, R.id.tv_city), text(settings, R.id.tv_banben).trim()));

		settings.findViewById(R.id.tv_phone).performClick();
		AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否呼叫13800000001?", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
	}

	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	private static int lastBadge() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
				return sent.get(i).getIntExtra("badge_count", -1);
			}
		}
		throw new AssertionError("no badge sent");
	}

	private static List<String> lines(ListView list) {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			lines.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return lines;
	}

	/** The problem's details are asked for, for the problem the app now holds as current. */
	private static void assertOpensDetails(Intent details, String problemId) {
		assertEquals(ProblemDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(problemId, details.getStringExtra("flag"));
		assertEquals(problemId, BaseApplication.problem_id);
	}

	/** The list of the pager's page at this position (pages lie side by side, one pager's width apart). */
	static ListView page(ViewPager pages, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			if (page.getLeft() == position * pages.getWidth()) {
				return ((PullToRefreshListView) page.findViewById(R.id.pl_refresh)).getRefreshableView();
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** The problem titles a list shows. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof NewProBean.DataBean) {
				titles.add(((NewProBean.DataBean) list.getAdapter().getItem(i)).getTitle());
			}
		}
		return titles;
	}

	private static Class<?> shown(FragmentActivity home) {
		return shownFragment(home).getClass();
	}

	/** The one home tab's fragment that shows. */
	static Fragment shownFragment(Activity home) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = null;
		for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
