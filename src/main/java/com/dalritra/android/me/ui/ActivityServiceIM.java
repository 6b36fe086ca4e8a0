/*
 * Looks up the light-app session by the appKey extra and closes at once when none exists. Each
 * message row is rendered as HTML with an optional bold title, and its action tags are wired to
 * the app action controller. While resumed, the screen links the session, listens for service and
 * action events and clears unread; onPause undoes the link and the listeners. Session changes and
 * load-more results just refresh the adapter, and failed actions or location lookups show a toast.
 */
package com.dalritra.android.me.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.app.AppAction;
import com.dalritra.android.me.app.AppActionController;
import com.dalritra.android.me.app.AppActionException;
import com.dalritra.android.me.app.AppMessage;
import com.dalritra.android.me.app.AppSessionManager;
import com.dalritra.android.me.app.LightAppSession;
import com.dalritra.android.me.app.MeActionTag;
import com.dalritra.android.me.base.BaseActivity;
import com.dalritra.android.me.core.R;
import com.dalritra.android.util.MHtml;
import com.dalritra.android.util.StringUtils;

import org.json.JSONException;

/**
 * 轻应用的消息界面（extra appKey）：列出应用的消息，消息里的 action 标签点击即执行；
 * 打开时清掉未读。输入的文字作为发出的消息记下，应用有输入回调时再作为关键字交给回调。
 */
public class ActivityServiceIM extends BaseActivity implements LightAppSession.AppServiceListener,
		AppActionController.AppActionListener {

	/**
	 * The null checks in onUltraResume and onPause cover the case where no session was found.
	 */
	private LightAppSession session;
	private ArrayAdapter<AppMessage> adapter;
	private EditText input;

	@Override
	protected void proformCreate(Bundle savedInstanceState) {
		final AppSessionManager manager = getUltraApp().getAppSessionManager();
		session = manager.getAppSessionByAppKey(getIntent().getStringExtra("appKey"));
		if (session == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_service_im);
		((TextView) findViewById(R.id.service_im_title)).setText(session.getDestName());
		input = (EditText) findViewById(R.id.service_im_input);
		// Rows are rendered from the list the session returned, and every refresh re-renders them.
		adapter = new ArrayAdapter<AppMessage>(this, R.layout.service_im_item, session.getAppMessageList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				AppMessage m = getItem(position);
				// Null content renders as empty, and a blank title drops the title line; otherwise
				// title T and content C become <b>T</b><br/>C.
				String content = m.getContent() == null ? "" : m.getContent();
				tv.setText(MHtml.fromHtml(StringUtils.isBlank(m.getTitle()) ? content : "<b>" + m.getTitle() + "</b><br/>" + content,
						null, new MeActionTag(session.getAppKey(), manager.getAppActionController(), ActivityServiceIM.this)));
				// Lets the tags in the text react to taps.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				// Sent messages align right, and everything else aligns left.
				tv.setGravity(AppMessage.FORWARD_SEND.equals(m.getMsgForward()) ? Gravity.RIGHT : Gravity.LEFT);
				return tv;
			}
		};
		((ListView) findViewById(R.id.service_im_list)).setAdapter(adapter);
		findViewById(R.id.service_im_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(input.getText().toString());
			}
		});
	}

	private void send(String text) {
		// Blank input does nothing and leaves the text box as it is.
		if (StringUtils.isBlank(text)) {
			return;
		}
		try {
			// With an input callback, the typed text goes out as the action's inputCallbackValue
			// parameter before the message is recorded; the outcome comes back through this
			// activity's action listener methods.
			if (session.hasInputCallback()) {
				AppAction action = session.getInputCallbackAction();
				action.addActionParam("inputCallbackValue", text);
				getUltraApp().getAppSessionManager().proformAction(action, this);
			}
			// Runs only if nothing above threw; after an AppActionException or JSONException the
			// message is not recorded, the box keeps its text and the error is only logged.
			session.addSendTextMessage(text);
			input.setText("");
		} catch (AppActionException e) {
			DebugUtil.e(e);
		} catch (JSONException e) {
			DebugUtil.e(e);
		}
	}

	@Override
	protected void onUltraResume() {
		// Link and listen only while the screen is resumed; onPause undoes both.
		if (session != null) {
			session.setLinked(true);
			session.setAppServiceListener(this, this);
			session.cleanBackgroundMsgCount();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		if (session != null) {
			session.setLinked(false);
			// Clearing the listeners stops callbacks from reaching a paused screen.
			session.setAppServiceListener(null, null);
		}
		super.onPause();
	}

	@Override
	public void onAppServiceChange() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMoreSuccess() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActionSuccess(AppAction appAction) {
	}

	@Override
	public void onActionFail(final AppAction appAction) {
		// The toast goes through runOnUiThread so this can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ActivityServiceIM.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onActionConcel() {
	}

	@Override
	public void onActionLocationStart() {
	}

	@Override
	public void onActionLocationFail(AppAction appAction) {
		// A failed location lookup is reported the same way as a failed action.
		onActionFail(appAction);
	}
}
