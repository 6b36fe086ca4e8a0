/*
 * Provides one shared data-access object over a local SQLite database that MeDbHelper opens for
 * the last login account and server IP in Contants. Every data method locks on the helper, opens a
 * database from it, runs one query or write, then closes the cursor and the database before it
 * returns, so no handle outlives a call. The tables cover favourite and history app messages,
 * per-app unread counts and last state in app_service, session unread counts, calendar schedules,
 * meeting rooms, welcome-page flags, pushed message IDs, latest IM history and common sessions.
 * Get the object through getInstence; after close() the same object has no helper, so only a fresh
 * getInstence result is usable.
 */
package com.dalritra.android.me;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.app.AppMessage;
import com.dalritra.android.me.app.AppMessageIDPollBean;
import com.dalritra.android.me.app.AppSessionManager;
import com.dalritra.android.me.app.LightAppSession;
import com.dalritra.android.me.calendar.CalendarManager;
import com.dalritra.android.me.calendar.MeetingRoomBean;
import com.dalritra.android.me.calendar.ScheduleBean;
import com.dalritra.android.me.im.Session;
import com.dalritra.android.util.DateUtil;
import com.dalritra.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MeDbReq {

	/**
	 * Shared instance; getInstence rebuilds it when it is null or not inited, and close() clears
	 * it when it is the closed instance.
	 */
	private static MeDbReq instence;


	/**
	 * Opens the database and also serves as the lock object for every data method; close() sets it
	 * to null.
	 */
	private MeDbHelper databaseHelper;

	/**
	 * Becomes true only after init has finished opening the database, so a failed init leaves it
	 * false and the next getInstence retries.
	 */
	private boolean inited = false;
	
	/**
	 * Database version handed to MeDbHelper; getVersion overwrites it with the app's versionCode,
	 * and it stays at its previous value if the package lookup fails.
	 */
	public static int version = 1;
	
	/**
	 * The version must be read first because the helper's constructor takes it; opening a writable
	 * database here makes any open failure surface during initialisation.
	 */
	private void init(Context context, String account, String serverIp){
		getVersion(context);
		databaseHelper = new MeDbHelper(context, version, account, serverIp);
		databaseHelper.getWritableDatabase();
		inited = true;
	}
	
	public boolean isInited(){
		return inited;
	}
	
	/**
	 * Static synchronized, so it locks the class, the same lock close() uses to reset the
	 * singleton. The context, account and server IP are used only when a new instance is built;
	 * later calls return the existing one.
	 */
	public synchronized static MeDbReq getInstence(Context context){
		if(instence == null || instence.isInited() == false){
			instence = new MeDbReq();
			instence.init(context, Contants.LastLoginAccount, Contants.serverIp);
		}		
		return instence;
	}
	
	/**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static int getVersion(Context con) 
    {
        // On NameNotFoundException the stack trace is printed and the previous static version is
        // returned unchanged.
        try {
            PackageManager manager = con.getPackageManager();
            PackageInfo info = manager.getPackageInfo(con.getPackageName(), 0);
            version =  info.versionCode; 
        } catch (PackageManager.NameNotFoundException e) 
        {
        	e.printStackTrace();
        }
        
        return version;
    } 
	

    
    /**
     * Favourite messages table; its rows are paged by insertTime.
     */
    private static final String favourite_app_msg = "favourite_app_msg";
    
    /**
     * Reads favourites of every app key, despite the name, older than beforeTime, newest first,
     * capped by limitStr, then inserts each at index 0 so the list ends oldest first. Example:
     * rows at 300, 200, 100 with beforeTime "400" and limit "2" query as 300, 200 and return [200,
     * 300].
     */
    public List<AppMessage> loadFavAppMsgListByAppKey(String beforeTime, String limitStr, AppSessionManager mApp) {
		synchronized (databaseHelper) {
			List<AppMessage> tempVec = new ArrayList<AppMessage>();

			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor query = db.query(favourite_app_msg, new String[]{"receiveTime", "json", "insertTime", "msgForward"}, 
					"insertTime < ?", 
					new String[]{beforeTime}, 
					null, 
					null, 
					"insertTime desc", 
					limitStr);
			while (query.moveToNext()) {
				AppMessage am = new AppMessage(mApp);
				
				String receiveTime = query.getString(0);
				String json = query.getString(1);
				String insertTime = query.getString(2);
				String msgForward = query.getString(3);
				// Forward data is set before parsing, but a row whose json fails to parse is only
				// logged and left out of the result.
				am.setMsgForward(msgForward);
				
				try {
					JSONObject j = new JSONObject(json);
					am.loadFromJson(receiveTime, insertTime, j);
					tempVec.add(0, am);
				} catch (JSONException e) {
					DebugUtil.e(e);
				}				
			}
			// The database is closed after every call; the next call reopens it through the
			// helper.
			query.close();
			db.close();
			return tempVec;
		}
	}
    
    /**
     * insertTime is the current epoch milliseconds as text, which is the value the favourites
     * paging compares against; logTime holds a formatted date. Plain insert, so favouriting the
     * same message twice gives two rows.
     */
    public void addFavAppMsg(AppMessage am){
    	synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put("appKey", am.getAppKey());
			row.put("msgId", am.getMsgId());
			row.put("receiveTime", am.getReceiveTime());
			row.put("json", am.getJson());
			row.put("logTime", DateUtil.getDateString(DateUtil.NOW_TIME));
			row.put("insertTime", System.currentTimeMillis() + "");
			row.put("msgForward", am.getMsgForward());
			db.insert(favourite_app_msg, null, row);	
			db.close();
		}
    }
    
    public void removeFavAppMsg(AppMessage am){
    	synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Deletes every favourite row with this appKey and msgId pair, including duplicates.
			db.delete(favourite_app_msg, "appKey = ? and msgId = ?", 
					new String[]{am.getAppKey(), am.getMsgId()});
			db.close();
		}
    }
    
    private static final String history_app_msg = "history_app_msg";
    /**
     * Unlike favourites, insertTime comes from the message itself. replaceOrThrow removes any row
     * that conflicts on a unique constraint before inserting, and throws SQLException on failure
     * instead of returning -1.
     */
    public void addHistoryAppMsg(AppMessage am){
    	synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put("appKey", am.getAppKey());
			row.put("msgId", am.getMsgId());
			row.put("receiveTime", am.getReceiveTime());
			row.put("json", am.getJson());
			row.put("insertTime", am.getInsertTime());
			row.put("msgForward", am.getMsgForward());
			db.replaceOrThrow(history_app_msg, null, row);
			db.close();
		}
    }
    
    public void removeHistoryAppMsg(AppMessage am){
    	synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete(history_app_msg, "appKey = ? and msgId = ?", 
					new String[]{am.getAppKey(), am.getMsgId()});
			db.close();
		}
    }
    
    
