/*
 * A one-to-one chat session keyed by the peer's sipId, which keeps its unread count in MeDbReq and
 * its messages in the inherited messageList. Clearing unread, removing from the native list and
 * clearing messages each notify the SessionManager. Every messageList access here locks the list
 * itself.
 */
package com.dalritra.android.me.im;

import com.dalritra.android.me.MeDbReq;

/**
 * 与一个人（企业号）的会话，以对方的sipId为键。
 */
public class EmpSession extends Session {

	public EmpSession(SessionManager manager) {
		super(manager);
	}

	public EmpSession(SessionManager manager, String sipId, String destName, String lastMsg, String lastReceiveTime) {
		super(manager);
		setSipId(sipId);
		setDestName(destName);
		setLastMsg(lastMsg);
		setLastReceiveTime(lastReceiveTime);
	}

	private MeDbReq getDb() {
		return MeDbReq.getInstence(manager.getApp().getContext());
	}

	@Override
	public int getType() {
		return EMP;
	}

	/**
	 * 已从会话列表中移除：放下内存中的消息。
	 */
	@Override
	public void remove() {
		close();
	}

	/**
	 * 清除未读后从会话列表与本地的联系人历史中删除。
	 */
	@Override
	public void removeFromNative() {
		// Clearing unread also notifies the manager; the session is then dropped from the manager
		// by sipId and deleted from the local contact history.
		cleanBackgroundMsgCount();
		manager.removeSession(getSipId());
		getDb().removeEmpFromHistory(getSipId());
	}

	@Override
	public void cleanBackgroundMsgCount() {
		setBackgroundMsgCount(0);
		getDb().removeUnReadCountBySipId(getSipId());
		manager.notifySessionChange();
	}

	@Override
	public void cleanMsg() {
		synchronized (messageList) {
			messageList.clear();
		}
		// The preview fields are reset together with the messages, then one change notice goes
		// out.
		setLastMsg(null);
		setLastReceiveTime(null);
		manager.notifySessionChange();
	}

	/**
	 * 从数据库读出该会话的未读数。
	 */
	@Override
	public void loadLastState() {
		// Restores only the unread count; messages are not reloaded here.
		setBackgroundMsgCount(getDb().getUnReadCountBySipId(getSipId()));
	}

	@Override
	public boolean isEmpty() {
		synchronized (messageList) {
			return messageList.size() == 0;
		}
	}

	@Override
	public void close() {
		synchronized (messageList) {
			messageList.clear();
		}
	}
}
