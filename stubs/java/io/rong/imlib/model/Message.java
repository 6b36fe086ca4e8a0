// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: one message of a conversation.
package io.rong.imlib.model;

public class Message {

	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final String senderUserId;
	private MessageContent content;
	private int messageId;

	public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId, MessageContent content) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.senderUserId = senderUserId;
		this.content = content;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
}
