/*
 * Receives pushed schedule messages from the app session service and turns their JSON into
 * ScheduleBean lists. Beans not yet stored are saved through MeDbReq. Each batch that changes the
 * database then sends a change broadcast, passes the capped unread count to every
 * ScheduleAddListener, posts a system notification and rings. It also parses server replies for
 * meeting rooms, the room booking grid, schedule updates and deletions, and hands results to
 * listener fields that callers set. Action parameter strings are filled by onServiceLoadSuccess
 * and set to null by close.
 */
package com.dalritra.android.me.calendar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalritra.android.Closeable;
import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.app.AppAction;
import com.dalritra.android.me.app.AppSessionManager;
import com.dalritra.android.me.core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程管理 可被多个Acitvity和Manager调用
 * 
 * 
 */
public class CalendarManager implements AppSessionManager.AppServiceWatcher, Closeable {
	/**
	 * Each registered listener gets onScheduleLoadDataSuccess from onServiceLoadSuccess, and only
	 * when the session manager lists at least one schedule app.
	 */
	public interface onScheduleLoadDataListener {
		public void onScheduleLoadDataSuccess();

		public void onScheduleLoadDataFail();
	}

	/**
	 * Values stored through ScheduleBean.setType: parseGetMission always uses MISSIONSCHEDULE,
	 * while parseGetSchedule takes the server's numeric meetingtype as it is.
	 */
	public static final int PHONEMEETINGSCHEDULE = 0;
	public static final int ROOMMEETINGSCHEDULE = 1;
	public static final int MISSIONSCHEDULE = 2;
	private UltraMeApplication mApp;
	/**
	 * Action parameter strings taken from the first schedule app's AppAction in
	 * onServiceLoadSuccess; they stay null until then and again after close.
	 */
	private String getMeetingRoom;
	private String getMeetingInfo;
	private String addMeeting;
	private String delMeeting;
	/**
	 * True when the session had already loaded at construction or a schedule app was found on
	 * load; nothing in this class sets it back to false, and close leaves it as it is.
	 */
	private boolean loadSuccess;
	/**
	 * Load listeners are deduplicated on add, but add listeners are appended without a check, so
	 * one added twice is called twice per event.
	 */
	private ArrayList<onScheduleLoadDataListener> scheduleLoadDataListenerList;
	private ArrayList<ScheduleAddListener> onScheduleAddListenerList;

	/**
	 * Called with the unread schedule count, capped at 999, after a push insert or delete and from
	 * getAllUnReadMessageCountAndNotity.
	 */
	public interface ScheduleAddListener {
		public void onScheduleAdd(int unReadCount);
	}

	/**
	 * Fed by parseUpdateSchedule; on failure the string is either the server's pid field or a
	 * fixed network error message.
	 */
	public interface updateSchedule {
		public void updateScheduleSuccess(ScheduleBean sb);

		// s 为失败原因
		public void updateScheduleFail(ScheduleBean sb, String s);
	}

	/**
	 * Drives parsePlaceBookMD5Json: the pid list a callback returns fixes the row order of the
	 * booking grid, and a null list makes that grid null.
	 */
	public interface TotalMeetingRoomListener {
		// 如果有新的会议室信息，保存到数据库中，返回预定会议室信息的会议室pid列表 否则 返回null
		public ArrayList<String> onNewTotalMeetingRoom(ArrayList<MeetingRoomBean> list);

		// 如果没有更新的会议室信息，返回预定会议室信息的会议室pid列表 否则 返回null
		public ArrayList<String> onMeetingRoomNotChanged();

		/**
		 * Receives the grid from parsePlaceBookJson, one row per returned pid and one column per
		 * time slot; it is null when parsing failed.
		 */
		public void onFinalBookingRoomSuccess(ArrayList<ArrayList<Integer>> list);
	}

	private updateSchedule onUpdateScheduleListener;
	private TotalMeetingRoomListener onTotalMeetingRoomListener;

