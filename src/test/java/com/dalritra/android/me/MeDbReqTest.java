/*
 * Checks the per-user database opened at login. Its version is 90 and its tables are exactly the
 * seventeen listed. Schedules, meeting rooms, welcome flags and message temp IDs read back as
 * written. A final clean() zeroes the unread count of sessions while the schedule row stays.
 */
package com.dalritra.android.me;

import com.dalritra.android.me.app.AppMessageIDPollBean;
import com.dalritra.android.me.calendar.MeetingRoomBean;
import com.dalritra.android.me.calendar.ScheduleBean;
import com.example.hunanwounicom.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user's database (job 8): opened at login with the app's versionCode, every table there, rows read back. */
@RunWith(RobolectricTestRunner.class)
public class MeDbReqTest {

	@Test
	public void theDatabaseOfALoginHoldsEveryTableAtVersion90AndReadsBackWhatIsWritten() {
		UltraMeApplication app = AppRun.platformLogin("wangwu", "ww123456");
		MeDbReq db = MeDbReq.getInstence(app.getContext());
		assertEquals(90, MeDbReq.version);
		TreeSet<String> tables = new TreeSet<>();
		// Filters out SQLite's internal tables and Android's android_metadata so only the app's
		// tables are compared; the TreeSet makes their order irrelevant.
		for (String[] row : db.QuerySQL("select name from sqlite_master where type = 'table' and name not like 'sqlite%' and name <> 'android_metadata'")) {
			tables.add(row[0]);
		}
		assertEquals(new TreeSet<>(Arrays.asList("ENTERPRISE_BULLETIN", "HISTORY_IMS", "LATEST_HISTORY_IMS", "SYS_NOTIFY", "Schedule_Meeting",
				"Schedule_Meeting_Room", "app_message_temp_IDs", "app_service", "app_session", "app_welcome_flag", "commonsession",
				"favourite_app_msg", "history_app_msg", "history_employee", "history_group", "recv_files", "v_call_log")), tables);

		ScheduleBean mission = new ScheduleBean();
		mission.setType(2);
		mission.setStartDay("2030-01-02");
		mission.setStartTime("09:00");
		mission.setTitle("交周报");
		mission.setScheduleId("t-1");
		mission.setMissionEarlier(15);
		mission.setMissionTypeString("周报");
		db.addSchedule(mission);
		// Schedules are looked up by the mission type string set above; the row must return title,
		// id, start and reminder minutes unchanged.
		ScheduleBean back = db.loadScheduleBean("周报").get(0);
		assertEquals(Arrays.asList("交周报", "t-1", "2030-01-02 09:00", 15), Arrays.asList(back.getTitle(), back.getScheduleId(),
				back.getStartDay() + " " + back.getStartTime(), back.getMissionEarlier()));

		MeetingRoomBean room = new MeetingRoomBean();
		room.setPid("r-3");
		room.setName("三楼会议室");
		room.setAreaPid("a-1");
		room.setAreaName("长沙");
		db.addScheduleMeetingRoom(new ArrayList<>(Arrays.asList(room)));
		MeetingRoomBean roomBack = db.getAllMeetingRoom().get(0);
		assertEquals(Arrays.asList("r-3", "三楼会议室", "a-1", "长沙"), Arrays.asList(roomBack.getPid(), roomBack.getName(), roomBack.getAreaPid(), roomBack.getAreaName()));

		// A welcome flag is keyed by app key and version and is absent until added.
		assertFalse(db.hasAppWelcomeFlag("notice", "v1"));
		db.addAppWelcomeFlag("notice", "v1");
		assertTrue(db.hasAppWelcomeFlag("notice", "v1"));
		db.saveMessageTempID(new AppMessageIDPollBean("5002"));
		assertTrue(db.checkMessageTempIDExist("5002"));

		// A raw session row with three unread messages gives clean() something to clear.
		db.ExecuteSQL("insert into app_session(sipId, unReadMessageCount) values('sip:13800000001@me', 3)");
		db.clean();
		// After clean() the unread total is 0, yet Schedule_Meeting still holds its one row, so
		// clean() does not empty every table.
		assertEquals(0, db.getSessionUnReadCount());
		List<String[]> kept = db.QuerySQL("select count(*) from Schedule_Meeting");
		assertEquals("1", kept.get(0)[0]);
	}
}
