// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: the chat of the conversation named by
// the hosting activity's intent data, in plain views: its messages, an input and a send button.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends LinesFragment implements View.OnClickListener {

	private Conversation.ConversationType type;
	private String targetId;
	private String title;
	private EditText input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Uri data = getActivity().getIntent().getData();
		type = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.ROOT));
		targetId = data.getQueryParameter("targetId");
		title = data.getQueryParameter("title");

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(linesView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(getActivity());
		input = new EditText(getActivity());
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(this);
		bar.addView(send);
		root.addView(bar);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIM.getInstance().clearUnread(type, targetId);
	}

	/** The conversation's messages, oldest first. */
	@Override
	List<String> lines() {
		List<String> lines = new ArrayList<>();
		for (Message message : RongIM.getInstance().getMessages(type, targetId)) {
			lines.add(RongIM.getInstance().describe(message));
		}
		return lines;
	}

	@Override
	public void onClick(View v) {
		String text = input.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			send(TextMessage.obtain(text));
			input.setText("");
		}
	}

	/** Sends an image chosen by its path, as the kit's plugin area does: its local uri is "file://" and the path as it is. */
	public void sendImage(String path) {
		send(new ImageMessage(Uri.parse("file://" + path)));
	}

	/** Sends a file chosen by its path, as the kit's plugin area does. */
	public void sendFile(String path) {
		send(new FileMessage(Uri.parse("file://" + path)));
	}

	private void send(MessageContent content) {
		RongIM.getInstance().sendMessage(new Message(type, targetId, RongIM.getInstance().getCurrentUserId(), content), title);
	}
}
