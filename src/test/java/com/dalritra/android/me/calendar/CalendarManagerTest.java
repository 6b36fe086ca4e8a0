/*
 * Robolectric tests of CalendarManager: it takes push messages as JSON, stores them, counts unread
 * ones, posts notifications whose content intents open detail screens, rings and vibrates, and
 * sets alarms for missions that ask for an early alert. Other tests parse meeting-room booking
 * replies into slot grids, using the room list cached under the server's MD5, and parse add and
 * delete replies. The last test opens the new-mission screen from another activity. The helpers
 * build push bodies and find posted notifications by ticker text. Media players the app creates
 * are collected through a ShadowMediaPlayer listener.
 */
package com.dalritra.android.me.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.dalritra.android.PlatformRun;
import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.ui.ActivityScheduleMissionDetail;
import com.example.hunanwounicom.AppRun;
import com.example.hunanwounicom.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LazyApplication defers creating the Application until first use; each test brings the platform
 * up through PlatformRun.launch.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CalendarManagerTest {

	/**
	 * Filled by the create listener, so the ringing player can be found by index later.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private UltraMeApplication app;
	private CalendarManager calendar;
	private NotificationManager notifications;

	@Before
	public void launch() {
		// Registered before launch so that any player created during start-up or a push is
		// captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		PlatformRun.launch();
		app = AppRun.me();
		calendar = app.getCalendarManager();
		notifications = (NotificationManager) app.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * A one-element array holding a meeting push that runs 09:00 to 10:00 on a single given day;
	 * meetingday is left empty.
	 */
	private static String meeting(String pid, String day) {
		return "[{\"result\":\"1\",\"comobile\":\"13900000002\",\"mobile\":\"13900000001\",\"startday\":\"" + day
				+ "\",\"meetingday\":\"\",\"starttime\":\"09:00\",\"endday\":\"" + day + "\",\"endtime\":\"10:00\","
				+ "\"meetingtype\":\"1\",\"pid\":\"" + pid + "\",\"roomname\":\"三楼会议室\",\"username\":\"张三\","
				+ "\"corpman\":\"李四\",\"title\":\"周例会\",\"memo\":\"带上周报\"}]";
	}

	/**
	 * One bare mission object, not an array, so callers can join several into one push. It asks
	 * for an alert 15 minutes early when alert is "1".
	 */
	private static String mission(String pid, String title, String alert) {
		return "{\"result\":\"11\",\"comobile\":\"13900000002\",\"mobile\":\"13900000001\",\"meetingday\":\"2099-01-02\","
				+ "\"starttime\":\"09:00\",\"endday\":\"2099-01-02\",\"endtime\":\"18:00\",\"pid\":\"" + pid + "\","
				+ "\"username\":\"张三\",\"corpman\":\"李四\",\"title\":\"" + title + "\",\"earlyAlertTime\":\"15\","
				+ "\"earlyAlertStatus\":\"" + alert + "\",\"taskType\":\"日常\"}";
	}

	private List<Notification> posted() {
		return shadowOf(notifications).getAllNotifications();
	}

	/**
	 * Matches on tickerText and fails the test with an AssertionError if no posted notification
	 * carries it.
	 */
	private Notification posted(String ticker) {
		for (Notification n : posted()) {
			if (ticker.equals(n.tickerText)) {
				return n;
			}
		}
		throw new AssertionError("no notification " + ticker);
	}

	private Activity open(Notification n) {
		// The content intent is a PendingIntent; its saved intent is started directly, as a tap on
		// the notification would start it.
		return AppRun.start(shadowOf(n.contentIntent).getSavedIntent());
	}

	@Test
	public void meetingPushIsStoredNotifiedRungAndOpensItsDetail() {
		calendar.onAppServiceMessageReceive(meeting("m1", "2099-01-02"));

		// One future meeting gives one unread message and one notification.
		assertEquals(1, calendar.getAllUnReadMessageCount());
		assertEquals(1, posted().size());
		Activity detail = open(posted("日程提醒"));
		// The detail screen's texts in order: meeting type, title, time range, room, people and
		// memo.
		assertEquals(Arrays.asList("当面会议", "周例会", "时间：2099-01-02 09:00 - 2099-01-02 10:00", "地点：三楼会议室",
				"发起人：张三  参与人：李四", "备注：带上周报"), AppRun.texts(detail.getWindow().getDecorView()));

		// The ring and vibration come after the notification, so the platform is idled and then
		// polled.
		PlatformRun.idle(300);
		Vibrator vibrator = (Vibrator) app.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		AppRun.waitFor("the ring and the vibration", () -> players.get(0).isPlaying() && shadowOf(vibrator).getPattern() != null);
		assertEquals("[100, 300, 100, 300]", Arrays.toString(shadowOf(vibrator).getPattern()));
	}

	@Test
	public void missionPushSetsAnAlarmOnlyWhenAskedWhoseNotificationOpensTheMission() throws Exception {
		// Two missions in one push; only t1 asks for an early alert.
		calendar.onAppServiceMessageReceive("[" + mission("t1", "交周报", "1") + "," + mission("t2", "订会议室", "0") + "]");

		// Both missions count as unread, whether or not they ask for an alert.
		assertEquals(2, calendar.getAllUnReadMessageCount());
		assertTrue(open(posted("新的任务")) instanceof ActivityScheduleMissionDetail);
		AlarmManager alarms = (AlarmManager) app.getContext().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, set.size());
		// Worked trace: starttime 09:00 minus earlyAlertTime 15 gives 08:45 on the mission's day,
		// read in the default time zone, as the one trigger time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-01-02 08:45").getTime(), set.get(0).getTriggerAtMs());

		shadowOf(alarms).fireAlarm(set.get(0));
		// Firing only queues the alarm's broadcast; idling the main looper lets the receiver run
		// and post the reminder.
		shadowOf(Looper.getMainLooper()).idle();
		Activity detail = open(posted("任务提醒"));
		assertTrue(detail instanceof ActivityScheduleMissionDetail);
		// The first two texts show the mission type and t1's title, so the alarm belongs to the
		// mission that asked for it.
		assertEquals(Arrays.asList("个人任务", "交周报"), AppRun.texts(detail.getWindow().getDecorView()).subList(0, 2));
	}

	@Test
	public void deletePushCancelsAStoredMeetingAndPastMeetingsAreKeptQuietly() {
		calendar.onAppServiceMessageReceive(meeting("m1", "2099-01-02"));
		calendar.onAppServiceMessageReceive(meeting("m0", "2000-01-02"));
		assertEquals("a past meeting is stored but neither new nor announced", 1, posted().size());
		// The past meeting is still written to the database even though it is not announced.
		assertTrue(MeDbReq.getInstence(app.getContext()).CheckScheduleMeetingExist("m0"));
		assertEquals(1, calendar.getAllUnReadMessageCount());

		calendar.onAppServiceMessageReceive("[{\"result\":\"3\",\"pid\":\"m1\"}]");
		// Deleting m1 takes the unread count from 1 to 0 and posts a cancellation that opens
		// HomeActivity.
		assertEquals(0, calendar.getAllUnReadMessageCount());
		assertEquals(HomeActivity.class.getName(), shadowOf(posted("会议取消").contentIntent).getSavedIntent().getComponent().getClassName());

		calendar.onAppServiceMessageReceive("[{\"result\":\"3\",\"pid\":\"m1\"}]");
		calendar.onAppServiceMessageReceive("[{\"result\":\"7\"}]");
		// Two are m1's new-meeting notice and its cancellation; a second delete of m1 and the
		// unknown type add none.
		assertEquals("an unknown meeting or push type changes nothing", 2, posted().size());
	}

	@Test
	public void bookingGridComesFromTheRoomsCachedUnderTheServersMd5() {
		// Records which listener path each parse took.
		List<String> calls = new ArrayList<>();
		List<ArrayList<ArrayList<Integer>>> grids = new ArrayList<>();
		calendar.setOnTotalMeetingRoomListener(new CalendarManager.TotalMeetingRoomListener() {
			public ArrayList<String> onNewTotalMeetingRoom(ArrayList<MeetingRoomBean> list) {
				calls.add("new " + list.size());
				return pids(list);
			}

			public ArrayList<String> onMeetingRoomNotChanged() {
				calls.add("cached");
				// On the cached path the room ids come from the rooms already stored in the
				// database.
				return pids(MeDbReq.getInstence(app.getContext()).getAllMeetingRoom());
			}

			public void onFinalBookingRoomSuccess(ArrayList<ArrayList<Integer>> list) {
				grids.add(list);
			}
		});
		// Four slot start times, which become the four columns of each grid row.
		String[] slots = {"09:00", "09:30", "10:00", "10:30"};
		String reply = "{\"md5\":\"a1\",\"result\":\"1\",\"bookingmeetingroom\":[{\"roomid\":\"r2\",\"starttime\":\"09:00\",\"endtime\":\"09:30\"}],"
				+ "\"totalmeetingroom\":[{\"roomid\":\"r1\",\"roomname\":\"一号\",\"item_value\":\"a\",\"item_name\":\"本部\"},"
				+ "{\"roomid\":\"r2\",\"roomname\":\"二号\",\"item_value\":\"a\",\"item_name\":\"本部\"}]}";

		// The MD5 argument is read at each call: the first call sees a value other than "a1" and
		// takes the new-list path, which stores "a1", so the second call takes the cached path. An
		// empty string means success.
		assertEquals("", calendar.parsePlaceBookMD5Json(app.getConfig().getMeetingRoomMD5(), reply, slots, "2099-01-02"));
		assertEquals("", calendar.parsePlaceBookMD5Json(app.getConfig().getMeetingRoomMD5(), reply, slots, "2000-01-02"));

		assertEquals(Arrays.asList("new 2", "cached"), calls);
		// The second row is the one with r2's booking: its 09:00 to 09:30 booking marks the first
		// two of the four columns as 1.
		assertEquals("[[0, 0, 0, 0], [1, 1, 0, 0]]", grids.get(0).toString());
		assertEquals("past slots are 5, booked ones stay 1", "[[5, 5, 5, 5], [1, 1, 5, 5]]", grids.get(1).toString());
		assertEquals("无空闲会议室", calendar.parsePlaceBookMD5Json("a1", "{\"md5\":\"a1\",\"result\":\"0\",\"message\":\"无空闲会议室\"}", slots, "2099-01-02"));
		// A result of 0 returns the server's message, and a reply that is not JSON returns the
		// network error text.
		assertEquals("网络访问异常", calendar.parsePlaceBookMD5Json("a1", "<html>", slots, "2099-01-02"));
	}

	/**
	 * Turns rooms into their ids, the list the listener hands back.
	 */
	private static ArrayList<String> pids(List<MeetingRoomBean> rooms) {
		ArrayList<String> pids = new ArrayList<>();
		for (MeetingRoomBean room : rooms) {
			pids.add(room.getPid());
		}
		return pids;
	}

	@Test
	public void addAndDeleteRepliesReachTheListenerWithTheServersReason() {
		List<String> results = new ArrayList<>();
		calendar.setOnUpdateScheduleListener(new CalendarManager.updateSchedule() {
			public void updateScheduleSuccess(ScheduleBean sb) {
				results.add("ok " + sb.getScheduleId());
			}

			public void updateScheduleFail(ScheduleBean sb, String s) {
				results.add("fail " + s);
			}
		});
		// On success the bean is told its id from the reply's pid, giving "ok s9".
		calendar.parseUpdateSchedule("[{\"result\":\"1\",\"pid\":\"s9\"}]", new ScheduleBean());
		// On failure the reason is read from the pid field of the reply.
		calendar.parseUpdateSchedule("[{\"result\":\"0\",\"pid\":\"会议室已被预定\"}]", new ScheduleBean());
		calendar.parseUpdateSchedule("<html>", new ScheduleBean());
		assertEquals(Arrays.asList("ok s9", "fail 会议室已被预定", "fail 网络访问异常"), results);

		// The reply's fields come back as a map; an empty reply still gives a map, with the
		// failure text under pid.
		HashMap<String, String> deleted = calendar.parseDelectJson("[{\"result\":\"1\",\"pid\":\"s9\"}]");
		assertEquals("1", deleted.get("result"));
		assertEquals("删除失败", calendar.parseDelectJson("").get("pid"));
	}

	@Test
	public void newMissionFromAnotherScreenOpensTheNewScheduleScreenOnThatDay() {
		// HomeActivity stands as the other screen the new mission is started from.
		Activity from = AppRun.start(new Intent(app.getContext(), HomeActivity.class));
		Calendar day = Calendar.getInstance();
		// Calendar months count from 0, so MARCH is 2; the screen shows the month as 03.
		day.set(2099, Calendar.MARCH, 7);
		calendar.addMissionFromOtherActivity(from, day, "回访客户", true);

		Activity screen = AppRun.next(from);
		assertEquals(Arrays.asList("新建任务", "回访客户", "日期：2099-03-07"), AppRun.texts(screen.getWindow().getDecorView()));
	}
}
