/*
 * Base chat session holding its SessionManager and a message list that is locked on the list
 * object whenever it is walked. reRegistObserver reloads attachment state only for messages that
 * carry a JNI message type. Play start and end only toggle the message's playing flag.
 */
package com.dalritra.android.me.im;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个聊天会话：会话列表中的一项，持有该会话的消息。
 */
public abstract class Session extends Receivable {

	protected SessionManager manager;

	protected List<SessionMessage> messageList = new ArrayList<SessionMessage>();

	public Session(SessionManager manager) {
		this.manager = manager;
	}

	/**
	 * 会话（重新）加入会话列表时调用：重新检查各条消息的附件状态，接上未完成的收发。
	 */
	public void reRegistObserver() {
		synchronized (messageList) {
			for (SessionMessage message : messageList) {
				if (message.getJNIMsgType() != null) {
					message.reloadAttState();
				}
			}
		}
	}

	public void onPlayStart(SessionMessage message) {
		message.setPlaying(true);
	}

	public void onPlayEnd(SessionMessage message) {
		message.setPlaying(false);
	}
}
