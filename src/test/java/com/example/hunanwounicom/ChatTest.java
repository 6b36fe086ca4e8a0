/*
 * Tests the group and discussion tab, the conversation list fed by messages pushed into RongIM,
 * and the conversation screen with its send area, archive and attachments. Besides driving the UI,
 * call and data post form-encoded requests straight to the app's server with the session token
 * from BaseApplication, so a test can check what the app archived or registered there. The tests
 * set or assert static fields on BaseApplication, and clearGlobals resets them before each test so
 * no test starts from values left by another. Helpers build incoming messages, count list rows,
 * simulate a pull-to-refresh gesture and write small files to send.
 */
package com.example.hunanwounicom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.example.hunanwounicom.activity.ConversationActivity;
import com.example.hunanwounicom.activity.ConversationListActivity;
import com.example.hunanwounicom.activity.HomeActivity;
import com.example.hunanwounicom.activity.ProblemInformationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups and discussions, the conversation list with incoming messages, and the chat with its archive and files. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Discussion id that fromLisi sends to; the conversation list shows it as the row title
	 * followed by the unread count, as in "a3f1c2d4-1001 (1)".
	 */
	private static final String TALK = "a3f1c2d4-1001";

	@Before
	public void clearGlobals() {
		BaseApplication.creator = null;
		BaseApplication.handler = null;
		BaseApplication.problem_id = null;
		BaseApplication.flag_confirm = 1;
		BaseApplication.flag_reopen = 1;
	}

	@Test
	public void groupsAndDiscussions() throws IOException {
		Activity home = AppRun.login("zhangsan", "zs123456");
		PullToRefreshListView groups = home.findViewById(R.id.pl_refresh);
		ListView list = groups.getRefreshableView();
		home.findViewById(R.id.ll_3_).performClick();
		AppRun.waitFor("the groups", () -> AppRun.texts(list).contains("网络支撑交流群"));
		// rows leaves out the pull-to-refresh header and footer, so exactly one group row is
		// shown.
		assertEquals(1, rows(list)); // zhangsan's one group of makeType 1

		home.findViewById(R.id.rl_discuss).performClick();
		AppRun.waitFor("the discussions", () -> AppRun.texts(list).contains("计费问题讨论组"));
		assertEquals(1, rows(list));
		// After the gesture the list is refreshing; the test then waits for it to stop and checks
		// the row count is still one, not doubled.
		pull(groups);
		assertTrue(groups.isRefreshing());
		AppRun.waitFor("the refresh", () -> !groups.isRefreshing());
		assertEquals(1, rows(list));

		// Index 1 is the first row after the header view, that is, the discussion itself.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity chat = AppRun.next(home);
		assertTrue(chat instanceof ConversationActivity);
		assertEquals("group", chat.getIntent().getData().getLastPathSegment());
		assertEquals("3002", BaseApplication.rongTalkId);
		assertTrue(AppRun.texts(chat.getWindow().getDecorView()).contains("计费问题讨论组"));

		// a refresh that fails, or is answered with no JSON or a code the list has no branch for, ends too
		View progress = HomeJobsTest.shownFragment(home).getView().findViewById(R.id.progress);
		// Each pair is an HTTP status and a body: a server error, a body that isn't JSON, and JSON
		// with a code the list doesn't handle.
		String[][] answers = {{"500", "down"}, {"200", "<html>502 Bad Gateway</html>"}, {"200", "{\"code\":500}"}};
		for (String[] answer : answers) {
			// For each canned answer exactly one request is expected, and the refresh must still
			// finish: the indicator stops and the progress view goes back to GONE.
			assertEquals(1, HomeRulesTest.answering(Integer.parseInt(answer[0]), answer[1], () -> {
				pull(groups);
				AppRun.waitFor("the refresh to end", () -> !groups.isRefreshing() && progress.getVisibility() == View.GONE);
			}));
		}
	}

	@Test
	public void aClosedHomesListNoLongerFollowsTheGroupAndDiscussionTabs() throws IOException {
		Activity home = AppRun.login("zhangsan", "zs123456");
		ActivityController<HomeActivity> other = Robolectric.buildActivity(HomeActivity.class, new Intent(home, HomeActivity.class)).setup();
		AppRun.settle();
		// The second home is destroyed before the tabs are touched, so if its list still listened,
		// the discussion click would trigger two requests instead of one.
		other.pause().stop().destroy();
		home.findViewById(R.id.ll_3_).performClick();
		// only the open home's list asks for the discussions
		assertEquals(1, HomeRulesTest.answering(200, "{\"code\":200,\"data\":[]}", () -> {
			home.findViewById(R.id.rl_discuss).performClick();
			AppRun.settle();
		}));
	}

	@Test
	public void incomingMessagesInTheConversationList() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		home.findViewById(R.id.ll_2).performClick();
		RongIM.getInstance().receive(fromLisi("收到，我先看看告警。"));
		// The row title is the discussion id plus the unread count in parentheses.
		AppRun.waitFor("the conversation", () -> AppRun.texts(home.findViewById(R.id.fl_main)).contains(TALK + " (1)"));

		// nothing in the app took it, so the kit notifies; a tap opens the conversation list
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		// Starting the notification's saved intent is the same as tapping it.
		Activity conversations = AppRun.start(shadowOf(shown.get(0).contentIntent).getSavedIntent());
		assertTrue(conversations instanceof ConversationListActivity);
		assertEquals(View.GONE, conversations.findViewById(R.id.rl).getVisibility());

		// The second message's body is percent-encoded text; the assertion below checks what the
		// kit stored for it.
		RongIM.getInstance().receive(fromLisi("%3Cp%3E%E8%AF%B7%E6%8F%90%E4%BE%9B%E5%9F%BA%E7%AB%99%E7%BC%96%E5%8F%B7%3C%2Fp%3E"));
		// The problem fields on BaseApplication are filled in from this message's extra, which
		// carries conversationProblem 1001, so the test waits for them.
		AppRun.waitFor("the problem's creator and handler", () -> "lisi".equals(BaseApplication.handler));
		assertEquals("张三", BaseApplication.creator);
		assertEquals("1001", BaseApplication.problem_id);
		assertTrue(AppRun.texts(conversations.getWindow().getDecorView()).contains(TALK + " (2)"));
		List<Message> messages = RongIM.getInstance().getMessages(Conversation.ConversationType.DISCUSSION, TALK);
		assertEquals("请提供基站编号", ((TextMessage) messages.get(1).getContent()).getContent().trim());
		// Still one notification: the second message arrived while the conversation list was open
		// and added none.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	/** The home screen, the kit's provider of names, gives no earlier user's or group's name for the next one asked. */
	@Test
	public void theProvidersGiveNoEarlierAnswerForAnother() {
		HomeActivity home = (HomeActivity) AppRun.login("zhangsan", "zs123456");
		home.getUserInfo("lisi");
		home.getGroupInfo("3001");
		AppRun.settle(); // their answers are in
		// asked on this thread no answer comes in while the provider waits: it gives none or the right one
		UserInfo user = home.getUserInfo("wangwu");
		Group group = home.getGroupInfo("3002");
		assertTrue(user == null || "wangwu".equals(user.getUserId()));
		assertTrue(group == null || "3002".equals(group.getId()));
	}

	@Test
	public void chatInAGroup() throws Exception {
		Activity home = AppRun.login("zhangsan", "zs123456");
		home.findViewById(R.id.ll_3_).performClick();
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.pl_refresh)).getRefreshableView();
		// Waits for exactly one group row, so getChildAt(1) below is that group and not the
		// header.
		AppRun.waitFor("the groups", () -> rows(list) == 1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		FragmentActivity chat = (FragmentActivity) AppRun.next(home);
		AppRun.waitFor("the group's name", () -> AppRun.texts(chat.findViewById(R.id.tv_talkname)).contains("网络支撑交流群"));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_image_group).getVisibility());

		View area = chat.findViewById(R.id.ll_conversion1);
		((EditText) find(area, EditText.class)).setText("明天上午十点巡检");
		find(area, Button.class).performClick();
		// Polls the server's archive until the sent text shows up as its one entry for the group.
		AppRun.waitFor("the archived text", () -> data("msg.do?method=getMsgByRongTalkId", "rongTalkId", "3001").length() == 1);
		JSONObject archived = data("msg.do?method=getMsgByRongTalkId", "rongTalkId", "3001").getJSONObject(0);
		assertEquals("zhangsan", archived.getString("userName"));
		assertTrue(archived.getString("msgContent").contains("明天上午十点巡检"));
		Message sent = RongIM.getInstance().getMessages(Conversation.ConversationType.GROUP, "3001").get(0);
		// The kit message carries the sender's display name as JSON in its extra.
		assertEquals("张三", new JSONObject(((TextMessage) sent.getContent()).getExtra()).getString("senderName"));

		ConversationFragment fragment = (ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation1);
		// The image is a file written to the cache directory by file; sending it has to register
		// one group attachment on the server.
		fragment.sendImage(file("巡检照片.png").getPath());
		AppRun.waitFor("the group's attachment", () -> data("group.do?method=getGroupAttach", "groupId", "3001").length() == 1);

		chat.findViewById(R.id.ll_image_group).performClick();
		Activity info = AppRun.next(chat);
		assertTrue(info instanceof ProblemInformationActivity);
		AppRun.waitFor("the group's file", () -> AppRun.texts(info.findViewById(R.id.lv_file)).contains("巡检照片.png"));
		assertTrue(AppRun.texts(info.getWindow().getDecorView()).contains("群组信息"));

		chat.findViewById(R.id.ll_back).performClick();
		assertTrue(chat.isFinishing());
	}

	/** A problem's discussion: its problem id from the server; a file registered with the problem; its information. */
	@Test
	public void chatInAProblemDiscussion() throws Exception {
		Activity home = AppRun.login("zhangsan", "zs123456");
		home.findViewById(R.id.ll_2).performClick();
		RongIM.getInstance().receive(fromLisi("收到，我先看看告警。"));
		// The second fragment on the home screen is taken to be the conversation list, and its
		// root view is a plain ListView, so there is no header and the row is at index 0.
		ListView list = (ListView) ((FragmentActivity) home).getSupportFragmentManager().getFragments().get(1).getView();
		AppRun.waitFor("the conversation", () -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		FragmentActivity chat = (FragmentActivity) AppRun.next(home);
		assertEquals("discussion", chat.getIntent().getData().getLastPathSegment());
		AppRun.settle(); // the problem id the file is registered with comes from the server

		ConversationFragment fragment = (ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation1);
		fragment.sendFile(file("告警记录.txt").getPath());
		// The file is registered under problem 1001, the id the discussion received from the
		// server during settle.
		AppRun.waitFor("the problem's attachment", () -> data("problem.do?method=getProblemAttach", "problemId", "1001").length() == 1);
		assertEquals("zhangsan", data("problem.do?method=getProblemAttach", "problemId", "1001").getJSONObject(0).getString("creator"));

		chat.findViewById(R.id.ll_image_group).performClick();
		Activity info = AppRun.next(chat);
		// The information screen gets the problem id through the "Problem_id" extra.
		assertEquals("1001", info.getIntent().getStringExtra("Problem_id"));
		AppRun.waitFor("the problem's file", () -> AppRun.texts(info.findViewById(R.id.lv_file)).contains("告警记录.txt"));
		assertTrue(AppRun.texts(info.getWindow().getDecorView()).contains("岳麓区基站信号弱"));
	}

	/** A device in Turkish opens a discussion too: its type is upper-cased without the dotted İ. */
	@Test
	@Config(qualifiers = "tr-rTR")
	public void aDiscussionOpensInTurkish() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		// Opens the discussion directly through the kit, without going through the conversation
		// list.
		RongIM.getInstance().startDiscussionChat(home, TALK, "岳麓区基站信号弱");
		Activity chat = AppRun.next(home);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_image_group).getVisibility());
	}

	/** The chat shows only while the problem is confirmed or reopened; a lost session asks to log in again. */
	@Test
	public void chatAreaAndLostSession() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		// With both flags set to 2 the send area ll_conversion1 is hidden and ll_conversion2 is
		// shown instead.
		BaseApplication.flag_confirm = 2;
		BaseApplication.flag_reopen = 2;
		RongIM.getInstance().startGroupChat(home, "3001", "网络支撑交流群");
		Activity chat = AppRun.next(home);
		assertEquals(View.GONE, chat.findViewById(R.id.ll_conversion1).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_conversion2).getVisibility());

		// Putting only the reopen flag back to 1 is enough to bring the send area back, as the
		// next screen shows.
		BaseApplication.flag_reopen = 1;
		// zhangsan logs in on another device, which ends this session
		call("code.do?method=getCode", "onlyId", "another");
		// Logs in with a different onlyId, using the captcha the server issued for it and the
		// password Base64-encoded from its UTF-8 bytes, the same way the app sends it.
		call("staff.do?method=userLoginMobile", "onlyId", "another", "code", AppServer.captcha("another"), "userName", "zhangsan",
				"userPassWord", Base64.getEncoder().encodeToString("zs123456".getBytes(StandardCharsets.UTF_8)));
		RongIM.getInstance().startGroupChat(home, "3001", "网络支撑交流群");
		Activity again = AppRun.next(home);
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_conversion1).getVisibility());
		// The dialog only comes once the app finds out the session is gone, so the test waits for
		// it before checking that it is showing.
		AppRun.waitFor("the re-login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("您的账号在别处登陆了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A message the app cannot read (no extra, or an image) is left as it came, and still counted. */
	@Test
	public void incomingMessagesWithoutExtra() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		Activity conversations = AppRun.start(new android.content.Intent(android.content.Intent.ACTION_VIEW,
				android.net.Uri.parse("rong://" + home.getPackageName() + "/conversationlist")));
		ImageMessage image = new ImageMessage(android.net.Uri.parse("file:///sdcard/a.png"));
		RongIM.getInstance().receive(new Message(Conversation.ConversationType.GROUP, "3001", "lisi", image));
		// One image and one plain text, both with no extra; the row still counts both.
		RongIM.getInstance().receive(new Message(Conversation.ConversationType.GROUP, "3001", "lisi", TextMessage.obtain("a+b")));
		AppRun.waitFor("both messages", () -> AppRun.texts(conversations.getWindow().getDecorView()).contains("网络支撑交流群 (2)"));
		List<Message> messages = RongIM.getInstance().getMessages(Conversation.ConversationType.GROUP, "3001");
		// The image content is the same object that was received, not a converted copy.
		assertSame(image, messages.get(0).getContent());
		assertEquals("a+b", ((TextMessage) messages.get(1).getContent()).getContent());
		// Without an extra no problem fields are set, so handler stays as clearGlobals left it.
		assertEquals(null, BaseApplication.handler);
	}

	private static Message fromLisi(String text) {
		TextMessage message = TextMessage.obtain(text);
		// The extra is the JSON the app reads from incoming messages: sender name, conversation
		// title, problem id, avatar path and a pair key.
		message.setExtra("{\"senderName\":\"李四\",\"conversationTitle\":\"岳麓区基站信号弱\",\"conversationProblem\":\"1001\","
				+ "\"headphoto\":\"/kfs/wozhidao/public/avatar/lisi.png\",\"aboutme\":\"zhangsan_lisi\"}");
		return new Message(Conversation.ConversationType.DISCUSSION, TALK, "lisi", message);
	}

	/** The list's rows without the pull-to-refresh header and footer. */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Drags the list down from its top and lets go, as a finger pulls to refresh. */
	private static void pull(View view) {
		// Every event uses the same down time t, with event times spread out after it. The down is
		// at y 50, then 20 moves from y 60 to 630 in steps of 30 at t+y, then the up at y 650 and
		// t+700: a drag of 600 pixels.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 650; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
	}

	/** The first view of the type in the tree. */
	private static <T extends View> T find(View root, Class<T> type) {
		// A depth-first search in pre-order, where the root counts first; it returns null when no
		// view in the tree has that type.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static File file(String name) throws IOException {
		// The file goes in the app's cache directory, its content is its own name in UTF-8, and an
		// existing file with that name is overwritten.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(name.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** The server's `data` list for a call in this user's session (what the app's other screens read). */
	private static JSONArray data(String call, String key, String value) {
		try {
			// Any answer that lacks a data array, or isn't JSON, fails the test with an
			// AssertionError.
			return new JSONObject(call(call, key, value)).getJSONArray("data");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The server's answer to a call in this user's session, as text. */
	private static String call(String call, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			// params alternate key and value, so there must be an even number of them; the values
			// are URL-encoded and the keys are used as given.
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			// call already holds the query string starting with "?method=", so source and the
			// session token are appended with "&"; the parameters go in the POST body.
			HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:56788/infoSysIM/" + call
					+ "&source=android&token=" + BaseApplication.userToken).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			// Scanning with the "\A" delimiter reads the whole stream as one token; an empty body
			// comes back as "".
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				return s.hasNext() ? s.next() : "";
			}
		} catch (Exception e) {
			// Any failure, including an HTTP error status thrown by getInputStream, becomes an
			// AssertionError so the test fails at the call.
			throw new AssertionError(e);
		}
	}
}
