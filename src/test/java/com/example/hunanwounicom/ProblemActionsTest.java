/*
 * Drives a problem's details menu through Robolectric as different logged-in users, and checks
 * what the screens and the server show after escalating, transferring, confirming, closing,
 * reopening and filing the problem. Most tests follow the same path: open a work-bench tile, tap a
 * problem by its title, wait for its details to load, then act through the menu popup. Shared
 * helpers (menu, transfer, pick, offered, submit, toast) wrap those steps and settle the app, so
 * server answers have arrived before anything is asserted. Whether a user joined a problem's chat
 * discussion is checked directly against the chat client.
 */
package com.example.hunanwounicom;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.example.hunanwounicom.activity.ProblemSendActivity;
import com.example.hunanwounicom.activity.UpdateForBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.RongIMClient;

import static com.example.hunanwounicom.ProblemDetailsTest.loaded;
import static com.example.hunanwounicom.ProblemDetailsTest.texts;
import static com.example.hunanwounicom.WorkBenchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 3, the actions of a problem's menu (escalate, transfer, confirm, close, reopen, update to the knowledge base),
 * each changing the problem on the server, and which menu items each role sees in each status.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemActionsTest {

	/**
	 * A transfer where the team row stays hidden. Changing the type and urgency fetches the
	 * handlers anew, and pick settles so that offered reads the new list. Afterwards the details
	 * show the new classification and flow entry, the handler is in the discussion, and the
	 * problem is gone from the transferring user's list.
	 */
	@Test
	public void aHandlerTransfersAProblemWithANewClassification() {
		Activity bench = WorkBenchTest.open(AppRun.login("lisi", "ls123456"), R.id.db);
		Activity details = loaded(WorkBenchTest.tap(bench, "岳麓区基站信号弱"));
		Activity send = transfer(details);
		assertEquals(Arrays.asList("李四", "1小时30分钟前", "无线网络"), texts(send, R.id.tv_name, R.id.tv_time, R.id.tv_problem_scence));
		assertEquals(View.GONE, send.findViewById(R.id.ll_team_show).getVisibility());
		send.findViewById(R.id.iv_detail).performClick();
		pick(send, R.id.ll_problem_send_type, "系统报错");
		pick(send, R.id.ll_problem_send_emergency, "绿色通道");
		assertEquals(Arrays.asList("王五"), offered(send, R.id.ll_problem_deal_with_people));
		// submit picks from the handler chooser that offered on the line above left open, so these
		// two calls must stay in this order.
		submit(send, details, "王五", "请协助排查基站");
		assertEquals(Arrays.asList("紧急程度：绿色通道", "现象类别：系统报错", "李四", "转派", "转派给王五：请协助排查基站"),
				texts(details, R.id.tv_emergency, R.id.tv_classes, R.id.tv_flow_name, R.id.reson, R.id.tv_flow_content));
		assertTrue(inDiscussion("a3f1c2d4-1001", "wangwu"));
		ProblemDetailsTest.back(details, bench);
		// An empty list means the tile no longer lists the problem once the details are left.
		assertEquals(Collections.emptyList(), WorkBenchTest.titles(bench));
	}

	/**
	 * Both checks sit behind the same save button. The opinion is checked before the handler, so
	 * the first press, with neither filled in, gives the opinion message. Leaving the screen
	 * afterwards must leave the problem's handler and status unchanged, since nothing was sent.
	 */
	@Test
	public void aTransferNeedsAnOpinionAndAHandler() {
		Activity details = ProblemDetailsTest.open("lisi", "ls123456", R.id.db, 0, "岳麓区基站信号弱");
		Activity send = transfer(details);
		send.findViewById(R.id.tv_save).performClick();
		assertEquals("转派意见不允许为空.", toast());
		((EditText) send.findViewById(R.id.et_advice)).setText("请协助排查基站");
		send.findViewById(R.id.tv_save).performClick();
		assertEquals("转派处理人不允许为空.", toast());
		assertFalse(send.isFinishing());
		send.findViewById(R.id.ll_back).performClick();
		AppRun.finishTo(send, details);
		AppRun.settle();
		assertEquals(Arrays.asList("李四", "待处理"), texts(details, R.id.tv_deal_with_people, R.id.tv_type));
	}

	/**
	 * Two users act on the same problem. The first reopens it through a confirmation dialog.
	 * relogin then switches to its handler, whose transfer screen shows the team row filled in
	 * from the current specialty.
	 */
	@Test
	public void inSceneTwoTheTeamFollowsTheChosenSpecialty() {
		// the creator reopens a problem waiting for his confirmation; its handler then transfers it
		Activity home = AppRun.login("zhangsan", "zs123456");
		Activity details = loaded(WorkBenchTest.tap(WorkBenchTest.open(home, R.id.db), "集团客户账单金额异常"));
		// The menu item here opens a dialog, and only its positive button sends the change. The
		// settle after it lets the reloaded details show 待处理.
		menu(details, R.id.rl_5);
		LoginRulesTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AppRun.settle();
		assertEquals("待处理", text(details, R.id.tv_type));
		Activity bench = WorkBenchTest.open(relogin(home, "wangwu", "ww123456"), R.id.db);
		Activity mine = loaded(WorkBenchTest.tap(bench, "集团客户账单金额异常"));
		Activity send = transfer(mine);
		assertEquals(View.VISIBLE, send.findViewById(R.id.ll_team_show).getVisibility());
		assertEquals(Arrays.asList("计费系统", "IT支撑组"), texts(send, R.id.tv_problem_scence, R.id.tv_team_update));
		assertEquals(Arrays.asList("计费系统", "客服系统"), offered(send, R.id.ll_problem_scence));
		AppRun.choose("客服系统");
		assertEquals(Arrays.asList("赵六"), offered(send, R.id.ll_problem_deal_with_people));
		submit(send, mine, "赵六", "属客服系统问题");
		// After the transfer to the other specialty, the details name the team IT支撑组.
		assertEquals("IT支撑组", text(mine, R.id.tv_scence));
	}

	/**
	 * In this case the transfer screen opens the handler chooser by itself as soon as its lists
	 * load. Picking another team resets the handler to 未选择, so the handler has to be chosen again
	 * from that team before submitting.
	 */
	@Test
	public void inSceneThreeTheHandlerComesFromTheChosenTeam() {
		Activity details = ProblemDetailsTest.open("zhaoliu", "zl123456", R.id.db, 0, "营业厅宽带开通失败");
		Activity send = transfer(details);
		// the first team's people are offered at once
		assertTrue(AppRun.popup().isShowing());
		assertEquals(Arrays.asList("客服系统", "网络支撑组"), texts(send, R.id.tv_problem_scence, R.id.tv_team_update));
		assertEquals(Arrays.asList("李四"), AppRun.rows(list(AppRun.popup())));
		AppRun.popup().dismiss();
		assertEquals(Arrays.asList("网络支撑组", "IT支撑组", "省级支撑组"), offered(send, R.id.ll_team_update));
		AppRun.choose("省级支撑组");
		assertEquals("未选择", text(send, R.id.tv_problem_deal_with_people));
		assertEquals(Arrays.asList("李四"), offered(send, R.id.ll_problem_deal_with_people));
		submit(send, details, "李四", "请省级支撑处理");
		assertEquals("省级支撑组", text(details, R.id.tv_scence));
	}

	/**
	 * A chosen person and the rb_2 choice are not kept when the details are left. The second
	 * screen refuses to save until a person is chosen there. Once escalated, the menu no longer
	 * offers 升级 and the problem leaves the user's list.
	 */
	@Test
	public void anEscalationToAPersonNeedsOneChosenOnThatScreen() {
		Activity bench = WorkBenchTest.open(AppRun.login("lisi", "ls123456"), R.id.db);
		Activity details = loaded(WorkBenchTest.tap(bench, "岳麓区基站信号弱"));
		menu(details, R.id.rl_1);
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_update).getVisibility());
		// Settled first, so the list of people the ll_type chooser offers has arrived before it is
		// tapped.
		AppRun.settle();
		details.findViewById(R.id.ll_type).performClick();
		assertEquals(Arrays.asList("王五"), AppRun.rows(list(AppRun.popup())));
		AppRun.choose("王五");
		details.findViewById(R.id.rb_2).performClick();
		// left without escalating: the next screen starts with 指定处理人 and no person chosen
		ProblemDetailsTest.back(details, bench);
		Activity again = loaded(WorkBenchTest.tap(bench, "岳麓区基站信号弱"));
		menu(again, R.id.rl_1);
		again.findViewById(R.id.tv_update_save).performClick();
		assertEquals("处理人不允许为空...", toast());

		// The escalation item is opened again after the refusal, and the person is chosen before
		// saving.
		menu(again, R.id.rl_1);
		AppRun.settle();
		again.findViewById(R.id.ll_type).performClick();
		AppRun.choose("王五");
		again.findViewById(R.id.tv_update_save).performClick();
		assertEquals("升级成功.", toast());
		assertTrue(inDiscussion("a3f1c2d4-1001", "wangwu"));
		again.findViewById(R.id.fl_menu).performClick();
		assertFalse(items(AppRun.popup()).contains("升级"));
		ProblemDetailsTest.back(again, bench);
		assertEquals(Collections.emptyList(), WorkBenchTest.titles(bench));
	}

	/**
	 * Saving with rb_2 and no person chosen still succeeds. The flow then records the escalation
	 * to 王五, and the problem now appears under the R.id.wcyd tile rather than under the user's own
	 * to-do list.
	 */
	@Test
	public void anEscalationWithoutAPersonGoesToTheTeam() {
		Activity home = AppRun.login("lisi", "ls123456");
		Activity details = loaded(WorkBenchTest.tap(WorkBenchTest.open(home, R.id.db), "岳麓区基站信号弱"));
		menu(details, R.id.rl_1);
		details.findViewById(R.id.rb_2).performClick();
		details.findViewById(R.id.tv_update_save).performClick();
		assertEquals("升级成功.", toast());

		// no longer his to handle, the problem is one he takes part in
		Activity joined = loaded(WorkBenchTest.tap(WorkBenchTest.open(home, R.id.wcyd), "岳麓区基站信号弱"));
		assertEquals(Arrays.asList("王五", "升级", "升级至王五"), texts(joined, R.id.tv_deal_with_people, R.id.reson, R.id.tv_flow_content));
	}

	/**
	 * Either field alone gives the same refusal toast. With both filled in, the status becomes 待关闭
	 * and the flow's last entry is 待确认 with the reply as its content.
	 */
	@Test
	public void confirmingNeedsAReasonAndAReply() {
		Activity bench = WorkBenchTest.open(AppRun.login("lisi", "ls123456"), R.id.db);
		Activity details = loaded(WorkBenchTest.tap(bench, "岳麓区基站信号弱"));
		menu(details, R.id.rl_3);
		details.findViewById(R.id.tv_work).performClick();
		AppRun.choose("参数配置");
		details.findViewById(R.id.tv_save).performClick();
		assertEquals("原因类别或者回复内容不允许为空....", toast());
		// left without confirming: the next screen has no reason chosen
		ProblemDetailsTest.back(details, bench);
		Activity again = loaded(WorkBenchTest.tap(bench, "岳麓区基站信号弱"));
		menu(again, R.id.rl_3);
		((EditText) again.findViewById(R.id.et_advice)).setText("已调整天线角度");
		again.findViewById(R.id.tv_save).performClick();
		assertEquals("原因类别或者回复内容不允许为空....", toast());

		menu(again, R.id.rl_3);
		again.findViewById(R.id.tv_work).performClick();
		AppRun.choose("参数配置");
		again.findViewById(R.id.tv_save).performClick();
		AppRun.settle();
		assertEquals(Arrays.asList("待关闭", "原因类别：参数配置", "待确认", "已调整天线角度"),
				texts(again, R.id.tv_type, R.id.tv_reason, R.id.reson, R.id.tv_flow_content));
	}

	/**
	 * Closing a problem that is still waiting happens at once from the menu tap. No rating form
	 * appears (ll_close stays hidden), and the message prompt is hidden too.
	 */
	@Test
	public void theCreatorClosesAWaitingProblemAtOnce() {
		Activity details = ProblemDetailsTest.open("zhangsan", "zs123456", R.id.wfbd, 0, "岳麓区基站信号弱");
		menu(details, R.id.rl_4);
		AppRun.settle();
		assertEquals(Arrays.asList("已关闭", "关闭"), texts(details, R.id.tv_type, R.id.reson));
		assertEquals(View.GONE, details.findViewById(R.id.ll_close).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.fl_message_prompt).getVisibility());
	}

	/**
	 * The close form checks the stars before the evaluation text: three stars set on an earlier
	 * screen do not carry over, so with text but no stars the stars message comes first. After a
	 * successful close, the bench's filter popup and second tab are used to find the problem again
	 * and check that its five stars and description are shown.
	 */
	@Test
	public void closingAConfirmedProblemTakesStarsAWorkTimeTypeAndAnEvaluation() {
		Activity bench = WorkBenchTest.open(AppRun.login("zhangsan", "zs123456"), R.id.db);
		Activity details = loaded(WorkBenchTest.tap(bench, "集团客户账单金额异常"));
		menu(details, R.id.rl_4);
		((RatingBar) details.findViewById(R.id.rating1)).setRating(3);
		// left without closing: the next screen asks for its own stars
		ProblemDetailsTest.back(details, bench);
		Activity again = loaded(WorkBenchTest.tap(bench, "集团客户账单金额异常"));
		menu(again, R.id.rl_4);
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_close).getVisibility());
		((EditText) again.findViewById(R.id.et_close_advice)).setText("处理及时");
		again.findViewById(R.id.tv_close_save).performClick();
		assertEquals("请选择满意度评价星级.", toast());
		((RatingBar) again.findViewById(R.id.rating1)).setRating(5);
		((EditText) again.findViewById(R.id.et_close_advice)).setText("");
		again.findViewById(R.id.tv_close_save).performClick();
		assertEquals("请填写评价意见.", toast());

		again.findViewById(R.id.ll_work_time).performClick();
		AppRun.choose("需求已算工时配置实现");
		((EditText) again.findViewById(R.id.et_close_advice)).setText("处理及时");
		again.findViewById(R.id.tv_close_save).performClick();
		AppRun.settle();
		assertEquals(Arrays.asList("已关闭", "关闭"), texts(again, R.id.tv_type, R.id.reson));

		ProblemDetailsTest.back(again, bench);
		bench.findViewById(R.id.rl_sector).performClick();
		AppRun.popup().getContentView().findViewById(R.id.tv_4).performClick();
		WorkBenchTest.loaded(bench);
		bench.findViewById(R.id.rl_selector2).performClick();
		WorkBenchTest.loaded(bench);
		Activity closed = loaded(WorkBenchTest.tap(bench, "集团客户账单金额异常"));
		assertEquals(View.VISIBLE, closed.findViewById(R.id.pj).getVisibility());
		assertEquals(5f, ((RatingBar) closed.findViewById(R.id.rating12)).getRating(), 0f);
		assertEquals("评价描述：处理及时", text(closed, R.id.ms));
	}

	/**
	 * Filing opens a separate screen whose title and content are filled in from the problem. It
	 * refuses to submit until a system type is chosen, and it finishes once the server has
	 * answered. A filed problem then offers its handler an empty menu.
	 */
	@Test
	public void aHandlerFilesTheProblemInTheKnowledgeBase() {
		Activity bench = WorkBenchTest.open(AppRun.login("lisi", "ls123456"), R.id.db);
		Activity details = loaded(WorkBenchTest.tap(bench, "岳麓区基站信号弱"));
		menu(details, R.id.rl_6);
		Activity base = AppRun.next(details);
		assertTrue(base instanceof UpdateForBaseActivity);
		assertEquals(Arrays.asList("岳麓区基站信号弱", "麓谷片区4G信号弱，客户投诉通话断续，请协助排查。"), texts(base, R.id.et_title, R.id.et_content));
		base.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择系统类型", toast());
		base.findViewById(R.id.ll_sys_type).performClick();
		AppRun.choose("无线网络");
		base.findViewById(R.id.tv_submit).performClick();
		AppRun.waitFor("the filing", base::isFinishing);
		assertEquals("已更新到知识库", toast());
		AppRun.finishTo(base, details);

		// filed problems offer their handler no more actions
		ProblemDetailsTest.back(details, bench);
		Activity again = loaded(WorkBenchTest.tap(bench, "岳麓区基站信号弱"));
		again.findViewById(R.id.fl_menu).performClick();
		assertEquals(Collections.emptyList(), items(AppRun.popup()));
	}

	/**
	 * An empty list means the menu opened with no items. null means no popup appeared at all.
	 */
	@Test
	public void theMenuOffersWhatTheRoleAndStatusAllow() {
		assertEquals(Arrays.asList("升级", "转派", "确认", "提交知识库"), menuOf("lisi", "ls123456", R.id.db, 0, "岳麓区基站信号弱"));
		assertEquals(Arrays.asList("关闭"), menuOf("zhangsan", "zs123456", R.id.wfbd, 0, "岳麓区基站信号弱"));
		// scene 3, a handler without knowledge-base rights
		assertEquals(Arrays.asList("转派", "确认"), menuOf("zhaoliu", "zl123456", R.id.db, 0, "营业厅宽带开通失败"));
		assertEquals(Arrays.asList("关闭", "重新打开"), menuOf("zhangsan", "zs123456", R.id.db, 0, "集团客户账单金额异常"));
		assertEquals(Collections.emptyList(), menuOf("wangwu", "ww123456", R.id.wcld, 0, "集团客户账单金额异常"));
		assertEquals(Collections.emptyList(), menuOf("lisi", "ls123456", R.id.wfbd, R.id.rl_selector2, "客服工单系统无法登录"));
		// one who only takes part in the discussion has no menu
		assertEquals(null, menuOf("lisi", "ls123456", R.id.wcyd, 0, "集团客户账单金额异常"));
	}

	/** The menu items a user sees on a problem's details, or null when the menu does not open. */
	private static List<String> menuOf(String user, String password, int tile, int tab, String title) {
		Activity details = ProblemDetailsTest.open(user, password, tile, tab, title);
		PopupWindow before = AppRun.popup();
		details.findViewById(R.id.fl_menu).performClick();
		// Whether the menu opened is decided by identity: if the latest popup is still the one
		// from before the click, nothing new was shown.
		return AppRun.popup() == before ? null : items(AppRun.popup());
	}

	private static List<String> items(PopupWindow menu) {
		return AppRun.texts(menu.getContentView());
	}

	/** Opens the details' menu and taps one of its items. */
	private static void menu(Activity details, int item) {
		details.findViewById(R.id.fl_menu).performClick();
		View view = AppRun.popup().getContentView().findViewById(item);
		// Checked first because performClick runs a view's click listener even when the view is
		// hidden, so a hidden item would otherwise pass.
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
	}

	/** 转派 from the menu: the transfer screen, once its lists have come. */
	private static Activity transfer(Activity details) {
		menu(details, R.id.rl_2);
		Activity send = AppRun.next(details);
		assertTrue(send instanceof ProblemSendActivity);
		AppRun.settle();
		return send;
	}

	/** Picks the handler in the open chooser, writes the opinion and submits; the details reload with him. */
	private static void submit(Activity send, Activity details, String handler, String opinion) {
		AppRun.choose(handler);
		((EditText) send.findViewById(R.id.et_advice)).setText(opinion);
		send.findViewById(R.id.tv_save).performClick();
		// The save goes to the server, so this waits until the screen closes itself before
		// returning to the details.
		AppRun.waitFor("the transfer", send::isFinishing);
		AppRun.finishTo(send, details);
		AppRun.settle();
		// The reloaded details must name the chosen handler, which shows the server took the
		// transfer.
		assertEquals(handler, text(details, R.id.tv_deal_with_people));
	}

	/** Opens a chooser of the transfer screen and picks a row; the handlers it asks for anew have come. */
	private static void pick(Activity send, int chooser, String row) {
		send.findViewById(chooser).performClick();
		AppRun.choose(row);
		AppRun.settle();
	}

	/** The rows a chooser of the transfer screen offers (in scene 3 the handlers come on the tap); leaves it open. */
	private static List<String> offered(Activity send, int chooser) {
		AppRun.settle();
		send.findViewById(chooser).performClick();
		AppRun.settle();
		return AppRun.rows(list(AppRun.popup()));
	}

	/**
	 * Finds the chooser's ListView. The popup's content may be the list itself, or a layout
	 * holding one under one of three ids.
	 */
	private static ListView list(PopupWindow popup) {
		View view = popup.getContentView();
		ListView list = view instanceof ListView ? (ListView) view : null;
		for (int id : new int[] {R.id.listview, R.id.lv_update_work, R.id.lv}) {
			// The first id that finds a list wins, and later ids are skipped. For example, with
			// content holding only lv_update_work, listview gives null, lv_update_work is found,
			// and lv is never looked up. null comes back if none match.
			list = list != null ? list : (ListView) view.findViewById(id);
		}
		return list;
	}

	/** Logs out from the home page's 我的 tab and logs in as another user, as the app lets one do. */
	private static Activity relogin(Activity home, String user, String password) {
		home.findViewById(R.id.ll_4).performClick();
		home.findViewById(R.id.exit).performClick();
		LoginRulesTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		return AppRun.login(AppRun.next(home), user, password);
	}

	/** The toast shown last, once the app has settled (a refused action shows its refusal; a sent one, the answer). */
	private static String toast() {
		// Settled first, so a toast sent in answer to a server call is already the latest one.
		AppRun.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether the user is in the discussion: removing him succeeds only then. */
	private static boolean inDiscussion(String discussion, String user) {
		// The callback runs outside this method, so its answer is gathered in a list that the wait
		// polls. Only the first answer is used. A true answer also leaves the user removed from
		// the discussion.
		List<Boolean> removed = new ArrayList<>();
		RongIMClient.getInstance().removeMemberFromDiscussion(discussion, user, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				removed.add(true);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				removed.add(false);
			}
		});
		AppRun.waitFor("the discussion", () -> !removed.isEmpty());
		return removed.get(0);
	}
}