/**
 * One row per appKey holding unReadMessageCount, lastReceiveTime and lastAppDescription.
 */
private static final String ApplicationService_Table = "app_service";

	/**
	 * Returns -1 when no row exists for appKey; addunReadCountByAppKey and setAppSessionLastState
	 * use that -1 to decide between creating the row and updating it.
	 */
	public int getUnReadCountByAppKey(String appKey){

		
		
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor rawQuery = db.query(ApplicationService_Table, new String[]{"unReadMessageCount"}, 
					"appKey = ?", new String[]{appKey}, null,null,null,null);
			int result = -1;
			try {
				while (rawQuery.moveToNext()) {
					result = rawQuery.getInt(0);
					// Returning inside the loop takes the first matching row; the finally block
					// still closes the cursor and database.
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				rawQuery.close();
				db.close();
			}
			return result;
		}
	}
	
	/**
	 * Takes the single most recent history row for appKey by insertTime and returns {receiveTime,
	 * description extracted from json by AppMessage.getLastDesc}; returns null when there is no
	 * row or an exception is caught.
	 */
	public String[]  getAppSessionLastState(String appKey){
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor rawQuery = db.query(history_app_msg, new String[]{"receiveTime", "json"}, 
					"appKey = ?",
					new String[]{appKey}, 
					null,
					null,
					"insertTime desc",
					"1");

			String[] result = null;
			try {
				while (rawQuery.moveToNext()) {
					result = new String[2];
					String receiveTime = rawQuery.getString(0);
					String json = rawQuery.getString(1);
					result[0] = receiveTime;
					result[1] = AppMessage.getLastDesc(json);
					DebugUtil.e("MeDbReq receiveTime:" + result[0]);
					DebugUtil.e("MeDbReq getLastDesc:" + result[1]);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				rawQuery.close();
				db.close();
			}
			return null;
		}
	}
	
	/**
	 * Returns null when app_service has no row for appKey.
	 */
	public String getLastReceiveTime(String appKey){
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor rawQuery = db.query(ApplicationService_Table, new String[]{"lastReceiveTime"}, 
					"appKey = ?", new String[]{appKey}, null,null,null,null);
			String result = null;
			try {
				while (rawQuery.moveToNext()) {
					result = rawQuery.getString(0);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				rawQuery.close();
				db.close();
			}
			return result;
		}
	}
	
	/**
	 * An aggregate without GROUP BY yields one row even on an empty table, so -1 comes back only
	 * when an exception is caught.
	 */
	public int getSessionUnReadCount(){
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor rawQuery = db.query("app_session", new String[]{"sum(unReadMessageCount)"},
					null, null, null,null,null,null);
			
			int result = -1;
			try {
				while (rawQuery.moveToNext()) {
					result = rawQuery.getInt(0);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				rawQuery.close();
				db.close();
			}
			return result;
		}
	}
	
	/**
	 * -1 when app_session has no row for sipId.
	 */
	public int getUnReadCountBySipId(String sipId){
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor rawQuery = db.query("app_session", new String[]{"unReadMessageCount"}, 
					"sipId = ?", new String[]{sipId}, null,null,null,null);
			
			int result = -1;
			try {
				while (rawQuery.moveToNext()) {
					result = rawQuery.getInt(0);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				rawQuery.close();
				db.close();
			}
			return result;
		}
	}
	/**
	 * null when app_service has no row for appKey.
	 */
	public String getLastAppDescription(String appKey){
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor rawQuery = db.query(ApplicationService_Table, new String[]{"lastAppDescription"}, 
					"appKey = ?", new String[]{appKey}, null,null,null,null);
			String result = null;
			try {
				while (rawQuery.moveToNext()) {
					result = rawQuery.getString(0);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				rawQuery.close();
				db.close();
			}
			return result;
		}
	}
	
	
	
	/**
	 * Example: a stored count of 3 is updated to 4; with no row (-1) a new row is written with
	 * count 1 and no last time or description.
	 */
	public void addunReadCountByAppKey(String appkey){

		int nowCount = getUnReadCountByAppKey(appkey);
		
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			if(nowCount == -1){
				ContentValues row = new ContentValues();
				row.put("appKey", appkey);				
				row.put("unReadMessageCount", 1);				
				
				db.replace(ApplicationService_Table, null, row);
			} else {
				ContentValues row = new ContentValues();
				nowCount++;
				row.put("unReadMessageCount", nowCount);				
				
				db.update(ApplicationService_Table, row, 
						"appKey = ?", 
						new String[]{appkey});
			}
			db.close();
		}
	}
	
	/**
	 * Only appKey is needed to match stored rows against the given sessions.
	 */
	private static final String[] loadAppSessionListColumns = new String[]{
		"appKey",
	};
	
	/**
	 * 只保留 app_service 表中存在的会话
	 */
	public Vector<LightAppSession> loadAppSessionList(Vector<LightAppSession> all){
		// For each app_service row, every session in all with an equal appKey is added, so the
		// result follows table row order rather than the order of all, blank keys match nothing,
		// and a session listed twice in all is added twice. Example: rows [b, a] with all = [a, b]
		// give [b, a].
		synchronized (databaseHelper) {
			Vector<LightAppSession> tmpList = new Vector<LightAppSession>();
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor query = db.query(ApplicationService_Table, loadAppSessionListColumns, null, null, null, null, null);
			int allSize = all.size();
			while (query.moveToNext()) {
				String appKey = query.getString(0);
				for(int i = 0; i < allSize; i++){
					LightAppSession as = all.get(i);
					if(!StringUtils.isBlank(appKey) && appKey.equals(as.getAppKey())){
						tmpList.add(as);
					}
				}
				
			}
			query.close();
			db.close();
			return tmpList;
		}
	}
	
	/**
	 * A missing row is created with count 0 and the given last state; an existing row gets only
	 * its two last-state columns updated, so its unread count is kept.
	 */
	public void setAppSessionLastState(String appkey, String lastReceiveTime, String lastAppDescription){
		int nowCount = getUnReadCountByAppKey(appkey);
		
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			if(nowCount == -1){
				ContentValues row = new ContentValues();
				row.put("appKey", appkey);				
				row.put("unReadMessageCount", 0);				
				row.put("lastReceiveTime", lastReceiveTime);				
				row.put("lastAppDescription", lastAppDescription);				
				
				db.replace(ApplicationService_Table, null, row);
			} else {
				ContentValues row = new ContentValues();
				row.put("lastReceiveTime", lastReceiveTime);				
				row.put("lastAppDescription", lastAppDescription);				
				
				db.update(ApplicationService_Table, row, 
						"appKey = ?", 
						new String[]{appkey});
			}
			db.close();
		}
	}
	
	/**
	 * Sets the count to 0 through update, so an appKey with no row stays absent.
	 */
	public void removeUnReadCountByAppKey(String appkey){
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put("unReadMessageCount", 0);
			
			db.update(ApplicationService_Table, row, 
						"appKey = ?", 
						new String[]{appkey});

			db.close();
		}
	}
	
	public void removeAppSessionByAppKey(String appkey){
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put("unReadMessageCount", 0);

			// Removes the whole row, so getUnReadCountByAppKey returns -1 afterwards and the
			// session drops out of loadAppSessionList.
			db.delete(ApplicationService_Table,
						"appKey = ?",
						new String[]{appkey});
			db.close();
		}
	}
	
	public void removeUnReadCountBySipId(String sipId){
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put("unReadMessageCount", 0);
			
			// Only existing app_session rows are reset; no row is created.
			db.update("app_session", row, 
						"sipId = ?", 
						new String[]{sipId});

			db.close();
		}
	}
	
	private static final String historyEmployeeTable = "history_employee";
	public void removeEmpFromHistory(String sipId){
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete(historyEmployeeTable, "sipId = ?", 
					new String[]{sipId});
			db.close();
		}
	}
	
	private static final String histroyGroupTable = "history_group";
	public void removeGroupBySipId(String groupSipId) {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete(histroyGroupTable, "sipId = ?", 
					new String[]{groupSipId});
			db.close();
		}
	}

	/**
	 * Deletes every history message for this app key in one statement.
	 */
	public void removeHistoryAppMsgListByAppKey(String appKey) {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete(history_app_msg, "appKey = ?", new String[]{appKey});		
			db.close();
		}
	}
	
	
	/**
	 * Matches searchString anywhere in the raw json text, so JSON keys match as well as values,
	 * and any % or _ in searchString act as LIKE wildcards. There is no limit; results are
	 * reversed to oldest first like the paged loaders.
	 */
	public List<AppMessage> loadHistoryAppMessageListBySearch(String searchString, AppSessionManager mApp){
		synchronized (databaseHelper) {
			List<AppMessage> tempVec = new ArrayList<AppMessage>();

			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor query = db.query(history_app_msg, new String[]{"receiveTime", "json", "insertTime", "msgForward"}, 
					"json like ?", 
					new String[]{"%" + searchString + "%"}, 
					null, 
					null, 
					"insertTime desc");
			while (query.moveToNext()) {
				AppMessage am = new AppMessage(mApp);
				
				String receiveTime = query.getString(0);
				String json = query.getString(1);
				String insertTime = query.getString(2);
				String msgForward = query.getString(3);
				am.setMsgForward(msgForward);
				
				try {
					JSONObject j = new JSONObject(json);
					am.loadFromJson(receiveTime, insertTime, j);
					tempVec.add(0, am);
				} catch (JSONException e) {
					DebugUtil.e(e);
				}				
			}
			query.close();
			db.close();
			return tempVec;
		}
	}
	
	/**
	 * Same paging and reversal as the favourites loader, but restricted to one appKey: rows older
	 * than beforeTime, newest first up to limitStr, returned oldest first.
	 */
	public List<AppMessage> loadHistoryAppMsgListByAppKey(String appKey, String beforeTime, String limitStr, AppSessionManager mApp) {
		synchronized (databaseHelper) {
			List<AppMessage> tempVec = new ArrayList<AppMessage>();

			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor query = db.query(history_app_msg, new String[]{"receiveTime", "json", "insertTime", "msgForward"}, 
					"appKey = ? and insertTime < ?", 
					new String[]{appKey, beforeTime}, 
					null, 
					null, 
					"insertTime desc", 
					limitStr);
			while (query.moveToNext()) {
				AppMessage am = new AppMessage(mApp);
				
				String receiveTime = query.getString(0);
				String json = query.getString(1);
				String insertTime = query.getString(2);
				String msgForward = query.getString(3);
				am.setMsgForward(msgForward);
				
				try {
					JSONObject j = new JSONObject(json);
					am.loadFromJson(receiveTime, insertTime, j);
					tempVec.add(0, am);
				} catch (JSONException e) {
					DebugUtil.e(e);
				}				
			}
			query.close();
			db.close();
			return tempVec;
		}
	}
	
	
    
	/**************************** 日历数据读取   ********************************/
	
	public ArrayList<ScheduleBean> loadScheduleBean(String currentKeywordType) {
		// Reads all schedules and filters in memory: the stored missionTypeString is used, or for
		// rows without it one is derived from type, and a row is kept when that string contains
		// currentKeywordType as a substring, so an empty keyword keeps every row.
		synchronized (databaseHelper) {
			ArrayList<ScheduleBean>scheduleBeanList = new ArrayList<ScheduleBean>();
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor query = db.query("Schedule_Meeting", new String[] {
					BaseColumns._ID, "startDay",
					"endDay", "startTime",
					"endTime", "type",
					"title", "remarks",
					"place", "person",
					"personPhoneNumber", "owner",
					"ownerPhoneNumber", "scheduleId",
					"isNew", "missionEarlier",
					"missionTypeString"}, null, null, null,
					null,null,null);

			while (query.moveToNext()) {
				ScheduleBean scheduleBeanTemp = new ScheduleBean();
				scheduleBeanTemp.setType(query.getInt(5));
				// 解决旧数据没有missionTypeString的问题
				String missionType = query.getString(16);
				if(missionType == null){
					missionType = scheduleBeanTemp.getTypeString();
				}
				
				if(missionType.contains(currentKeywordType)){
					scheduleBeanTemp.set_id(query.getInt(0));
					scheduleBeanTemp.setStartDay(query.getString(1));
					scheduleBeanTemp.setEndDay(query.getString(2));
					scheduleBeanTemp.setStartTime(query.getString(3));
					scheduleBeanTemp.setEndTime(query.getString(4));
					scheduleBeanTemp.setTitle(query.getString(6));
					scheduleBeanTemp.setRemarks(query.getString(7));
					scheduleBeanTemp.setPlace(query.getString(8));
					scheduleBeanTemp.setPerson(query.getString(9));
					scheduleBeanTemp.setPersonPhoneNumber(query.getString(10));
					scheduleBeanTemp.setOwner(query.getString(11));
					scheduleBeanTemp.setOwnerPhoneNumber(query.getString(12));
					scheduleBeanTemp.setScheduleId(query.getString(13));				
					scheduleBeanTemp.setNew(query.getInt(14) == 1 ? true : false);
					scheduleBeanTemp.setMissionEarlier(query.getInt(15));
					// 新的数据不需要再调用getTypeString了
					if(missionType == null){
						missionType = scheduleBeanTemp.getTypeString();
					}
					scheduleBeanTemp.setMissionTypeString(missionType);
					scheduleBeanList.add(scheduleBeanTemp);
				}
			}
			query.close();
			db.close();			
			
			//遍历一遍置过期的为不是new状态。
			int length = scheduleBeanList.size();
			ScheduleBean temp;
			// This only changes the returned objects; isNew stays 1 in the table until
			// updateScheduleNotNew runs, so getUnReadScheduleCount still counts such rows.
			for(int i= 0; i < length ; i++){
				temp = scheduleBeanList.get(i);
				if(temp.isNew() && temp.isOutTime()){				
					temp.setNew(false);
				}
			}

			return scheduleBeanList;
		}
	}
    
    /**
     * Plain insert with no duplicate check on scheduleId; the row's _id is assigned by the
     * database and is what the int overloads of delete and update target.
     */
    public void addSchedule(ScheduleBean scheduleBean){
        synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			//插入数据
			ContentValues cv = new ContentValues();
			// 键为列的名字，既第一行的字段，j值字段对应的具体值
			cv.put("startDay", scheduleBean.getStartDay());
			cv.put("endDay", scheduleBean.getEndDay());
			cv.put("startTime", scheduleBean.getStartTime());
			cv.put("endTime", scheduleBean.getEndTime());
			cv.put("type", scheduleBean.getType());
			cv.put("title", scheduleBean.getTitle());
			cv.put("remarks", scheduleBean.getRemarks());
			cv.put("place", scheduleBean.getPlace());
			cv.put("person", scheduleBean.getPerson());
			cv.put("personPhoneNumber", scheduleBean.getPersonPhoneNumber());
			cv.put("owner", scheduleBean.getOwner());
			cv.put("ownerPhoneNumber", scheduleBean.getOwnerPhoneNumber());
			cv.put("scheduleId", scheduleBean.getScheduleId());
			cv.put("isNew", scheduleBean.isNew() ? 1 : 0);
			cv.put("missionEarlier", scheduleBean.getMissionEarlier());
			cv.put("missionTypeString", scheduleBean.getMissionTypeString());
			db.insert("Schedule_Meeting", null, cv);
			db.close();
        }
    }
    
    /**
     * 根据id号删除日程表
     * @param _id
     */
    public void delectSchedule(int _id){
    	// Targets one row by its database _id.
    	synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete("Schedule_Meeting", BaseColumns._ID + " = ?",  
	        		new String[]{""+_id}); 
			db.close();
    	}
    }
    
    public void delectSchedule(String scheduleId){
    	synchronized (databaseHelper) {
			// Deletes every row carrying this scheduleId, whatever its type.
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete("Schedule_Meeting", "scheduleId = ?",
					new String[]{scheduleId});
			db.close();
    	}
    }
    
    public void updateScheduleNotNew(int _id){
    	// Persists isNew = 0 for one row by _id.
    	synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
        	ContentValues cv = new ContentValues();  
        	cv.put("isNew",0);
            db.update("Schedule_Meeting", cv, BaseColumns._ID + " = ?", 
            		new String[]{""+_id}); 
            db.close();
    	}
    }
    
    public void updateScheduleNotNew(String scheduleId){
    	// Clears isNew on every row with this scheduleId.
    	synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
        	ContentValues cv = new ContentValues();  
        	cv.put("isNew",0);
            db.update("Schedule_Meeting", cv, "scheduleId = ?",
            		new String[]{""+scheduleId});
            db.close();
    	}
    }   
    
	/**
	 * Returns distinct non-null mission type strings in table order; rows without a stored string
	 * are skipped here, whereas loadScheduleBean derives one from type.
	 */
	public ArrayList<String> getScheduleMissionTypeList() {
		ArrayList<String> missionTypeList = new ArrayList<String>();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor query = db.query("Schedule_Meeting",new String[]{"missionTypeString"}, 
					null, null, null, null, null, null);
			while (query.moveToNext()) {
				// 解决旧数据没有missionTypeString的问题
				if((query.getString(0) != null) && !missionTypeList.contains(query.getString(0))){
					missionTypeList.add(query.getString(0));
				}
			}
			query.close();			db.close();
		}
		return missionTypeList;
	}
	
	/**
	 * Scans every row from last to first in memory; true only when a row has this scheduleId and a
	 * type other than CalendarManager.MISSIONSCHEDULE. CheckScheduleMissionExist tests the
	 * opposite type, so between them each stored scheduleId satisfies exactly one.
	 */
	public boolean CheckScheduleMeetingExist(String scheduleId) {
		boolean exited = false;
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor query = db.query("Schedule_Meeting",new String[]{"scheduleId","type"}, 
					null, null, null, null, null, null);
			if(query.moveToLast()){
				do{
					if (query.getString(0) != null && query.getString(0).equals(scheduleId)
							&& query.getInt(1) != CalendarManager.MISSIONSCHEDULE) {
						exited = true;
						break;
			       	}
				}while(query.moveToPrevious());
			}
			query.close();
			
			db.close();
		}
		return exited;
	}
	
	/**
	 * True only when a row with this scheduleId has type CalendarManager.MISSIONSCHEDULE.
	 */
	public boolean CheckScheduleMissionExist(String scheduleId) {
		boolean exited = false;
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor query = db.query("Schedule_Meeting",new String[]{
					"scheduleId","type"}, 
					null, null, null, null, null, null);
			if(query.moveToLast()){
				do{
					if (query.getString(0) != null
							&& query.getString(0).equals(scheduleId)
							&& query.getInt(1) == CalendarManager.MISSIONSCHEDULE) {
						exited = true;
						break;
					}
				}while(query.moveToPrevious());
			}
			query.close();
			db.close();
		}
		return exited;
	}
	
	/**
	 * Returns an empty string when no row matches.
	 */
	public String getScheduleNameByScheduleID(String scheduleId) {
		// Linear scan from the first row; the first matching row wins, and a null title column
		// returns null rather than the empty default.
		String title = "";
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor query = db.query("Schedule_Meeting", new String[] {
					"scheduleId", "title" },
					null, null, null, null, null, null);
			while (query.moveToNext()) {
				if (query.getString(0) != null 
						&& query.getString(0).equals(scheduleId)) {
					title = query.getString(1);
					break;
				}
			}
			query.close();
			db.close();
		}
		return title;
	}

	/**
	 * 获取未查看的日程和会议
	 * @return
	 */
	public int getUnReadScheduleCount() {
		// Counts rows whose isNew reads back as "1", the value addSchedule stores for new
		// schedules.
		int count = 0;
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor query = db.query("Schedule_Meeting",
					new String[] { "isNew" }, 
					null, null, null, null, null, null);
			if(query.moveToFirst()){
				do{
					if (query.getString(0).equals("1")) {
						count++;
					}
				}while(query.moveToNext());
			}
			query.close();
			db.close();
		}
		return count;
	}

	/**
	 * 返回最近收到的id
	 * @return id值
	 */
	public int getLastSchedule() {
		// Returns the _id of the last row the cursor yields, with no ORDER BY in the query, or 0
		// when the table is empty.
		int _id = 0;
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
			Cursor query = db.query("Schedule_Meeting", new String[] {
					BaseColumns._ID},
					null, null, null, null, null, null);
			if (query.moveToLast()) {
				_id = query.getInt(0);
			}
			query.close();
			db.close();	
		}
		return _id;
	}
	
	 /**************************** 会议室   ********************************/
	
	public ArrayList<MeetingRoomBean> getAllMeetingRoom(){
		synchronized (databaseHelper) {
	    	ArrayList<MeetingRoomBean> result = new ArrayList<MeetingRoomBean>();
	    	SQLiteDatabase db = databaseHelper.getReadableDatabase();
	        // Column mapping: roomid to pid, roomname to name, item_name to areaName, item_value
	        // to areaPid, mirroring addScheduleMeetingRoom.
	        Cursor query = db.query("Schedule_Meeting_Room",
	        		new String[] {"roomid", "roomname",
	        		"item_name", "item_value"},
	        		null, null, null, null, null, null); 
	        if(query.moveToFirst()){            
	        	do{
	        		MeetingRoomBean meetingRoomBean = new MeetingRoomBean();
	        		meetingRoomBean.setPid(query.getString(0));
	        		meetingRoomBean.setName(query.getString(1));
	        		meetingRoomBean.setAreaName(query.getString(2));
	        		meetingRoomBean.setAreaPid(query.getString(3));
	        		result.add(meetingRoomBean);
	        	}while(query.moveToNext());
	        } 
	        query.close();
	        db.close();
	        return result;
		}
    }
	
	 /**
	  * Each room is inserted as its own statement with no transaction and no duplicate check, so
	  * inserting the same list twice doubles the rows unless delectTotalMeetingRoom runs first.
	  */
	 public void addScheduleMeetingRoom(ArrayList<MeetingRoomBean>arrarlist){
		synchronized (databaseHelper) {
			int size = arrarlist.size();
	    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
			for(int i = 0; i < size ; i++){
		    	MeetingRoomBean meetingRoomBean = arrarlist.get(i);
				ContentValues cv = new ContentValues();
				// 键为列的名字，既第一行的字段，j值字段对应的具体值
				cv.put("roomid", meetingRoomBean.getPid());
				cv.put("roomname", meetingRoomBean.getName());
				cv.put("item_name", meetingRoomBean.getAreaName());
				cv.put("item_value", meetingRoomBean.getAreaPid());
				
				db.insert("Schedule_Meeting_Room", null, cv);
			} 
			db.close();
		}
	 }
	 
	 /**************************** 会议室end   ********************************/
	 
	 public void delectTotalMeetingRoom(){
		 // Empties the meeting room table while keeping its schema.
		 synchronized (databaseHelper) {
			 	SQLiteDatabase db = databaseHelper.getWritableDatabase();
			 	String sql="DELETE FROM Schedule_Meeting_Room;";
		        db.execSQL(sql);
		        
		        db.close();
		 }
	 }
	 
    /**
     * Updates only remarks, title, missionEarlier, startDay and startTime of the row with sb's
     * _id; other columns such as end time, type and isNew stay as stored.
     */
    public void updateScheduleMission(ScheduleBean sb){
    	synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// 键为列的名字，既第一行的字段，j值字段对应的具体值
			cv.put("remarks", sb.getRemarks());
			cv.put("title", sb.getTitle());
			cv.put("missionEarlier", sb.getMissionEarlier());
			cv.put("startDay", sb.getStartDay());
			cv.put("startTime", sb.getStartTime());
			db.update("Schedule_Meeting", cv, BaseColumns._ID + " = ?",
					new String[] { "" + sb.get_id() });
			db.close();
    	}
    }

	/**************************** 应用欢迎页加载过标记  start       ********************************/
	/**
	 * 查询是否有该应用的应用欢迎页加载标识
	 * @param appkey
	 * @param cacheCode
	 * @return
	 */
	public boolean hasAppWelcomeFlag(String appkey, String cacheCode){
		// True only when a row matches both appKey and cacheCode; the same appKey with a different
		// cacheCode reads as false.
		synchronized (databaseHelper) {
			boolean result = false;
			SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
			Cursor rawQuery = readableDatabase.query(
					"app_welcome_flag", 
					new String[]{"appKey", "cacheCode"}, 
					"appKey = ? and cacheCode = ?", 
					new String[]{appkey, cacheCode}, 
					null,null,null,null
					);
			try {
				result = rawQuery.getCount() > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				rawQuery.close();
				readableDatabase.close();
			}
			return result;
		}
	}
	
	/**
	 * 添加一条应用的应用欢迎页标识
	 * @param appkey
	 * @param cacheCode
	 */
	public void addAppWelcomeFlag(String appkey, String cacheCode){
		// Adds one flag row with no existence check; callers pair it with hasAppWelcomeFlag.
		synchronized (databaseHelper) {
			SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("appKey", appkey);
				values.put("cacheCode", cacheCode);
				writableDatabase.insert("app_welcome_flag", null, values);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				writableDatabase.close();
			}
		}
	}
	/**************************** 应用欢迎页加载过标记  end         ********************************/
	
	
	
	
	
	/**************************** 存储消息推送临时ID  start       ********************************/
	/**
	 * 存储消息推送临时ID
	 */
	public void saveMessageTempID(AppMessageIDPollBean bean){
		// Stores the bean's idx as appMessageID; repeated IDs add repeated rows.
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("appMessageID", bean.getIdx());
					
			db.insert("app_message_temp_IDs", null, cv);
			db.close();
		}
	}
	
	/**
	 * 校验消息推送临时ID是否存在
	 * @return
	 */
	public boolean checkMessageTempIDExist(String messageID) {
		// Scans every stored ID from last to first and stops at the first exact match.
		boolean exited = false;
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor query = db.query("app_message_temp_IDs",new String[]{"appMessageID"}, 
					null, null, null, null, null, null);
			if(query.moveToLast()){
				do{
					if (query.getString(0) != null && query.getString(0).equals(messageID)) {
						exited = true;
						break;
			       	}
				}while(query.moveToPrevious());
			}
			query.close();
			db.close();
		}
		return exited;
	}
	/**************************** 存储消息推送临时ID  end         ********************************/
	
	public synchronized void close() {
		// Closes and drops the helper under its own lock, then under the class lock used by
		// getInstence clears inited and the singleton if it is this object, so the next
		// getInstence builds a fresh instance.
		if(databaseHelper != null){
			synchronized (databaseHelper) {
				databaseHelper.close();
				databaseHelper = null;
			}
		}
		synchronized (MeDbReq.class) {
			inited = false;
			if(instence == this){
				instence = null;
			}
		}
	}
	
	public void clean() {
		// Deletes all rows from nine tables inside one transaction; favourites, schedules, meeting
		// rooms, welcome flags, temp message IDs, common sessions and the employee and group
		// history tables are left untouched.
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			db.delete(ApplicationService_Table, null, null);
			db.delete("app_session", null, null);
			db.delete(history_app_msg, null, null);
			db.delete("ENTERPRISE_BULLETIN", null, null);
			db.delete("HISTORY_IMS", null, null);
			db.delete(lastHistoryIMTable, null, null);
			db.delete("SYS_NOTIFY", null, null);
			db.delete("v_call_log", null, null);
			db.delete("recv_files", null, null);
			// Marking success before endTransaction makes it commit all the deletes together
			// instead of rolling them back.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 执行数据库命令
	 * @param sql
	 * @return
	 */
	public boolean ExecuteSQL(String sql) { 
		// Runs caller-supplied SQL text as given; a failure inside SafeDBExecute and an exception
		// while opening the database both come back as false.
		synchronized (databaseHelper) {
			try {
				boolean bRet = false;
				SQLiteDatabase db = databaseHelper.getWritableDatabase();
			
				bRet = SafeDBExecute(db, sql);
				if (bRet) {
					Log.d("数据库", "执行SQL成功！" + sql);
				} else {
					Log.d("数据库", "执行SQL失败！" + sql);
				}
				db.close();
				return bRet;
			} catch (Exception ex) {
				DebugUtil.e(ex);
				Log.d("数据库", "执行SQL失败！" + ex.getMessage());
				return false;
			}
		}
	}
	
	/**
	 * 查询数据库数据
	 * @param sql
	 * @return
	 */
	public synchronized ArrayList<String[]> QuerySQL(String sql) {
		// Holds both the instance lock and the helper lock. Every column of every row is read with
		// getString into a String[]; if an exception is caught midway, the rows gathered so far
		// are returned.
		DebugUtil.e("QuerySql:" + sql);
		synchronized (databaseHelper) {
			ArrayList<String[]> SQLData = new ArrayList<String[]>();
			try {
				SQLiteDatabase db = databaseHelper.getReadableDatabase();		
				Cursor c = db.rawQuery(sql, null);
				while (c.moveToNext()) {
					int count = c.getColumnCount();
					String[] row = new String[count];
					for (int i=0; i<count; i++) {
						row[i] = c.getString(i);
					}
					SQLData.add(row);
				}
				c.close();
				db.close();
			} catch (Exception ex) {
				DebugUtil.e(ex);
				Log.d("数据库", "执行SQL读取失败！" + ex.toString());
			}
			return SQLData;
		}
	}
	

	/**
	 * 数据库安全执行工具类
	 * @param db
	 * @param sSql
	 * @return 执行成功返回true 否则返回false 
	 */
	private boolean SafeDBExecute(SQLiteDatabase db, String sSql) {
		// execSQL runs a single statement that returns no rows; any exception is logged and
		// reported as false instead of propagating.
		try {
			db.execSQL(sSql);
			Log.d("数据库", sSql);
			return true;
		} catch (Exception ex) {
			Log.d("数据库", "执行失败！" + ex.getMessage());
			return false;
		}
	}
	
	
	private static final String[] employeeListColumns = new String[] {
		"sipId",
		"empName",
		"photoPath",
		"mobilePhone",
		"officeTel",
		"mood",
		"email",
		"address",
		"depart"
	};

	private static final String[] groupListColumns = new String[] {
		"sipId",
		"groupName",
		"bulleftn",
		"creator",
		"groupNumber",
		"memberCount"
	};

	/**************************** Start 　　LateHistory   ********************************/
	private static final String lastHistoryIMTable = "LATEST_HISTORY_IMS";

	/**
	 * Keeps one row per contact: a later message replaces the contact's earlier row.
	 */
	public void checkAndAddLastHistory(String sipId, String msgId, String timeStamp) {
		// replace deletes any row that conflicts on a unique constraint before inserting, so
		// columns not given here fall back to their defaults in the new row.
		synchronized (databaseHelper) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("msg_id", msgId);
		row.put("other_uri", sipId);
		row.put("time_stamp", timeStamp);
		db.replace(lastHistoryIMTable, null, row);
		db.close();
		}
		
	}

	
	private static final String commonSessionTable = "commonsession";
	/**
	 * Updates the row whose senderId is the session's sipId; if none exists nothing is written, so
	 * saveCommonSession must create it first.
	 */
	public void updateCommonSession(Session sessions) {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put("msgType", sessions.getMsgType());
			row.put("lastReceiveTime", sessions.getLastReceiveTime());
			row.put("lastMsg", sessions.getLastMsg());
			
			db.update(commonSessionTable, row, " senderId = ? ", 
					new String[]{sessions.getSipId()});
			db.close();
		}
	}

	/**
	 * Plain insert of a new session row with no existence check; use updateCommonSession for a
	 * session already stored.
	 */
	public void saveCommonSession(Session sessions) {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put("senderId", sessions.getSipId());
			row.put("msgType", sessions.getMsgType());
			row.put("lastReceiveTime", sessions.getLastReceiveTime());
			row.put("lastMsg", sessions.getLastMsg());
			
			db.insert(commonSessionTable, null, row);	
			db.close();
		}
		
	}
}
