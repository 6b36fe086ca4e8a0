// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: the client's callbacks and the
// discussion members, kept in memory in this process.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Message;

public class RongIMClient {

	public enum ErrorCode {
		NOT_IN_DISCUSSION
	}

	public interface ResultCallback<T> {
		void onSuccess(T t);

		void onError(ErrorCode errorCode);
	}

	public interface ConnectCallback extends ResultCallback<String> {
		void onTokenIncorrect();
	}

	public interface OperationCallback {
		void onSuccess();

		void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		/** left: how many delivered messages still follow this one. */
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	private static RongIMClient instance = new RongIMClient();
	private final Map<String, Set<String>> discussions = new HashMap<>();

	/** A new process of the app starts with no discussion members known. */
	public static void init(Context context) {
		instance = new RongIMClient();
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIdList, final OperationCallback callback) {
		members(discussionId).addAll(userIdList);
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
	}

	public void removeMemberFromDiscussion(String discussionId, String userId, final OperationCallback callback) {
		final boolean removed = members(discussionId).remove(userId);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (removed) {
				callback.onSuccess();
			} else {
				callback.onError(ErrorCode.NOT_IN_DISCUSSION);
			}
		});
	}

	private synchronized Set<String> members(String discussionId) {
		Set<String> members = discussions.get(discussionId);
		if (members == null) {
			members = new HashSet<>();
			discussions.put(discussionId, members);
		}
		return members;
	}
}