	/**
	 * loadSuccess may already be true here, but the action parameter fields stay null until
	 * onServiceLoadSuccess runs.
	 */
	public CalendarManager(UltraMeApplication application) {
		mApp = application;
		scheduleLoadDataListenerList = new ArrayList<CalendarManager.onScheduleLoadDataListener>();
		onScheduleAddListenerList = new ArrayList<CalendarManager.ScheduleAddListener>();
		AppSessionManager laManager = mApp.getAppSessionManager();
		// 判断当前状态
		if (laManager.getState() == AppSessionManager.STATE_APP_LOAD_SUCCESS) {
			loadSuccess = true;
		}
	}

	@Override
	public void onServiceChange() {
	}

	/**
	 * The payload is a JSON array whose first element's result picks the action. A parse failure
	 * yields "0", which matches no case, while a non-numeric result makes Integer.parseInt throw
	 * out of this method.
	 */
	public void onAppServiceMessageReceive(String payload) {
		Log.i("dz", "message = " + payload);
		int type = Integer.parseInt(parsePushScheduleJson(payload));
		ArrayList<ScheduleBean> sbList;
		switch (type) {
		// Only beans whose id is not already stored are inserted, and every side effect below
		// needs at least one insert. The notification still uses the payload's first bean and is
		// skipped when isOutTime is true.
		case 1:// 新增会议
			boolean newInsert = false;
			sbList = parseGetSchedule(payload);
			int sbListSize = sbList.size();
			for (int i = 0; i < sbListSize; i++) {
				if (!MeDbReq.getInstence(mApp.getContext()).CheckScheduleMeetingExist(sbList.get(i).getScheduleId())) {
					MeDbReq.getInstence(mApp.getContext()).addSchedule(sbList.get(i));
					newInsert = true;
				}
			}
			if (newInsert) {
				mApp.getContext().sendBroadcast(new Intent("com.dalritra.android.me.SCHEDULECHANGEBROADCAST"));
				for (ScheduleAddListener scheduleAddListener : onScheduleAddListenerList) {
					if (scheduleAddListener != null) {
						scheduleAddListener.onScheduleAdd(getAllUnReadMessageCount());
					}
				}
				if(!sbList.get(0).isOutTime()){
					onPushAddNotify(sbList.get(0));
				}
				mApp.ringNewmsg();
			}
			break;
		// The cancellation notification is posted before the row is deleted; an id that is not
		// stored causes no broadcast, no listener call and no ring.
		case 3:// 删除会议
			String pid = parsePushDelectScheduleJson(payload);
			if (MeDbReq.getInstence(mApp.getContext()).CheckScheduleMeetingExist(pid)) {
				onPushDelectNotify(pid);
				MeDbReq.getInstence(mApp.getContext()).delectSchedule(pid);
				mApp.getContext().sendBroadcast(new Intent("com.dalritra.android.me.SCHEDULECHANGEBROADCAST"));
				for (ScheduleAddListener scheduleAddListener : onScheduleAddListenerList) {
					if (scheduleAddListener != null) {
						scheduleAddListener.onScheduleAdd(getAllUnReadMessageCount());
					}
				}
				mApp.ringNewmsg();
			}

			break;
		case 11://新增任务
			boolean misNewInsert = false;
			sbList = parseGetMission(payload);
			sbListSize = sbList.size();
			for (int i = 0; i < sbListSize; i++) {
				if (!MeDbReq.getInstence(mApp.getContext()).CheckScheduleMissionExist(sbList.get(i).getScheduleId())) {
					MeDbReq.getInstence(mApp.getContext()).addSchedule(sbList.get(i));
					// The row id of the bean just inserted is stored on the bean before the alarm
					// is set, so the bean in the alarm intent carries it, and it doubles as the
					// PendingIntent request code RemoveAlarmTime needs.
					int _idLast = MeDbReq.getInstence(mApp.getContext()).getLastSchedule();
					sbList.get(i).set_id(_idLast);
					if (sbList.get(i).isAlertEnable()) {
						AddAlarmTime(mApp.getContext(), sbList.get(i).getMissionEarlier(),sbList.get(i), _idLast);
					}
					misNewInsert = true;
				}
			}
			if (misNewInsert) {
				mApp.getContext().sendBroadcast(new Intent("com.dalritra.android.me.SCHEDULECHANGEBROADCAST"));
				for (ScheduleAddListener scheduleAddListener : onScheduleAddListenerList) {
					if (scheduleAddListener != null) {
						scheduleAddListener.onScheduleAdd(getAllUnReadMessageCount());
					}
				}
				onPushMissionNotify(sbList.get(0));
				mApp.ringNewmsg();
			}
			break;
		}
	}

