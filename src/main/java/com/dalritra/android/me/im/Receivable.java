/*
 * Base type for a message receiver that holds display data and unread counters, with subclasses
 * supplying the type and the cleanup steps through the abstract methods. Its natural order puts
 * entries with more background messages first and, among equals, the most recently received first.
 * EmptyReceivable is a placeholder of type EMPYT whose methods do nothing and whose isEmpty
 * returns true.
 */
package com.dalritra.android.me.im;

import android.app.Activity;

import com.dalritra.android.Closeable;
import com.dalritra.android.util.DateUtil;

import java.util.Date;

public abstract class Receivable implements Closeable, Comparable<Receivable> {

	/**
	 * Values that getType returns; each subclass picks one.
	 */
	public static final int EMP = 0;//企业号
	public static final int GROUP = 1;//群组
	public static final int APP = 2;//客户端应用
	public static final int EMPYT = 3;//空的receiver
	public static final int NATIVE_APP = 4;//本地应用，身边
	
	private String sipId;
	
	private int unReadCount;
	//消息类型
	private String msgType;
	///接受者名称
	private String destName;
	//未读的消息数量
	private int backgroundMsgCount = 0;
	//最后收到消息的时间
	private String lastReceiveTime;
	//最后一条消息
	private String lastMsg;
	//活动
	private Activity activity;
	
	private String iconPath;
	
	private String description;
	
	private boolean isLinked = false;
	
	public String getSipId() {
		return sipId;
	}

	public void setSipId(String sipId) {
		this.sipId = sipId;
	}
	
	public String getMsgType() {
		return msgType;
	}
	
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public int getBackgroundMsgCount() {
		return backgroundMsgCount;
	}

	public void setBackgroundMsgCount(int backgroundMsgCount) {
		this.backgroundMsgCount = backgroundMsgCount;
	}

	public String getLastReceiveTime() {
		return lastReceiveTime;
	}

	public void setLastReceiveTime(String lastReceiveTime) {
		this.lastReceiveTime = lastReceiveTime;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public abstract int getType();
	
	public abstract void remove();
	public abstract void removeFromNative();
	
	public abstract void cleanBackgroundMsgCount();
	
	public abstract void cleanMsg();
	
	public abstract void loadLastState();
	
	public abstract boolean isEmpty();
	
	/**
	 * Sorts by backgroundMsgCount, highest first: counts 3 and 1 give -1, so the entry with 3
	 * comes first; unReadCount plays no part.
	 */
	@Override
	public int compareTo(Receivable another) {
		if(backgroundMsgCount > another.getBackgroundMsgCount()) { //未读数更多的排在前面
			return -1;
		}
		else if(backgroundMsgCount < another.getBackgroundMsgCount()) {
			return 1;
		}
		else {
			// Ties fall back to lastReceiveTime parsed with DateUtil.NOW_TIME; an entry whose time
			// yields null sorts after one that parses.
			Date own = DateUtil.stringToDate(this.getLastReceiveTime(), DateUtil.NOW_TIME);
			Date dest = DateUtil.stringToDate(another.getLastReceiveTime(), DateUtil.NOW_TIME);
			if(own == null && dest == null)
				return 0;
			else if(own == null && dest != null)
				return 1;
			else if(own != null && dest == null) 
				return -1;
			else {
				// Reversed comparison puts the later time first.
				return dest.compareTo(own);
			}
		}
	}

	public boolean isLinked() {
		return isLinked;
	}

	public void setLinked(boolean isLinked) {
		this.isLinked = isLinked;
	}
	
	
	/**
	 * Each call builds a new placeholder, so instances are not shared.
	 */
	public static Receivable getEmpty() {
		return new EmptyReceivable();
	}
	
	/**
	 * All abstract methods are no-ops; only getType and isEmpty return values.
	 */
	public static class EmptyReceivable extends Receivable {
		
		public EmptyReceivable() {}
		
		@Override
		public int getType() {
			return EMPYT;
		}

		@Override
		public void cleanBackgroundMsgCount() {}

		@Override
		public void remove() {}

		@Override
		public void removeFromNative() {}

		@Override
		public void cleanMsg() {}

		@Override
		public void loadLastState() {}

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public void close() {}
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	
	
}
