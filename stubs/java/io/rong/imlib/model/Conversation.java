// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: a conversation kept in memory.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

		/** The name in the kit's URIs: ConversationActivity turns it back with valueOf(upper case). */
		public String getName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	private String conversationTitle;
	private int unreadMessageCount;

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}
}