	/**
	 * The string payload is expected at index 5 of the params array.
	 */
	public void onAppServiceMessageReceive(Object[] params) {
		String payload = (String) params[5];
		this.onAppServiceMessageReceive(payload);
	}

	/**
	 * Logs each element of params with its index through DebugUtil.e.
	 */
	private void debugParams(Object[] params) {
		int size = params.length;
		for (int i = 0; i < size; i++) {
			DebugUtil.e("params[" + i + "]:  " + params[i]);
		}
	}

	/**
	 * 获取服务器会议室信息
	 * 
	 * @param json
	 * @return
	 */
	public ArrayList<HashMap<String, String>> parsePlaceJson(String json) {
		// Renames roomid to pid in each map. For example, [{"roomid":"7","roomname":"A"}] gives
		// one map {pid=7, roomname=A}. Input that is not an array returns null, and a later error
		// returns the maps built so far.
		ArrayList<HashMap<String, String>> arrayList = null;
		try {
			JSONArray ja = new JSONArray(json);
			arrayList = new ArrayList<HashMap<String, String>>();
			int s = ja.length();
			for (int i = 0; i < s; i++) {
				JSONObject jo = ja.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pid", jo.getString("roomid"));
				map.put("roomname", jo.getString("roomname"));
				arrayList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * 解析服务器会议信息，判断返回数据库是否需要重新插入数据库，若无，返回数据库中全部会议信息
	 * 
	 * @param json
	 *            服务器最新会议信息
	 * @return
	 */
	public ArrayList<MeetingRoomBean> parseAllMeetingRoomJson(String json) {
		// The stored rooms win: the json is parsed and inserted only when the database has none,
		// otherwise it is ignored. parsePlaceBookMD5Json deletes the stored rooms just before
		// calling, so that path reaches the parse once the table is empty.
		ArrayList<MeetingRoomBean> alreadyHaveList = MeDbReq.getInstence(mApp.getContext()).getAllMeetingRoom();
		ArrayList<MeetingRoomBean> arrayList = null;
		// 数据库中会议室信息为空，若果返回数据
		if (alreadyHaveList == null || alreadyHaveList.size() == 0) {
			try {
				JSONArray ja = new JSONArray(json);
				arrayList = new ArrayList<MeetingRoomBean>();
				int s = ja.length();
				for (int i = 0; i < s; i++) {
					JSONObject jo = ja.getJSONObject(i);
					MeetingRoomBean mb = new MeetingRoomBean();
					mb.setName(jo.getString("roomname"));
					mb.setPid(jo.getString("roomid"));
					mb.setAreaPid(jo.getString("item_value"));
					mb.setAreaName(jo.getString("item_name"));
					arrayList.add(mb);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;// 服务器解析错误，返回空
			}
			if (arrayList != null && arrayList.size() != 0) {
				MeDbReq.getInstence(mApp.getContext()).addScheduleMeetingRoom(arrayList);
			}
			return arrayList;
		} else {
			return alreadyHaveList;
		}
	}

	/**
	 * 获取预定的会议室信息 所有会议室信息 MD5验证
	 * 
	 * @param currentMD5
	 * @param json
	 * @param mins
	 * @param currentCalendar
	 * @return
	 */
	public String parsePlaceBookMD5Json(String currentMD5, String json, String[] mins, String currentCalendar) {
		// Returns "" on success, the server's message when result is not "1", and this default on
		// a JSONException. A null currentMD5 throws a NullPointerException that this handler does
		// not catch.
		String message = "网络访问异常";
		try {
			JSONObject jo = new JSONObject(json);
			String newMD5 = jo.getString("md5");
			if (jo.getString("result").equals("1")) {
				if (currentMD5.equals(newMD5)) {
					if (onTotalMeetingRoomListener != null) {
						ArrayList<String> pidList = onTotalMeetingRoomListener.onMeetingRoomNotChanged();
						// Rooms are unchanged, so the listener supplies the pid list from stored
						// data and only the booking grid is rebuilt.
						ArrayList<ArrayList<Integer>> bookingList = parsePlaceBookJson(jo.getString("bookingmeetingroom"), pidList, mins, currentCalendar);
						onTotalMeetingRoomListener.onFinalBookingRoomSuccess(bookingList);
					}
				} else {
					// The order matters: stored rooms are deleted first so parseAllMeetingRoomJson
					// takes the server list, and the new MD5 is saved before the callbacks run.
					MeDbReq.getInstence(mApp.getContext()).delectTotalMeetingRoom();
					mApp.getConfig().setMeetingRoomMD5(newMD5);
					ArrayList<MeetingRoomBean> allRoomList = parseAllMeetingRoomJson(jo.getString("totalmeetingroom"));
					if (onTotalMeetingRoomListener != null) {
						ArrayList<String> pidList = onTotalMeetingRoomListener.onNewTotalMeetingRoom(allRoomList);
						ArrayList<ArrayList<Integer>> bookingList = parsePlaceBookJson(jo.getString("bookingmeetingroom"), pidList, mins, currentCalendar);
						onTotalMeetingRoomListener.onFinalBookingRoomSuccess(bookingList);
					}
				}
				message = "";
			} else {
				message = jo.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * currentCalendar is a yyyy-MM-dd day and mins holds HH:mm slot times. Each cell first gets 5
	 * if its slot starts before now, else 0, and bookings then set 1 over either value. Any
	 * exception, such as a null pidList or a bad time, returns null instead of a partial grid.
	 */
	public ArrayList<ArrayList<Integer>> parsePlaceBookJson(String json, ArrayList<String> pidList, String[] mins, String currentCalendar) {
		ArrayList<ArrayList<Integer>> bookList = null;
		try {
			JSONArray ja = new JSONArray(json);
			bookList = new ArrayList<ArrayList<Integer>>();
			int minLength = mins.length;
			int pidListSize = pidList.size();
			for (int i = 0; i < pidListSize; i++) {// 值为0时，未预定；5为已过期；1为已预定
				ArrayList<Integer> tmplist = new ArrayList<Integer>();
				for (int j = 0; j < minLength; j++) {
					// 判断结束期是否小于当前时间，过期的会议不能预定
					SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String startFinalTime = currentCalendar + " " + mins[j];
					Date startFinalDate = sd.parse(startFinalTime);
					if (startFinalDate.before(Calendar.getInstance().getTime())) {
						tmplist.add(5);
					} else {
						tmplist.add(0);
					}
				}
				bookList.add(tmplist);
			}

			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			int length = ja.length();
			// Bookings for rooms missing from pidList are skipped; starttime and endtime are
			// parsed as bare HH:mm times, so the comparisons ignore the date.
			for (int i = 0; i < length; i++) {
				JSONObject jo = ja.getJSONObject(i);
				String roomid = jo.getString("roomid");
				Date startDate = df.parse(jo.getString("starttime"));
				Date endDate = df.parse(jo.getString("endtime"));
				if (pidList.contains(roomid)) {
					ArrayList<Integer> tmplist = bookList.get(pidList.indexOf(roomid));
					for (int j = 0; j < minLength; j++) {
						// A slot is marked when start <= slot <= end, both ends included. For
						// example, with slots 09:00, 09:30 and 10:00 and a booking from 09:15 to
						// 10:00, 09:00 is skipped because the start is after it, while 09:30 and
						// 10:00 both become 1.
						if (!(startDate.after(df.parse(mins[j])) || endDate.before(df.parse(mins[j])))) {
							tmplist.set(j, 1);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bookList = null;
		}

		return bookList;
	}

	/**
	 * 是否预定成功 需在线
	 * 
	 * @param json
	 * @param sb
	 */
	public void parseUpdateSchedule(String json, ScheduleBean sb) {
		// Only the first array element is read. On result "1" the server pid becomes the schedule
		// id, but only when a listener is set. Otherwise the pid field is passed as the failure
		// reason, and any exception reports the network error message.
		try {
			JSONObject jobj = new JSONArray(json).getJSONObject(0);
			if (jobj.getString("result").equals("1")) {
				if (onUpdateScheduleListener != null) {
					sb.setScheduleId(jobj.getString("pid"));
					onUpdateScheduleListener.updateScheduleSuccess(sb);
				}
			} else {
				if (onUpdateScheduleListener != null) {
					onUpdateScheduleListener.updateScheduleFail(sb, jobj.getString("pid"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (onUpdateScheduleListener != null) {
				onUpdateScheduleListener.updateScheduleFail(sb, "网络访问异常");
			}
		}
	}

	/**
	 * 推送接受到的预定信息
	 * 
	 * @param json
	 * @return
	 */
	private String parsePushScheduleJson(String json) {
		// Defaults to "0" so that unparseable payloads fall through the switch in
		// onAppServiceMessageReceive.
		String result = "0";
		try {
			JSONArray array = new JSONArray(json);
			JSONObject jobj = array.getJSONObject(0);
			result = jobj.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 推送接受删除预定信息
	 * 
	 * @param json
	 * @return
	 */
	private String parsePushDelectScheduleJson(String json) {
		// Returns null when the payload cannot be parsed.
		String pid = null;
		try {
			JSONArray array = new JSONArray(json);
			JSONObject jobj = array.getJSONObject(0);
			pid = jobj.getString("pid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pid;
	}

	/**
	 * An empty startday falls back to meetingday. Only the first bean gets the new flag: it is set
	 * when the owner's phone differs from the user's own phone and cleared again when isOutToday
	 * is true. An exception returns the beans parsed so far.
	 */
	private ArrayList<ScheduleBean> parseGetSchedule(String json) {
		ArrayList<ScheduleBean> pushScheduleBeanList = new ArrayList<ScheduleBean>();
		try {
			JSONArray array = new JSONArray(json);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject jobj = array.getJSONObject(i);
				ScheduleBean sb = new ScheduleBean();
				sb.setPersonPhoneNumber(jobj.getString("comobile"));
				sb.setOwnerPhoneNumber(jobj.getString("mobile"));
				sb.setEndDay(jobj.getString("endday"));
				sb.setEndTime(jobj.getString("endtime"));
				sb.setStartDay(jobj.getString("startday").equals("")?jobj.getString("meetingday"):jobj.getString("startday"));
				sb.setStartTime(jobj.getString("starttime"));
				sb.setType(Integer.parseInt(jobj.getString("meetingtype")));
				sb.setScheduleId(jobj.getString("pid"));
				sb.setPlace(jobj.getString("roomname"));
				sb.setOwner(jobj.getString("username"));
				sb.setPerson(jobj.getString("corpman"));
				sb.setTitle(jobj.getString("title"));
				sb.setRemarks(jobj.getString("memo"));
				if(i == 0){
					sb.setNew(!mApp.getSelfInfoManager().getSelfInfo().getStrPhone().equals(sb.getOwnerPhoneNumber()));
					if(sb.isOutToday()){//过期了就不显示了
						sb.setNew(false);
					}
				}
				sb.setMissionTypeString(sb.getTypeString());
				pushScheduleBeanList.add(sb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushScheduleBeanList;
	}

	/**
	 * 解析删除状况
	 * 
	 * @param json
	 * @return result = 1成功 -1解析错误 ，pid代表失败信息
	 */
	public HashMap<String, String> parseDelectJson(String json) {
		// Always returns a map with result and pid keys; any parse error gives result "-1" and a
		// fixed failure message.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONArray array = new JSONArray(json);
			JSONObject jobj = array.getJSONObject(0);

			map.put("result", jobj.getString("result"));
			map.put("pid", jobj.getString("pid"));
		} catch (Exception e) {
			map.put("result", "-1");
			map.put("pid", "删除失败");
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Unlike parseGetSchedule, the type is fixed, place is empty, remarks copy the title and every
	 * bean gets the new flag. An exception returns the beans parsed so far.
	 */
	private ArrayList<ScheduleBean> parseGetMission(String json) {
		ArrayList<ScheduleBean> pushScheduleBeanList = new ArrayList<ScheduleBean>();
		try {
			JSONArray array = new JSONArray(json);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject jobj = array.getJSONObject(i);
				ScheduleBean sb = new ScheduleBean();
				sb.setPersonPhoneNumber(jobj.getString("comobile"));
				sb.setOwnerPhoneNumber(jobj.getString("mobile"));
				sb.setEndDay(jobj.getString("endday"));
				sb.setEndTime(jobj.getString("endtime"));
				sb.setStartDay(jobj.getString("meetingday"));
				sb.setStartTime(jobj.getString("starttime"));
				sb.setType(MISSIONSCHEDULE);
				sb.setScheduleId(jobj.getString("pid"));
				sb.setPlace("");
				sb.setOwner(jobj.getString("username"));
				sb.setPerson(jobj.getString("corpman"));
				sb.setTitle(jobj.getString("title"));
				sb.setRemarks(jobj.getString("title"));
				// Minutes before the start; onAppServiceMessageReceive passes this value to
				// AddAlarmTime when the alert is enabled.
				sb.setMissionEarlier(Integer.parseInt(jobj.getString("earlyAlertTime")));
				sb.setAlertEnable(!jobj.getString("earlyAlertStatus").equals("0"));//若 earlyAlertStatus is 0 则为无提醒，若非0则为有提醒
				sb.setNew(!mApp.getSelfInfoManager().getSelfInfo().getStrPhone().equals(sb.getOwnerPhoneNumber()));
				if(sb.isOutToday()){//过期了就不显示了
					sb.setNew(false);
				}
				sb.setMissionTypeString(jobj.getString("taskType"));
				pushScheduleBeanList.add(sb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushScheduleBeanList;
	}

	/**
	 * Opens the new schedule screen preset to the month (yyyy-MM) and day (dd) of the given
	 * calendar, or of now when it is null; isNotice travels as toMission.
	 */
	public void addMissionFromOtherActivity(Context context,Calendar currentCalendar,String remark,boolean isNotice){
		Intent i = new Intent(context, Contants.activityGroupNewSchedule);
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat sd2 = new SimpleDateFormat("dd");
		if(currentCalendar == null){
			currentCalendar = Calendar.getInstance();
		}
		i.putExtra("defaultStartMonth", sd.format(currentCalendar.getTime()));
		i.putExtra("defaultStartDay", sd2.format(currentCalendar.getTime()));
		i.putExtra("toMission",isNotice);
		i.putExtra("remark", remark);
		context.startActivity(i);
	}
	
	/**
	 * 添加提醒
	 * 
	 * @param context
	 * @param earlier
	 *            在会议开始前多久提醒
	 * @param sb
	 * @param _id
	 */
	public void AddAlarmTime(Context context, int earlier, ScheduleBean sb, int _id) {
		// The alarm time is start minus earlier minutes: a start of 14:30 with earlier 15 gives an
		// alarm at 14:15 the same day. If the start cannot be parsed, the exception is printed and
		// no alarm is set.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date tmpDate = sd.parse(sb.getStartDay() + " " + sb.getStartTime());
			Calendar c = Calendar.getInstance();
			c.setTime(tmpDate);
			c.add(Calendar.MINUTE, -earlier);
			AddAlarmTime(context, c, sb, _id);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void AddAlarmTime(Context context, Calendar calendar, ScheduleBean sb, int _id) {
		Intent intent = new Intent(context, ScheduleAlarmBroadCast.class);
		intent.putExtra("ScheduleBean", sb);
		// The request code is the row id. With flags 0, an existing matching PendingIntent for the
		// same id is returned as is and keeps its earlier extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), _id, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	public void RemoveAlarmTime(Context context, int _id) {
		// Extras are not part of PendingIntent matching, so the same component and request code
		// find the alarm set by AddAlarmTime.
		Intent intent = new Intent(context, ScheduleAlarmBroadCast.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), _id, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/************************ 其他信息 *****************************/
	public int getAllUnReadMessageCount() {
		// Caps the count at 999, so a stored count of 1500 is reported as 999.
		int count = MeDbReq.getInstence(mApp.getContext()).getUnReadScheduleCount();
		if (count > 999) {
			count = 999;
		}
		return count;
	}

	/**
	 * 获取未读消息并通知监听者
	 */
	public void getAllUnReadMessageCountAndNotity() {
		// The count is read from the database again for each listener; null entries are skipped.
		for (ScheduleAddListener scheduleAddListener : onScheduleAddListenerList) {
			if (scheduleAddListener != null) {
				scheduleAddListener.onScheduleAdd(getAllUnReadMessageCount());
			}
		}
	}

	/************************ 接口事件 ******************************/
	public updateSchedule getOnUpdateScheduleListener() {
		return onUpdateScheduleListener;
	}

	public void setOnUpdateScheduleListener(updateSchedule onUpdateScheduleListener) {
		this.onUpdateScheduleListener = onUpdateScheduleListener;
	}

	@Override
	public void onServiceLoadSuccess() {
		// Nothing happens when no schedule app is listed. Otherwise only the first app's action
		// parameters are read, and they are stored before the load listeners run, so the listeners
		// can read them through the getters.
		int size = mApp.getAppSessionManager().getScheduleAppList().size();
		if (size > 0) {
			loadSuccess = true;
			AppAction aaTmp = mApp.getAppSessionManager()
					.getScheduleAppList().get(0).getAppAction();
			getMeetingRoom = aaTmp.getActionParam("getMeetingRoom");
			getMeetingInfo = aaTmp.getActionParam("getMeetingInfo");
			addMeeting = aaTmp.getActionParam("addMeeting");
			delMeeting = aaTmp.getActionParam("delMeeting");
			for (int i = 0; i < scheduleLoadDataListenerList.size(); i++) {
				scheduleLoadDataListenerList.get(i).onScheduleLoadDataSuccess();
			}
		}
	}

	@Override
	public void onServiceLoadFailed() {
		// Only logged: load listeners get no failure call and loadSuccess is unchanged.
		Log.i("CalendarManager", "onServiceLoadFailed");
	}

	public String getGetMeetingRoom() {
		return getMeetingRoom;
	}

	public String getGetMeetingInfo() {
		return getMeetingInfo;
	}

	public String getAddMeeting() {
		return addMeeting;
	}

	public String getDelMeeting() {
		return delMeeting;
	}

	public boolean isLoadSuccess() {
		return loadSuccess;
	}

	public void addScheduleLoadDataListener(onScheduleLoadDataListener onscheduleLoadDataListener) {
		// Null and duplicate listeners are ignored.
		if (onscheduleLoadDataListener != null && !scheduleLoadDataListenerList.contains(onscheduleLoadDataListener)) {
			scheduleLoadDataListenerList.add(onscheduleLoadDataListener);
		}
	}

	public void removeScheduleLoadDataListener(onScheduleLoadDataListener onscheduleLoadDataListener) {
		if (onscheduleLoadDataListener != null && scheduleLoadDataListenerList.contains(onscheduleLoadDataListener)) {
			scheduleLoadDataListenerList.remove(onscheduleLoadDataListener);
		}
	}

	/**
	 * Appends without checking for null or duplicates; null entries are skipped when listeners are
	 * called.
	 */
	public void setOnScheduleAddListener(ScheduleAddListener onScheduleAddListener) {
		onScheduleAddListenerList.add(onScheduleAddListener);
	}

	public void removeScheduleAddListener(ScheduleAddListener onScheduleAddListener) {
		onScheduleAddListenerList.remove(onScheduleAddListener);
	}

	public TotalMeetingRoomListener getOnTotalMeetingRoomListener() {
		return onTotalMeetingRoomListener;
	}

	public void setOnTotalMeetingRoomListener(TotalMeetingRoomListener onTotalMeetingRoomListener) {
		this.onTotalMeetingRoomListener = onTotalMeetingRoomListener;
	}

	private void onPushAddNotify(ScheduleBean sb) {
		// Each notification gets an id from a time-seeded Random, so a new one normally appears
		// beside earlier ones instead of replacing them. Request code 0 with FLAG_CANCEL_CURRENT
		// replaces any earlier intent for this detail activity.
		int messageId = (new Random(System.currentTimeMillis())).nextInt();
		NotificationManager mNotificationManager = (NotificationManager) mApp.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.schedule_mission, "日程提醒",
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intentTmp = new Intent(mApp.getContext(), Contants.activityScheduleMeetingDetail);
		intentTmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentTmp.putExtra("ScheduleBean", sb);
		PendingIntent contentIntent = PendingIntent.getActivity(mApp.getContext(), 0, intentTmp,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(messageId, notification);
	}

	/**
	 * Opens the main activity and carries no schedule data.
	 */
	private void onPushDelectNotify(String message) {
		int messageId = (new Random(System.currentTimeMillis())).nextInt();
		NotificationManager mNotificationManager = (NotificationManager) mApp.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.schedule_mission, "会议取消",
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intentTmp = new Intent(mApp.getContext(), Contants.activityMain);
		intentTmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(mApp.getContext(), 0, intentTmp,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(messageId, notification);
	}
	/**
	 * Opens the mission detail activity with the first new mission bean.
	 */
	private void onPushMissionNotify(ScheduleBean sb) {
		int messageId = (new Random(System.currentTimeMillis())).nextInt();
		NotificationManager mNotificationManager = (NotificationManager) mApp.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.schedule_mission, "新的任务",
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intentTmp = new Intent(mApp.getContext(), Contants.activityScheduleMissionDetail);
		intentTmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentTmp.putExtra("ScheduleBean", sb);
		PendingIntent contentIntent = PendingIntent.getActivity(mApp.getContext(), 0, intentTmp,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(messageId, notification);
	}
	
	@Override
	public void close() {
		// Clearing the stored MD5 makes the next parsePlaceBookMD5Json call see a change and
		// reload the rooms, unless the server's MD5 is also empty. Listeners and loadSuccess are
		// left as they are.
		mApp.getConfig().setMeetingRoomMD5("");
		addMeeting = null;
		getMeetingRoom = null;
		getMeetingInfo = null;
		delMeeting = null;
	}
}
