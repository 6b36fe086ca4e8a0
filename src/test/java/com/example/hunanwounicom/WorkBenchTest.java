/*
 * Drives the work bench, the list screen opened from a home tile, and checks which category,
 * sub-tab and problems it shows for different users. loaded treats a GONE progress view as the end
 * of a request, titles rebuilds each adapter row to read its title, and highlighted decides which
 * sub-tab is chosen from orange text plus a visible underline. Categories change through the popup
 * under rl_sector and sub-tabs through rl_selector1 and rl_selector2, and each change is followed
 * by loaded so no assertion reads a list mid-load. pull fakes drag gestures to page or reload.
 * ProblemDetailsTest reuses the static helpers.
 */
package com.example.hunanwounicom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hunanwounicom.activity.ProblemDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the work bench: its four categories with their sub-tabs and chooser, paging by pulling, and a tap into a
 * problem's details whose return reloads the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkBenchTest {

	@Test
	public void aCreatorsPendingListOpensDetailsAndReloadsOnReturn() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		Activity bench = open(home, R.id.db);
		// a user without a specialty (type 1) starts on what waits for his confirmation: 待关闭
		assertEquals("待办", text(bench, R.id.tv_select));
		// highlighted returns the chosen sub-tab's label, here the one holding the single problem
		// that awaits this user's confirmation.
		assertEquals(Arrays.asList("待关闭"), highlighted(bench));
		assertEquals(Arrays.asList("集团客户账单金额异常"), titles(bench));

		Activity details = ProblemDetailsTest.loaded(tap(bench, "集团客户账单金额异常"));
		assertEquals("待关闭", text(details, R.id.tv_type));
		details.findViewById(R.id.fl_menu).performClick();
		// rl_5 in the menu popup asks for confirmation. The positive button confirms it, and the
		// status turns to 待处理 once the request is answered.
		AppRun.popup().getContentView().findViewById(R.id.rl_5).performClick();
		LoginRulesTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AppRun.waitFor("the reopened problem", () -> "待处理".equals(text(details, R.id.tv_type)));

		details.findViewById(R.id.ll_back).performClick();
		AppRun.finishTo(details, bench);
		loaded(bench);
		// The reopened problem has left 待关闭, so the reloaded list is empty.
		assertEquals(Collections.emptyList(), titles(bench));
	}

	@Test
	public void eachCategoryAndSubTabLoadsItsList() {
		Activity home = AppRun.login("lisi", "ls123456");
		Activity bench = open(home, R.id.db);
		// a support person (type 2) starts on what waits for him: 待处理
		assertEquals(Arrays.asList("待处理"), highlighted(bench));
		assertEquals(Arrays.asList("岳麓区基站信号弱"), titles(bench));
		assertEquals(Collections.emptyList(), tab(bench, R.id.rl_selector2, "待关闭"));
		assertEquals(Arrays.asList("岳麓区基站信号弱"), tab(bench, R.id.rl_selector1, "待处理"));

		category(bench, R.id.tv_2);
		assertEquals(Arrays.asList("我处理的", "待关闭", "已关闭"), header(bench));
		assertEquals(Collections.emptyList(), titles(bench));

		category(bench, R.id.tv_4);
		assertEquals(Arrays.asList("我发起", "待确认", "已关闭"), header(bench));
		assertEquals(Collections.emptyList(), titles(bench));
		// Under tv_4 the single closed problem is found only on the second sub-tab.
		assertEquals(Arrays.asList("客服工单系统无法登录"), tab(bench, R.id.rl_selector2, "已关闭"));

		// 我参与的 has one list: its sub-tabs do nothing
		category(bench, R.id.tv_3);
		assertEquals(Arrays.asList("集团客户账单金额异常"), titles(bench));
		// This category's sub-tabs start no request, so progress is already gone right after the
		// click, and neither tab is highlighted.
		bench.findViewById(R.id.rl_selector2).performClick();
		assertEquals(View.GONE, bench.findViewById(R.id.progress).getVisibility());
		assertEquals(Collections.emptyList(), highlighted(bench));

		category(bench, R.id.tv_1);
		assertEquals(Arrays.asList("待处理"), highlighted(bench));
		assertEquals(Arrays.asList("岳麓区基站信号弱"), titles(bench));
	}

	/** An answer with an error code still ends the loading and the pull's refresh. */
	@Test
	public void anErrorAnswerEndsTheLoading() throws Exception {
		Activity bench = open(AppRun.login("lisi", "ls123456"), R.id.db);
		// The block runs while requests are answered with HTTP 200 and a body whose code is 500.
		// Both a tab switch and a pull are tried, so each loading path meets the error.
		HomeRulesTest.answering(200, "{\"code\":500}", () -> {
			bench.findViewById(R.id.rl_selector2).performClick();
			loaded(bench);
			pull(bench, true);
		});
		// A pull whose refresh was never ended would still report isRefreshing.
		assertFalse(((PullToRefreshListView) bench.findViewById(R.id.pl_refresh)).isRefreshing());
	}

	@Test
	public void theChoosersPendingListFollowsTheUserType() {
		// The wcld tile opens on 我处理的. Its tv_1 category shows 待关闭 for the type-1 user and 待处理 for
		// the second user.
		Activity bench = open(AppRun.login("zhangsan", "zs123456"), R.id.wcld);
		assertEquals(Arrays.asList("我处理的", "待关闭", "已关闭"), header(bench));
		category(bench, R.id.tv_1);
		assertEquals(Arrays.asList("待关闭"), highlighted(bench));
		assertEquals(Arrays.asList("集团客户账单金额异常"), titles(bench));

		bench = open(AppRun.login("zhaoliu", "zl123456"), R.id.wcld);
		assertEquals(Arrays.asList("客服工单系统无法登录"), tab(bench, R.id.rl_selector2, "已关闭"));
		category(bench, R.id.tv_1);
		assertEquals(Arrays.asList("待处理"), highlighted(bench));
		assertEquals(Arrays.asList("营业厅宽带开通失败"), titles(bench));
	}

	@Test
	public void pullingUpAddsTheNextPageAndPullingDownStartsAgain() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		// Eleven new problems plus the one already present make twelve. The first page holds ten,
		// a pull up adds the last two with the older problem at index 11, a second pull up adds
		// nothing, and a pull down returns to ten.
		AskQuestionTest.ask(home, 11);
		Activity bench = open(home, R.id.wfbd);
		assertEquals(10, titles(bench).size());

		pull(bench, false);
		assertEquals(12, titles(bench).size());
		assertEquals("岳麓区基站信号弱", titles(bench).get(11));
		pull(bench, false);
		assertEquals(12, titles(bench).size());

		pull(bench, true);
		assertEquals(10, titles(bench).size());
	}

	/** Opens the work bench from a home-page tile and waits for its first list. */
	static Activity open(Activity home, int tile) {
		home.findViewById(tile).performClick();
		return loaded(AppRun.next(home));
	}

	/** Opens the problem with this title from the list. */
	static Activity tap(Activity bench, String title) {
		ListView list = list(bench);
		// titles gives an adapter position, and adding the header count turns it into a ListView
		// position. For example, with one header view the first title is clicked at position 1.
		int position = titles(bench).indexOf(title);
		assertTrue(title + " is not in the list", position >= 0);
		list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
		Activity details = AppRun.next(bench);
		assertTrue(details instanceof ProblemDetailsActivity);
		return details;
	}

	static Activity loaded(Activity bench) {
		// A request counts as finished when progress is GONE, on success and on error alike, which
		// anErrorAnswerEndsTheLoading checks.
		AppRun.waitFor("the list", () -> bench.findViewById(R.id.progress).getVisibility() == View.GONE);
		return bench;
	}

	/** The titles of the problems the list shows. */
	static List<String> titles(Activity bench) {
		ListView list = list(bench);
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter before the first answer yields an empty list. getView with no convertView
		// builds every row afresh, so rows off screen are read too, and rows without tv_title are
		// skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView title = adapter.getView(i, null, list).findViewById(R.id.tv_title);
			if (title != null) {
				out.add(title.getText().toString());
			}
		}
		return out;
	}

	private static ListView list(Activity bench) {
		return ((PullToRefreshListView) bench.findViewById(R.id.pl_refresh)).getRefreshableView();
	}

	/**
	 * Clicks a sub-tab, waits for its list, asserts that exactly that tab is highlighted, and
	 * returns its titles.
	 */
	private static List<String> tab(Activity bench, int tab, String name) {
		bench.findViewById(tab).performClick();
		loaded(bench);
		assertEquals(Arrays.asList(name), highlighted(bench));
		return titles(bench);
	}

	private static void category(Activity bench, int item) {
		// item is the id of a row in the category popup that rl_sector opens.
		bench.findViewById(R.id.rl_sector).performClick();
		AppRun.popup().getContentView().findViewById(item).performClick();
		loaded(bench);
	}

	private static List<String> header(Activity bench) {
		// The category label, then the two sub-tab labels, in that order.
		return Arrays.asList(text(bench, R.id.tv_select), text(bench, R.id.tv_selector1), text(bench, R.id.tv_selector2));
	}

	/** The sub-tab shown as chosen: orange text over its underline. */
	private static List<String> highlighted(Activity bench) {
		List<String> out = new ArrayList<>();
		int orange = bench.getResources().getColor(R.color.orange);
		// Each pair is a sub-tab label and its underline view. A label counts only when it is both
		// orange and underlined, so an empty result means no sub-tab is marked.
		int[][] tabs = {{R.id.tv_selector1, R.id.view1}, {R.id.tv_selector2, R.id.view2}};
		for (int[] tab : tabs) {
			TextView name = bench.findViewById(tab[0]);
			if (name.getCurrentTextColor() == orange && bench.findViewById(tab[1]).getVisibility() == View.VISIBLE) {
				out.add(name.getText().toString());
			}
		}
		return out;
	}

	static String text(Activity activity, int id) {
		// The cast is unchecked, so the id must belong to a TextView in this activity.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags the list down (reload at its top) or up (next page at its end) till it asks the server, and waits for the answer. */
	private static void pull(Activity bench, boolean down) {
		View view = bench.findViewById(R.id.pl_refresh);
		View progress = bench.findViewById(R.id.progress);
		// Drags start 20px from the top when pulling down and 20px from the bottom when pulling
		// up. For a 640px view, an up drag starts at 620, moves 30px in each of ten steps and
		// lifts at 320.
		float x = view.getWidth() / 2f, from = down ? 20 : view.getHeight() - 20;
		// Up to five gestures are sent, because a drag may first scroll the list rather than
		// trigger the pull.
		for (int drag = 0; drag < 5; drag++) {
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int i = 1; i <= 10; i++) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (down ? 30 : -30) * i, 0));
			}
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, from + (down ? 300 : -300), 0));
			// A visible progress view means a request has started, so no more drags are needed.
			if (progress.getVisibility() == View.VISIBLE) {
				break;
			}
			// the list scrolled instead: let it settle
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// Waits until progress is gone again, that is, until the answer has arrived.
		loaded(bench);
	}
}
