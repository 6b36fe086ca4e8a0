// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: the kit's entry. Conversations and
// messages live in memory in this process; receive() stands for what the cloud delivers to this user.
package io.rong.imkit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	public interface OnSendMessageListener {
		/** Gets each message before it is sent and gives back the one to send. */
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
	}

	/** The stand-in's sends do not fail, so onSent gets null. */
	public enum SentMessageErrorCode {
	}

	private static final String CHANNEL = "rong";
	/** The app's providers wait on the network, so they are asked off the main thread. */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "rong-provider");
		thread.setDaemon(true);
		return thread;
	});
	private static RongIM instance = new RongIM(null);

	private final Context context;
	private String userId;
	private UserInfoProvider userInfoProvider;
	private GroupInfoProvider groupInfoProvider;
	private OnSendMessageListener sendListener;
	private RongIMClient.OnReceiveMessageListener receiveListener;
	private RongIMClient.ConnectionStatusListener statusListener;
	private final Map<String, Conversation> conversations = new LinkedHashMap<>();
	private final Map<String, List<Message>> messages = new HashMap<>();
	private final Map<String, UserInfo> users = new HashMap<>();
	private final Map<String, Group> groups = new HashMap<>();
	private final Set<String> asked = new HashSet<>();
	private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> observers = new LinkedHashMap<>();
	private final List<Runnable> watchers = new ArrayList<>();
	private int lastMessageId;

	private RongIM(Context context) {
		this.context = context;
	}

	/** A new process of the app starts with nothing in memory. */
	public static void init(Context context) {
		instance = new RongIM(context.getApplicationContext());
		RongIMClient.init(context);
	}

	public static RongIM getInstance() {
		return instance;
	}

	/** The stand-in's cloud issues a user's token as the user id, optionally followed by '@' and any text. */
	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		if (TextUtils.isEmpty(token)) {
			post(callback::onTokenIncorrect);
			return;
		}
		final String userId = token.split("@")[0];
		instance.userId = userId;
		post(() -> callback.onSuccess(userId));
	}

	/**
	 * Only forgets the user id; in the real kit, logout also disconnects and stops push.
	 */
	public void logout() {
		userId = null;
	}

	public String getCurrentUserId() {
		return userId;
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIdList, RongIMClient.OperationCallback callback) {
		getRongIMClient().addMemberToDiscussion(discussionId, userIdList, callback);
	}

	/** The stand-in always keeps what the providers give, so isCacheUserInfo changes nothing. */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		instance.userInfoProvider = provider;
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
		instance.groupInfoProvider = provider;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		users.put(userInfo.getUserId(), userInfo);
		changed();
	}

	public void refreshGroupInfoCache(Group group) {
		groups.put(group.getId(), group);
		changed();
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		sendListener = listener;
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		instance.receiveListener = listener;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		instance.statusListener = listener;
	}

	/** Stands for the cloud reporting this client's connection status, e.g. when the user logs in on another device. */
	public void connectionChanged(final RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
		post(() -> {
			if (statusListener != null) {
				statusListener.onChanged(status);
			}
		});
	}

	public void startGroupChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
	}

	public void startDiscussionChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.DISCUSSION, targetId, title);
	}

	/** Opens the app's ConversationActivity on rong://<package>/conversation/<type>?targetId=..&title=.. */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId).appendQueryParameter("title", title);
		context.startActivity(view(context, uri));
	}

	private static Intent view(Context context, Uri.Builder uri) {
		return new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(context.getPackageName());
	}

	/** The stored conversations of the given types, latest first. */
	public List<Conversation> getConversations(List<Conversation.ConversationType> types) {
		List<Conversation> list = new ArrayList<>();
		for (Conversation conversation : conversations.values()) {
			if (types.contains(conversation.getConversationType())) {
				list.add(0, conversation);
			}
		}
		return list;
	}

	public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
		final List<Conversation> list = getConversations(Arrays.asList(types));
		post(() -> callback.onSuccess(list));
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
		final boolean found = clearUnread(type, targetId);
		post(() -> callback.onSuccess(found));
	}

	/** Marks a conversation read; false when there is no such conversation. */
	public boolean clearUnread(Conversation.ConversationType type, String targetId) {
		Conversation conversation = conversations.get(key(type, targetId));
		if (conversation == null) {
			return false;
		}
		if (conversation.getUnreadMessageCount() > 0) {
			conversation.setUnreadMessageCount(0);
			changed();
			unreadChanged();
		}
		return true;
	}

	public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
		observers.put(observer, types);
		tell(observer, types);
	}

	private void unreadChanged() {
		for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : observers.entrySet()) {
			tell(entry.getKey(), entry.getValue());
		}
	}

	private void tell(final IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
		int count = 0;
		for (Conversation conversation : getConversations(Arrays.asList(types))) {
			count += conversation.getUnreadMessageCount();
		}
		final int unread = count;
		post(() -> observer.onCountChanged(unread));
	}

	/** The kit's views refresh through a watcher whenever the stored conversations or names change. */
	public void watch(Runnable watcher) {
		watchers.add(watcher);
	}

	public void unwatch(Runnable watcher) {
		watchers.remove(watcher);
	}

	private void changed() {
		for (Runnable watcher : watchers) {
			post(watcher);
		}
	}

	public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		List<Message> list = messages.get(key(type, targetId));
		return list == null ? new ArrayList<Message>() : list;
	}

	/** Sends a message of the conversation named title: through the send listener, then into the store. */
	public void sendMessage(Message message, String title) {
		if (sendListener != null) {
			message = sendListener.onSend(message);
		}
		store(message, title);
		if (sendListener != null) {
			sendListener.onSent(message, null);
		}
	}

	/** Stands for the cloud delivering a message: stored, given to the receive listener, counted unread. */
	public void receive(final Message message) {
		post(() -> {
			Conversation conversation = store(message, null);
			boolean handled = receiveListener != null && receiveListener.onReceived(message, 0);
			conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
			unreadChanged();
			if (!handled) {
				notifyArrival(message, conversation);
			}
		});
	}

	private Conversation store(Message message, String title) {
		String key = key(message.getConversationType(), message.getTargetId());
		Conversation conversation = conversations.remove(key);
		if (conversation == null) {
			conversation = new Conversation(message.getConversationType(), message.getTargetId());
			messages.put(key, new ArrayList<Message>());
		}
		if (title != null) {
			conversation.setConversationTitle(title);
		}
		conversations.put(key, conversation);
		message.setMessageId(++lastMessageId);
		messages.get(key).add(message);
		changed();
		return conversation;
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type.getName() + "/" + targetId;
	}

	/** A message the app leaves unhandled is notified; a tap opens the app's conversation list. */
	private void notifyArrival(Message message, Conversation conversation) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent list = view(context, Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversationlist"));
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(getTitle(conversation))
				.setContentText(describe(message)).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, list, PendingIntent.FLAG_IMMUTABLE));
		manager.notify(CHANNEL, 0, builder.build());
	}

	/** What the list shows for a conversation: the providers' name, else the title it was opened with, else its id. */
	public String getTitle(Conversation conversation) {
		String name = null;
		if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
			name = getUserName(conversation.getTargetId());
		} else if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
			name = getGroupName(conversation.getTargetId());
		}
		if (name == null) {
			name = conversation.getConversationTitle();
		}
		return name == null ? conversation.getTargetId() : name;
	}

	/** One line for a message: who sent it and what. */
	public String describe(Message message) {
		MessageContent content = message.getContent();
		String text = content instanceof TextMessage ? ((TextMessage) content).getContent()
				: content instanceof ImageMessage ? "[图片]" : "[文件]";
		String sender = message.getSenderUserId();
		if (sender == null) {
			return text;
		}
		String name = getUserName(sender);
		return (name == null ? sender : name) + ": " + text;
	}

	/** The user info provider's name for a user; null until it has answered. */
	private String getUserName(final String id) {
		UserInfo info = users.get(id);
		final UserInfoProvider provider = userInfoProvider;
		if (info == null && provider != null && asked.add("user/" + id)) {
			WORKER.execute(() -> {
				final UserInfo found = provider.getUserInfo(id);
				if (found != null) {
					post(() -> refreshUserInfoCache(found));
				}
			});
		}
		return info == null ? null : info.getName();
	}

	private String getGroupName(final String id) {
		Group group = groups.get(id);
		final GroupInfoProvider provider = groupInfoProvider;
		if (group == null && provider != null && asked.add("group/" + id)) {
			WORKER.execute(() -> {
				final Group found = provider.getGroupInfo(id);
				if (found != null) {
					post(() -> refreshGroupInfoCache(found));
				}
			});
		}
		return group == null ? null : group.getName();
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
