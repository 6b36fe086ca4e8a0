/*
 * Exercises the IM session layer after a platform login. Incoming messages are routed by sender to
 * a chat session, the app message table or the meeting schedule. Sessions written through
 * onPageEnsureOpenOfPrivate2 are saved and come back from the database. Unread counts from
 * app_session are summed under a cap, and LATEST_HISTORY_IMS keeps one row per contact. The last
 * test checks how sessions, messages and schedules order themselves and how a message shows its
 * kind. Engine answers arrive on other threads, so the tests poll the main looper through
 * AppRun.waitFor.
 */
package com.dalritra.android.me.im;

import android.os.Looper;

import com.dalritra.android.engine.ImEngine;
import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.calendar.ScheduleBean;
import com.example.hunanwounicom.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM sessions (job 5): incoming messages routed, the session list kept in the database, unread totals, latest history. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

	/**
	 * Advances the main looper's clock by the given time and runs every task posted for that span;
	 * the watcher test uses it to stop just before the notification delay and then just at it.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void incomingMessagesGoToTheAppServiceTheCalendarOrAChatSession() {
		UltraMeApplication app = AppRun.platformLogin("zhangsan", "zs123456");
		MeDbReq db = MeDbReq.getInstence(app.getContext());
		SessionManager sessions = app.getSessionManager();
		// A message from a sip address opens a chat session keyed by that address, which the wait
		// below polls for.
		ImEngine.receive("sip:13800000002@me", "chat", "下午开会吗");
		AppRun.waitFor("the chat session", () -> sessions.hasSession("sip:13800000002@me"));
		// An idx payload from "@dalritra" is stored as an app message found by that idx; it opens
		// no session, as the key-set check at the end shows.
		ImEngine.receive("@dalritra", "single", "{\"idx\":\"5001\"}");
		AppRun.waitFor("the app message", () -> db.checkMessageTempIDExist("5001"));
		// A JSON array from "@ultrapoweroa" is stored as a meeting found by its pid "m-77"; it too
		// leaves the session list alone.
		ImEngine.receive("@ultrapoweroa", "", "[{\"result\":\"1\",\"comobile\":\"13800000002\",\"mobile\":\"13800000003\","
				+ "\"startday\":\"2024-03-01\",\"meetingday\":\"\",\"starttime\":\"09:00\",\"endday\":\"2024-03-01\",\"endtime\":\"10:00\","
				+ "\"meetingtype\":\"1\",\"pid\":\"m-77\",\"roomname\":\"三楼会议室\",\"username\":\"王五\",\"corpman\":\"李四\","
				+ "\"title\":\"月度例会\",\"memo\":\"带上报表\"}]");
		AppRun.waitFor("the meeting", () -> db.CheckScheduleMeetingExist("m-77"));
		// Of the three messages only the first made a session, and that session is of the EMP
		// type.
		assertEquals(Collections.singleton("sip:13800000002@me"), sessions.getSessionList().keySet());
		assertEquals(Receivable.EMP, sessions.getSessionList().get("sip:13800000002@me").getType());
	}

	@Test
	public void chatSessionsAreStoredAndComeBackFromTheDatabase() {
		UltraMeApplication app = AppRun.platformLogin("zhangsan", "zs123456");
		SessionManager sessions = app.getSessionManager();
		// Counts calls to the session watcher, to show that several updates close together give a
		// single notification.
		AtomicInteger told = new AtomicInteger();
		app.addSessionWatcher(told::incrementAndGet);
		// Each array carries the contact, a time, two empty fields, the message type "1" and the
		// text; the second call replaces the first one's last message for the same contact.
		sessions.onPageEnsureOpenOfPrivate2(new String[] { "sip:13800000003@me", "2024-03-01 09:00:00", "", "", "1", "在吗" }, false);
		sessions.onPageEnsureOpenOfPrivate2(new String[] { "sip:13800000003@me", "2024-03-01 09:05:00", "", "", "1", "收到" }, false);
		sessions.onPageEnsureOpenOfPrivate2(new String[] { "sip:13800000002@me", "2024-03-01 09:06:00", "", "", "1", "好的" }, false);
		// At 199 ms there has been no notification, and the 200th ms brings exactly one, which
		// covers all three updates.
		idle(199);
		assertEquals(0, told.get());
		idle(1);
		assertEquals(1, told.get());
		// Clearing empties only the in-memory list; reloading from the history database rebuilds
		// both contacts.
		sessions.cleanAllSession();
		assertTrue(sessions.getSessionList().isEmpty());
		sessions.loadSessionFromHistoryDb();
		AppRun.waitFor("the sessions from the database", sessions::isSessionLoadFromHistory);
		Session wangwu = sessions.getSessionList().get("sip:13800000003@me");
		// The 09:05 update replaced the 09:00 one, so the reloaded session holds the second text,
		// its time and type "1".
		assertEquals(Arrays.asList("收到", "2024-03-01 09:05:00", "1"), Arrays.asList(wangwu.getLastMsg(), wangwu.getLastReceiveTime(), wangwu.getMsgType()));
		assertEquals(2, sessions.getSessionList().size());
	}

	@Test
	public void unreadTotalsAreCappedAndTheLatestHistoryKeepsTheNewestMessage() {
		UltraMeApplication app = AppRun.platformLogin("zhangsan", "zs123456");
		MeDbReq db = MeDbReq.getInstence(app.getContext());
		SessionManager sessions = app.getSessionManager();
		// Two unread counts are written straight into app_session: 600 + 500 = 1100, which the
		// total reports as 999, its cap.
		db.ExecuteSQL("insert into app_session(sipId, unReadMessageCount) values('sip:13800000002@me', 600)");
		db.ExecuteSQL("insert into app_session(sipId, unReadMessageCount) values('sip:13800000003@me', 500)");
		assertEquals(999, sessions.getAllUnReadMessageCount());
		// The session's count comes from app_session only after loadLastState, which reads the 600
		// written above.
		Session lisi = sessions.getSessionBySipId("sip:13800000002@me", false);
		lisi.loadLastState();
		assertEquals(600, lisi.getBackgroundMsgCount());
		// Clearing one session's count also clears it in the database, so the total falls to the
		// other contact's 500.
		lisi.cleanBackgroundMsgCount();
		assertEquals(500, sessions.getAllUnReadMessageCount());
		// Asked with true, an id with no session gives null.
		assertNull(sessions.getSessionBySipId("group-1", true));
		// Two calls for the same contact leave one row in LATEST_HISTORY_IMS, holding the later
		// message id and time.
		sessions.checkAndAddLastHistory("sip:13800000002@me", "msg-1", "2024-03-01 09:00:00");
		sessions.checkAndAddLastHistory("sip:13800000002@me", "msg-2", "2024-03-01 09:10:00");
		List<String[]> latest = db.QuerySQL("select msg_id, time_stamp from LATEST_HISTORY_IMS where other_uri = 'sip:13800000002@me'");
		assertEquals(1, latest.size());
		assertEquals(Arrays.asList("msg-2", "2024-03-01 09:10:00"), Arrays.asList(latest.get(0)));
	}

	/**
	 * The day is fixed and only the start time varies, so the comparisons below turn on the time
	 * alone.
	 */
	private static ScheduleBean schedule(String time) {
		ScheduleBean schedule = new ScheduleBean();
		schedule.setStartDay("2099-01-02");
		schedule.setStartTime(time);
		return schedule;
	}

	@Test
	public void sessionsSortByUnreadThenTimeAndMessagesShowTheirKind() {
		SessionManager sessions = AppRun.platform().getSessionManager();
		// Three sessions at 08:00, 20:00 and 12:00; the 12:00 one is given two unread messages.
		Session old = new EmpSession(sessions, "a", null, "早", "2024-03-01 08:00:00");
		Session recent = new EmpSession(sessions, "b", null, "晚", "2024-03-01 20:00:00");
		Session unread = new EmpSession(sessions, "c", null, "中", "2024-03-01 12:00:00");
		unread.setBackgroundMsgCount(2);
		List<Receivable> list = new ArrayList<>(Arrays.asList(old, recent, unread));
		// Unread sessions come first, then the newest time: c with 2 unread, then b at 20:00, then
		// a at 08:00.
		Collections.sort(list);
		assertEquals(Arrays.asList(unread, recent, old), list);
		// the comparisons agree both ways and equal keys compare equal: receivers, messages and schedules
		Session none = new EmpSession(sessions, "d", null, "", null);
		Session none2 = new EmpSession(sessions, "e", null, "", null);
		Session same = new EmpSession(sessions, "f", null, "早", "2024-03-01 08:00:00");
		// Sessions a and f share their text and time, so they compare 0 despite different ids; a
		// session with no time sorts after one with a time (1 one way, -1 the other), and two
		// timeless sessions compare 0.
		assertEquals(Arrays.asList(1, -1, 0, 0, 0, 1, -1), Arrays.asList(recent.compareTo(unread), unread.compareTo(recent),
				old.compareTo(same), old.compareTo(old), none.compareTo(none2), none.compareTo(old), old.compareTo(none)));
		// Messages compare by time alone: another sender at the same 08:00 gives 0, and 08:00
		// against 08:01 gives -1.
		SessionMessage early = new SessionMessage("a", "me", "2", "2024-03-01 08:00:00", "早", "甲", "我", old);
		SessionMessage later = new SessionMessage("a", "me", "3", "2024-03-01 08:01:00", "晚", "甲", "我", old);
		assertEquals(Arrays.asList(0, 0, -1, 1), Arrays.asList(early.compareTo(early), early.compareTo(
				new SessionMessage("b", "me", "4", "2024-03-01 08:00:00", "也早", "乙", "我", old)), early.compareTo(later), later.compareTo(early)));
		ScheduleBean nine = schedule("09:00");
		ScheduleBean ten = schedule("10:00");
		assertEquals(Arrays.asList(0, 0, -1, 1), Arrays.asList(nine.compareTo(nine), nine.compareTo(schedule("09:00")),
				nine.compareTo(ten), ten.compareTo(nine)));
		// A text beginning "IMAGE::" with the receive-image type shows as a placeholder and
		// reports IMAGE as its kind.
		SessionMessage image = new SessionMessage("a", "me", "1", "2024-03-01 08:00:00", "IMAGE::/sdcard/a.png", "甲", "我", old);
		image.setMsgType(SessionMessage.MSG_TYPE_RECEIVE_IMAGE);
		assertEquals("[图片]", image.getFormatMessage());
		assertEquals("IMAGE", image.getJNIMsgType());
		// Pointing the attachment at a missing file and reloading its state marks the message as
		// failed.
		image.setFilePath("/no/such/a.png");
		image.reloadAttState();
		assertEquals(SessionMessage.MSG_STATE_SEAD_OR_RECEIVE_FAIL, image.getMsgState());
		// Plain text shows as it is and has no kind; this message and the image share their first
		// three fields and are equal, though their texts, times and types differ.
		SessionMessage text = new SessionMessage("a", "me", "1", "2024-03-01 08:01:00", "你好", "甲", "我", old);
		assertEquals("你好", text.getFormatMessage());
		assertNull(text.getJNIMsgType());
		assertEquals(image, text);
	}
}
