/*
 * Holds one schedule entry (a phone meeting, room meeting or mission) with its dates and times
 * kept as strings, along with people, place, server id and alert settings. Start day and start
 * time are parsed together as "yyyy-MM-dd HH:mm" to tell whether the entry has started and to sort
 * entries, and start day alone is used to tell whether it lies before today. The type code, one of
 * the CalendarManager constants, drives the colour, icon and label. It is Serializable so it can
 * travel in intent extras, as the alarm receiver does.
 */
package com.dalritra.android.me.calendar;

import android.annotation.SuppressLint;

import com.dalritra.android.me.core.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日程安排基类
 */
public class ScheduleBean implements Comparable<ScheduleBean>, Serializable{
	/**
	 * The alarm receiver uses this as the PendingIntent request code, which keeps pending
	 * notifications of different schedules apart.
	 */
	private int _id;
	
	private String title;
	
	/**
	 * startDay is expected as yyyy-MM-dd and startTime as HH:mm, because isOutTime, isOutToday and
	 * compareTo parse them in exactly those forms.
	 */
	private String startDay;
	
	private String endDay;
	
	private String startTime;
	
	private String endTime;
	
	/**
	 * One of CalendarManager's PHONEMEETINGSCHEDULE, ROOMMEETINGSCHEDULE or MISSIONSCHEDULE, and
	 * any other value falls back to the defaults in getColor, getTypeDrawable and getTypeString.
	 */
	private int type;
	
	private String remarks;
	
	private String place;//地点
	
	private String person;//人员
	
	private String ownerPhoneNumber;//创建会议的人的手机
	
	private String personPhoneNumber;//与会者的手机号
	
	private String scheduleId;//日程在服务端标识id
	
	private String owner;//创建会议的人
	private int missionEarlier;//任务提前提醒
	
	private boolean alertEnable;//提醒开关开启标记
	
	private String missionTypeString;
	
	/**
	 * True when start day plus start time, joined with a space, is strictly before the current
	 * moment. If either string fails to parse, the error is only logged and the result stays
	 * false.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean isOutTime() {
		boolean out = false;
		 
		Calendar calendar1 = Calendar.getInstance();   
		Date date1 = calendar1.getTime(); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date date2 =sdf.parse(startDay + " " + startTime);
			if(date2.before(date1)) {out = true;}
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return out;
	}

    /**
     * Compares whole days only: today is formatted and parsed back, which truncates it to
     * midnight, so an entry dated today counts as not out and only earlier days return true. A
     * parse failure also gives false.
     */
    @SuppressLint("SimpleDateFormat")
	public boolean isOutToday() {
		 boolean out = false;
		 Calendar calendar1 = Calendar.getInstance();   
		 Date date1 = calendar1.getTime(); 
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 try {
			 Date date2 = sdf.parse(startDay);
			 if(date2.before(sdf.parse(sdf.format(date1)))) {
				 out = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 
		 return out;
	}

	/**
	 * 颜色
	 * @return
	 */
	public int getColor() {
		// The colours are packed ARGB ints, and a type outside the three cases keeps the
		// phone-meeting colour.
		int color = -3064258;
		switch (type) {
		case CalendarManager.PHONEMEETINGSCHEDULE:
			color = -3064258;
			break;
		case CalendarManager.ROOMMEETINGSCHEDULE:
			color = -16733537;
			break;
		case CalendarManager.MISSIONSCHEDULE:
			color = -8471726;
			break;
		}
		return color;
		
	}
	/**
	 * 类型图标
	 * @return
	 */
	public int getTypeDrawable() {
		// A type outside the three cases falls back to the phone icon.
		int drawable = R.drawable.schedule_phone;
		switch (type) {
		case CalendarManager.PHONEMEETINGSCHEDULE:
			drawable = R.drawable.schedule_phone;
			break;
		case CalendarManager.ROOMMEETINGSCHEDULE:
			drawable = R.drawable.schedule_meeting;
			break;
		case CalendarManager.MISSIONSCHEDULE:
			drawable = R.drawable.schedule_mission;
			break;
		}
		return drawable;
		
	}
	
	/**
	 * 获取类型文字
	 * @return
	 */
	public String getTypeString() {
		// A type outside the three cases gives an empty string.
		String typeString = "";
		switch (type) {
		case CalendarManager.PHONEMEETINGSCHEDULE:
			typeString = "电话会议";
			break;
		case CalendarManager.ROOMMEETINGSCHEDULE:
			typeString = "当面会议";
			break;
		case CalendarManager.MISSIONSCHEDULE:
			typeString = "个人任务";
			break;
		}
		return typeString;
	}
	
	/**
	 * 目标日期
	 * @return
	 */
	public String getStartDay() {
		return startDay;
	}
	/**
	 * 目标日期
	 * @param startDay
	 */
	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}
	/**
	 * 任务结束日期
	 * @return
	 */
	public String getEndDay() {
		return endDay;
	}
	/**
	 * 任务结束日期
	 * @param endDay
	 */
	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}
	/**
	 * 开始时间
	 * @return
	 */
	public String getStartTime() {
		return startTime;
	}
	/**
	 * 开始时间
	 * @param startTime
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * 结束时间
	 * @return
	 */
	public String getEndTime() {
		return endTime;
	}
	/**
	 * 结束时间
	 * @param endTime
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * 类型
	 * @return
	 */
	public int getType() {
		return type;
	}
	/**
	 * 类型
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * 备注
	 * @return
	 */
	public String getRemarks() {
		return remarks;
	}
	/**
	 * 备注
	 * @param remarks
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	/**
	 * 标题
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Orders by start date and time in "yyyy-MM-dd HH:mm"; equal times compare 0. A parse failure
	 * returns 0.
	 */
	@Override
	public int compareTo(ScheduleBean another) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int i = 0;
		try {
			// The result gives ascending order, so an entry that starts earlier compares negative
			// and sorts first.
			i = df.parse(startDay + " "+ startTime).compareTo(df.parse(another.startDay + " "+ another.startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		return i;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
	private boolean isNew;
	
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getPersonPhoneNumber() {
		return personPhoneNumber;
	}

	public void setPersonPhoneNumber(String personPhoneNumber) {
		this.personPhoneNumber = personPhoneNumber;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getOwnerPhoneNumber() {
		return ownerPhoneNumber;
	}

	public void setOwnerPhoneNumber(String ownerPhoneNumber) {
		this.ownerPhoneNumber = ownerPhoneNumber;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

    public int getMissionEarlier() {
        return missionEarlier;
    }

    public void setMissionEarlier(int missionEarlier) {
        this.missionEarlier = missionEarlier;
    }

	public boolean isAlertEnable() {
		return alertEnable;
	}

	public void setAlertEnable(boolean alertEnable) {
		this.alertEnable = alertEnable;
	}

	public String getMissionTypeString() {
		return missionTypeString;
	}

	public void setMissionTypeString(String missionTypeString) {
		this.missionTypeString = missionTypeString;
	}
}
