// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: the list of stored conversations, in
// plain views; a tap opens one.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends LinesFragment implements AdapterView.OnItemClickListener {

	private final List<Conversation.ConversationType> types = new ArrayList<>();
	private final List<Conversation> shown = new ArrayList<>();

	/**
	 * The uri names each conversation type to list as a query parameter; its value tells whether the type is
	 * aggregated, which the plain list does not do: it lists every conversation by itself.
	 */
	public void setUri(Uri uri) {
		types.clear();
		for (String name : uri.getQueryParameterNames()) {
			types.add(Conversation.ConversationType.valueOf(name.toUpperCase(Locale.ROOT)));
		}
		run();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = linesView();
		list.setOnItemClickListener(this);
		return list;
	}

	/** The conversations, latest first, each with its unread count. */
	@Override
	List<String> lines() {
		List<String> lines = new ArrayList<>();
		shown.clear();
		for (Conversation conversation : RongIM.getInstance().getConversations(types)) {
			int unread = conversation.getUnreadMessageCount();
			shown.add(conversation);
			lines.add(RongIM.getInstance().getTitle(conversation) + (unread > 0 ? " (" + unread + ")" : ""));
		}
		return lines;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Conversation conversation = shown.get(position);
		RongIM.getInstance().clearUnread(conversation.getConversationType(), conversation.getTargetId());
		RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
				conversation.getTargetId(), RongIM.getInstance().getTitle(conversation));
	}
}
