/*
 * Creates and migrates one SQLite database per server and user, holding chat history, notices,
 * call logs, received files, app messages, sessions, contacts, groups and schedules. On a fresh
 * install, onCreate runs ver1 and then replays each later step up to the requested version. On an
 * upgrade, onUpgrade replays only the steps after the old version. Each step is tied to one schema
 * version number (9, 16, 21, 43, 45, 90), so both paths end with the same tables and columns.
 */
package com.dalritra.android.me;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalritra.android.debug.DebugUtil;

public class MeDbHelper extends SQLiteOpenHelper {
	// 表格名
	public static final String TABLE_HISTORY_IMS = "HISTORY_IMS";
	public static final String TABLE_LATEST_HISTORY_IMS = "LATEST_HISTORY_IMS";
	public static final String TABLE_SYS_NOTIFY = "SYS_NOTIFY";
	public static final String TABLE_ENTERPRISE_BULLETIN = "ENTERPRISE_BULLETIN";
	public static final String TABLE_v_call_log = "v_call_log";// 通话记录表
	public static final String TABLE_recv_files = "recv_files";// 接收文件表，需要记录视频、图片
	public static final String TABLE_history_group = "history_group";
	public static final String TABLE_history_employee = "history_employee";
	public static final String TABLE_Schedule_Meeting_Room = "Schedule_Meeting_Room";
	public static final String TABLE_app_welcome_flag = "app_welcome_flag";

	// 表格信息
	private static final String name = "_me.db";
	/**
	 * Holds the schema version passed to the constructor. onCreate uses it to decide which later
	 * steps to replay; left at 1, only ver1 runs.
	 */
	private int version = 1;

