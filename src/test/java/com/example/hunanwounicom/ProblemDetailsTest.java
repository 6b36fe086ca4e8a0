/*
 * Drives the app under Robolectric from login through a work-bench list into one problem's details
 * screen, and checks what that screen shows and where its buttons lead. Each test goes through
 * open, which logs in, taps a home tile, optionally clicks a sub-tab, taps the problem by its
 * title and waits in loaded for the screen's requests to settle. Clicks that leave the screen are
 * followed by AppRun.next to get the activity they started. The text helper is imported from
 * WorkBenchTest, so both classes read a TextView the same way.
 */
package com.example.hunanwounicom;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.hunanwounicom.activity.ConversationActivity;
import com.example.hunanwounicom.activity.LiuZhuanNoteActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.example.hunanwounicom.WorkBenchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2, a problem's details: header, classification, status, time left, evaluation, flow log, call and discussion. */
@RunWith(RobolectricTestRunner.class)
public class ProblemDetailsTest {

	@Test
	public void detailsShowTheProblemItsLogAndOpenItsDiscussion() {
		// R.id.db is the home tile, and tab 0 means no sub-tab is clicked, so the bench stays on
		// the list it opens with for this type-2 user.
		Activity details = open("lisi", "ls123456", R.id.db, 0, "岳麓区基站信号弱");
		assertEquals(Arrays.asList("岳麓区基站信号弱", "WZD202403001", "张三", "13800000001", "zhangsan@example.com", "长沙",
				"网络支撑组", "李四", "待处理"), texts(details, R.id.tv_title, R.id.tv_work_num, R.id.tv_name, R.id.tv_phone,
				R.id.tv_email, R.id.tv_city, R.id.tv_scence, R.id.tv_deal_with_people, R.id.tv_type));
		// The creation time is shown relative to now. The remaining time below is checked only by
		// its prefix because its minutes depend on when the test runs.
		assertEquals("1小时30分钟前", text(details, R.id.tv_time));
		assertTrue(text(details, R.id.tv_time_end).startsWith("剩余22小时"));
		// A problem still inside its limit shows the remainder in orange1. The overdue problem in
		// the next test shows red instead.
		assertEquals(color(details, R.color.orange1), ((TextView) details.findViewById(R.id.tv_time_end)).getCurrentTextColor());
		// pj holds the evaluation block, which stays gone while the problem is open.
		assertEquals(View.GONE, details.findViewById(R.id.pj).getVisibility());
		// The screen shows the log's first row itself; with a single entry the second row,
		// ll_flow2, stays gone.
		assertEquals(Arrays.asList("张三", "发布", "发布问题"), texts(details, R.id.tv_flow_name, R.id.reson, R.id.tv_flow_content));
		assertEquals(View.GONE, details.findViewById(R.id.ll_flow2).getVisibility());

		// Tapping iv_problem expands the description block. For this problem rl_ll stays gone even
		// when it is expanded.
		details.findViewById(R.id.iv_problem).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_problem_describe).getVisibility());
		assertEquals(Arrays.asList("问题系统：长沙", "紧急程度：一般问题"), texts(details, R.id.tv_problem_system, R.id.tv_emergency));
		assertEquals(View.GONE, details.findViewById(R.id.rl_ll).getVisibility());

		// The discussion is opened as a conversation whose URI carries the problem's discussion id
		// as targetId and "discussion" as its second path segment.
		details.findViewById(R.id.fl_message_prompt).performClick();
		Activity chat = AppRun.next(details);
		assertTrue(chat instanceof ConversationActivity);
		assertEquals("a3f1c2d4-1001", chat.getIntent().getData().getQueryParameter("targetId"));
		assertEquals("discussion", chat.getIntent().getData().getPathSegments().get(1));
	}

	@Test
	public void aWaitingProblemShowsItsTimeOverdueClassificationAndWholeLog() {
		Activity details = open("zhangsan", "zs123456", R.id.db, 0, "集团客户账单金额异常");
		assertEquals("待关闭", text(details, R.id.tv_type));
		// Past its limit the same view begins with 超过 and turns red, instead of showing the time
		// left.
		assertTrue(text(details, R.id.tv_time_end).startsWith("超过"));
		assertEquals(color(details, R.color.red), ((TextView) details.findViewById(R.id.tv_time_end)).getCurrentTextColor());
		assertEquals(Arrays.asList("紧急程度：绿色通道", "现象类别：计费类", "原因类别：程序BUG"),
				texts(details, R.id.tv_emergency, R.id.tv_classes, R.id.tv_reason));
		// The two log rows on the screen appear in the same order as in the full log, where the
		// publishing entry comes later.
		assertEquals(Arrays.asList("王五", "待确认", "李四", "转派"), texts(details, R.id.tv_flow_name, R.id.reson, R.id.tv_flow_name1, R.id.reson1));

		// lookmore opens the whole log on its own screen, which fills its list asynchronously,
		// hence the wait for five rows.
		details.findViewById(R.id.lookmore).performClick();
		Activity log = AppRun.next(details);
		assertTrue(log instanceof LiuZhuanNoteActivity);
		ListView list = ((PullToRefreshListView) log.findViewById(R.id.pl_refresh)).getRefreshableView();
		AppRun.waitFor("the whole log", () -> AppRun.rows(list).size() == 5);
		// The row text is name, action, two whitespace-free tokens of any value, and then the
		// note.
		assertTrue(AppRun.rows(list).get(1).matches("王五 待确认 \\S+ \\S+ 已修复账单计算错误，请确认"));
		assertTrue(AppRun.rows(list).get(3).startsWith("张三 发布 "));
	}

	@Test
	public void aClosedProblemShowsItsEvaluationAndNoDiscussionEntry() {
		// The closed problem is reached through the second sub-tab (rl_selector2) of the wfbd
		// tile.
		Activity details = open("lisi", "ls123456", R.id.wfbd, R.id.rl_selector2, "客服工单系统无法登录");
		assertEquals(View.VISIBLE, details.findViewById(R.id.pj).getVisibility());
		assertEquals("已关闭", text(details, R.id.tv_type));
		// INVISIBLE rather than GONE means the time-left view keeps its space in the layout.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.tv_time_end).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.fl_message_prompt).getVisibility());
		RatingBar stars = details.findViewById(R.id.rating12);
		// Both the star count and the rating read 4.
		assertEquals(4, stars.getNumStars());
		assertEquals(4f, stars.getRating(), 0f);
		assertEquals("评价描述：处理及时，问题已解决", text(details, R.id.ms));
	}

	@Test
	public void callingTheCreatorAsksPermissionThenConfirmsAndDials() {
		Activity details = open("lisi", "ls123456", R.id.db, 0, "岳麓区基站信号弱");
		details.findViewById(R.id.tv_phone).performClick();
		// Without CALL_PHONE the first tap only requests the permission and opens no dialog.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Once the permission is granted, the same tap opens the confirmation dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		details.findViewById(R.id.tv_phone).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("是否呼叫13800000001?", dialog.getMessage().toString());
		// In this dialog dialling is bound to BUTTON_NEGATIVE, so that is the button pressed.
		LoginRulesTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The call intent is read from Robolectric's record of started activities, so nothing is
		// dialled.
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	/**
	 * The expanded state belongs to one screen: a fresh details screen for the same problem starts
	 * collapsed.
	 */
	@Test
	public void theDescriptionTogglesAndEachScreenStartsCollapsed() {
		Activity bench = WorkBenchTest.open(AppRun.login("lisi", "ls123456"), R.id.db);
		Activity details = loaded(WorkBenchTest.tap(bench, "岳麓区基站信号弱"));
		View describe = details.findViewById(R.id.ll_problem_describe);
		details.findViewById(R.id.iv_problem).performClick();
		assertEquals(View.VISIBLE, describe.getVisibility());
		details.findViewById(R.id.iv_problem).performClick();
		assertEquals(View.GONE, describe.getVisibility());
		// The block is left expanded on purpose, so the check on the new screen shows the state is
		// not carried over.
		details.findViewById(R.id.iv_problem).performClick();

		// back waits for the bench's reload, so the second tap finds the problem in the fresh
		// list.
		back(details, bench);
		Activity again = WorkBenchTest.tap(bench, "岳麓区基站信号弱");
		loaded(again);
		assertEquals(View.GONE, again.findViewById(R.id.ll_problem_describe).getVisibility());
		again.findViewById(R.id.iv_problem).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_problem_describe).getVisibility());
	}

	/** Logs in, opens a work-bench list (and sub-tab) from the home page and a problem in it; waits for its details. */
	static Activity open(String user, String password, int tile, int tab, String title) {
		Activity bench = WorkBenchTest.open(AppRun.login(user, password), tile);
		// 0 means "no sub-tab", because Android never gives a resource a zero id.
		if (tab != 0) {
			bench.findViewById(tab).performClick();
			// The sub-tab click starts a new request, so the list is awaited again before tapping
			// by title.
			WorkBenchTest.loaded(bench);
		}
		return loaded(WorkBenchTest.tap(bench, title));
	}

	/** Waits for all the details' answers. */
	static Activity loaded(Activity details) {
		AppRun.settle();
		return details;
	}

	/** Leaves the details by their back button for the work bench, which reloads. */
	static void back(Activity details, Activity bench) {
		details.findViewById(R.id.ll_back).performClick();
		// finishTo completes the details' finish and returns to the bench; loaded then waits for
		// the reload that the return starts.
		AppRun.finishTo(details, bench);
		WorkBenchTest.loaded(bench);
	}

	/**
	 * Reads each id's text in the given order, so one assertEquals compares many fields and shows
	 * all of them on failure.
	 */
	static java.util.List<String> texts(Activity activity, int... ids) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int id : ids) {
			out.add(text(activity, id));
		}
		return out;
	}

	/**
	 * Resolves a colour resource to its ARGB int, so it can be compared with getCurrentTextColor.
	 */
	private static int color(Activity activity, int color) {
		return activity.getResources().getColor(color);
	}
}
