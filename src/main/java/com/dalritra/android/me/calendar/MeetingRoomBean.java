/*
 * Plain data holder for a meeting room: its own id and name plus the id and name of the area it
 * belongs to, each behind a getter and setter with no checks.
 */
package com.dalritra.android.me.calendar;

/**
 * 会议室：编号、名称及所在地点（区域）的编号与名称。
 */
public class MeetingRoomBean {

	private String name;
	private String pid;
	private String areaPid;
	private String areaName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getAreaPid() {
		return areaPid;
	}

	public void setAreaPid(String areaPid) {
		this.areaPid = areaPid;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