	public MeDbHelper(Context context, int version, String userid,
			String serverIp) {
		// The file name combines server and user, so each pair gets its own database: serverIp
		// "srv" and userid "u1" give "srv_u1_me.db".
		super(context, serverIp + "_" + userid + name, null, version);
		// This is set after super returns. SQLiteOpenHelper calls onCreate only when the database
		// is first opened, which happens later, so the value is in place by then.
		this.version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 第一版
		ver1(db);
		// A new database is built up to the current version through the same steps an upgrade
		// would take. With version 44 this runs ver1, then ver2 (9), ver3 (16), ver4 (21) and ver5
		// (43); ver6 and ver7 are skipped.
		if (version > 1) {
			// 2-当前版本
			for (int i = 2; i <= version; i++) {
				// Only the listed version numbers carry a schema change; every other number in the
				// loop does nothing.
				switch (i) {
				case 9:
					this.ver2(db);
					break;
				case 16:
					this.ver3(db);
					break;
				case 21:// 为schedule增加会议室
					ver4(db);
					break;
				case 43:
					ver5(db);
					break;
				case 45:
					ver6(db);
					break;
				case 90:// 应用消息临时ID表
					ver7(db);
					break;
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An old version below 1 leaves the database unchanged.
		if (oldVersion >= 1) { // 从第一个版本开始升级
			// Runs the step for each version after oldVersion up to and including newVersion, in
			// ascending order. Going from 20 to 45 runs ver4, ver5 and ver6. The order matters
			// because ver2 and ver5 alter Schedule_Meeting, which ver1 created.
			for (int i = oldVersion + 1; i <= newVersion; i++) {
				switch (i) {
				case 9:
					this.ver2(db);
					break;
				case 16:
					this.ver3(db);
					break;
				case 21:// 为schedule增加会议室
					ver4(db);
					break;
				case 43:
					ver5(db);
					break;
				case 45:
					ver6(db);
					break;
				case 90:// 应用消息临时ID表
					ver7(db);
					break;
				}
			}
		}
	}
	public static final String TABLE_App_Message_Temp_IDs ="app_message_temp_IDs";
	/**
	 * Adds the table of app message IDs. Errors are logged but not rethrown, so the remaining
	 * upgrade steps still run.
	 */
	private void ver7(SQLiteDatabase db) {
		try {
			String sql;
			sql = "create table if not exists app_message_temp_IDs("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "appMessageID text not null)";// 记录应用消息ID
			db.execSQL(sql);
		} catch (Exception e) {
			DebugUtil.e(e);
		}
	}

	private void ver5(SQLiteDatabase db) {
		// ALTER TABLE fails if the column already exists or the table is missing. The exception is
		// caught and dropped, so the migration loop carries on.
		try {
			// 动态添加列
			String sql = "ALTER TABLE Schedule_Meeting "
					+ "ADD COLUMN missionTypeString text";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	private void ver6(SQLiteDatabase db) {
		// 创建表app_welcome_flag
		try {
			// The key is the pair appKey and cacheCode. cacheCode defaults to the four-letter text
			// 'null', not SQL NULL, so the key column always holds a value.
			String sql = "create table if not exists app_welcome_flag(appKey varchar(32) not null,cacheCode varchar(32) not null default 'null',primary key(appKey,cacheCode))";
			db.execSQL(sql);
		} catch (Exception e) {
			// The logging call has its own try, so a failure while logging cannot escape into
			// onCreate or onUpgrade.
			try {
				DebugUtil.e(e);
			} catch (Exception e1) {
			}
		}
	}

	private void ver4(SQLiteDatabase db) {
		// 创建会议室表
		try {
			// Rows are keyed by an autoincrement _id, and roomid has no unique constraint, so the
			// same roomid may appear in several rows.
			String sql = "create table if not exists Schedule_Meeting_Room("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "roomid text not null,"
					+ "roomname text not null,item_name text,item_value text)";
			db.execSQL(sql);
		} catch (Exception e) {
			DebugUtil.e(e);
		}
	}
	public static final String TABLE_history_app_msg="history_app_msg";
	public static final String TABLE_favourite_app_msg ="favourite_app_msg";
	public static final String TABLE_app_service ="app_service";
	public static final String TABLE_app_session="app_session";
	public static final String TABLE_Schedule_Meeting="Schedule_Meeting";
	public static final String TABLE_common_session="commonsession";
	
	private void ver3(SQLiteDatabase db) {
		// 联系人列表：存储通讯录好友信息
		try {
			// sipId is the primary key, so each contact has one row; inserting an existing sipId
			// conflicts.
			String sql = "create table if not exists history_employee("
					+ "sipId varchar(32) not null,"
					+ "empName varchar(32) not null,"
					+ "photoPath varchar(32) not null,"
					+ "mobilePhone varchar(32) not null,"
					+ "officeTel varchar(32)," + "mood text,"
					+ "email varchar(32)," + "address text,"
					+ "depart varchar(32)," + "primary key(sipId)" + ")";
			db.execSQL(sql);
		} catch (Exception e) {
			DebugUtil.e(e);
		}

		// 群组列表
		try {
			// The group table is in its own try, so it is still created if the contact table
			// statement failed.
			String sql = "create table if not exists history_group("
					+ "sipId varchar(32) not null,"
					+ "groupName varchar(32) not null,"
					+ "bulleftn varchar(32) not null,"
					+ "creator varchar(32) not null," + "groupNumber varchar(32),"
					+ "memberCount text," + "primary key(sipId)" + ")";
			db.execSQL(sql);
		} catch (Exception e) {
			DebugUtil.e(e);
		}

	}

	private void ver2(SQLiteDatabase db) {
		String sql;
		try {
			// 动态添加missionEarlier字段
			sql = "ALTER TABLE Schedule_Meeting " + "ADD COLUMN missionEarlier integer";

			// ALTER TABLE ADD COLUMN gives existing Schedule_Meeting rows NULL in missionEarlier.
			db.execSQL(sql);
		} catch (Exception e) {
			DebugUtil.e(e);
		}

	}

	/**
	 * Unlike the later steps, none of these statements is wrapped in try, so any SQL failure
	 * propagates out of onCreate. CREATE ... IF NOT EXISTS leaves tables that already exist
	 * untouched.
	 */
	public final void ver1(SQLiteDatabase dbb) {
		String sql;
		// IMS历史聊天
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY_IMS + " ("
				+ "msg_id VARCHAR PRIMARY KEY, " + "subject VARCHAR, "
				+ "from_uri VARCHAR, " + "to_uri VARCHAR, "
				+ "time_stamp DATETIME, " + "msg_report VARCHAR, "
				+ "msg_type VARCHAR, " + "msg_body VARCHAR, "
				+ "msg_body_type VARCHAR(4)" + ")";
		dbb.execSQL(sql);

		// 系统通知
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_SYS_NOTIFY
				+ " (id integer PRIMARY KEY AUTOINCREMENT, "
				+ "ntype integer, " + "subject  VARCHAR,"
				+ "content VARCHAR, " + " dtime  DATETIME,"
				+ "field1 VARCHAR," + "field2 VARCHAR," + "field3 VARCHAR,"
				+ "field4 VARCHAR)";
		dbb.execSQL(sql);

		// 企业快递
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_ENTERPRISE_BULLETIN
				+ " (id integer PRIMARY KEY AUTOINCREMENT, "
				+ "ntype integer, " + "subject  VARCHAR,"
				+ "content VARCHAR, " + " dtime  DATETIME,"
				+ "isread integer)";
		dbb.execSQL(sql);

		// Call log rows use an autoincrement _id, so the same call details can be stored more than
		// once.
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_v_call_log + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "dest_sipid VARCHAR, " + "dest_display_name VARCHAR, "
				+ "from_phone VARCHAR, " + "to_phone VARCHAR, "
				+ "call_date_time DATETIME, " + "duration INTEGER, "
				+ "call_type VARCHAR)";
		dbb.execSQL(sql);

		// Received files are keyed by md5_code, so a file with the same hash maps to a single
		// path/type row.
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_recv_files + " ("
				+ "md5_code VARCHAR PRIMARY KEY, "
				+ "path VARCHAR, type VARCHAR)";
		dbb.execSQL(sql);

		// 最新联系人表格
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_LATEST_HISTORY_IMS + " ("
			+ "msg_id VARCHAR , " + "other_uri VARCHAR PRIMARY KEY, "
			+ "time_stamp DATETIME" + ")";
		// other_uri is the key, so this table holds one row per peer, with that peer's latest
		// msg_id and time.
		dbb.execSQL(sql);

		// 历史应用消息
		String create_history_app_msg = "create table if not exists "
				+ TABLE_history_app_msg + "(" + "appKey varchar(32) not null,"
				+ "msgId varchar(32) not null,"
				+ "receiveTime varchar(32) not null,"
				+ "insertTime varchar(32) not null,"
				+ "msgForward varchar(32) not null," + "json text not null,"
				+ "primary key(appKey,msgId)" + ")";
		// The key is the pair appKey and msgId, so the same msgId may appear under different apps
		// but only once per app.
		dbb.execSQL(create_history_app_msg);

		// 收藏的应用消息
		String create_relation = "create table if not exists "
				+ TABLE_favourite_app_msg + "(" + "appKey varchar(32) not null,"
				+ "msgId varchar(32) not null,"
				+ "receiveTime varchar(32) not null,"
				+ "logTime varchar(32) not null,"
				+ "insertTime varchar(32) not null,"
				+ "msgForward varchar(32) not null," + "json text not null,"
				+ "primary key(appKey,msgId)" + ")";
		dbb.execSQL(create_relation);

		// 应用消息列表
		String create_app_service = "create table if not exists "
				+ TABLE_app_service + "("
				+ "appKey varchar(32) not null,"
				+ "unReadMessageCount integer not null default 0,"
				+ "lastReceiveTime varchar(32)," + "lastAppDescription text,"
				+ "primary key(appKey)" + ")";
		// One row per appKey; unReadMessageCount starts at 0 when an insert omits it.
		dbb.execSQL(create_app_service);

		// 应用联系人列表
		String create_app_session = "create table if not exists "
				+ TABLE_app_session + "("
				+ "sipId varchar(32) not null,"
				+ "unReadMessageCount integer not null default 0,"
				+ "primary key(sipId)" + ")";
		dbb.execSQL(create_app_session);

		// 聊天会话列表
		sql = "create table if not exists " + TABLE_common_session + "("
				+ "senderId varchar(32) not null," + "msgType varchar(32),"
				+ "lastReceiveTime varchar(32)," + "lastMsg text,"
				+ "primary key(senderId)" + ")";
		// One row per senderId, holding only the latest message type, time and text for that
		// sender.
		dbb.execSQL(sql);

		// schedule表
		sql = "create table if not exists Schedule_Meeting("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "startDay varchar(30) not null,"
				+ "endDay varchar(30),"
				+ "startTime varchar(30) not null,"
				+ "endTime varchar(30),"
				+ "type integer not null default 0,"
				+ "title text,"
				+ "remarks text,"
				+ "place text,"
				+ "person text,"
				+ "personPhoneNumber text,"
				+ "owner text,"
				+ "ownerPhoneNumber text," 
				+ "scheduleId text," 
				+ "isNew integer not null default 0" + ")";
		// This is the base schedule schema. missionEarlier and missionTypeString are added later
		// by ver2 and ver5.
		dbb.execSQL(sql);
	}

}
