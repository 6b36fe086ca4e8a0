/*
 * Shows the RongIM conversation list without aggregation and listens for incoming messages to keep
 * the current problem's details up to date. The extra JSON of each received message gives a
 * problem id, which the Handler passes to getDetailFromService. That call sets
 * BaseApplication.problem_id and, on success, the creator and handler fields that
 * ConversationActivity puts into outgoing extras. The message content is also decoded to plain
 * text before the listener returns.
 */
package com.example.hunanwounicom.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.utils.UIUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationListActivity extends FragmentActivity {

	private LinearLayout ll_back;
	private RelativeLayout rl;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conversation_list);
		AppManager.getInstance().addActivity(this);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		httpUtils=new HttpUtils();
		rl = (RelativeLayout) findViewById(R.id.rl);
		rl.setVisibility(View.GONE);

		 // The layout must declare a ConversationListFragment with this id. setUri tells it which
		 // conversation types to list, and each query value of "false" turns aggregation off for
		 // that type.
		 ConversationListFragment fragment = (ConversationListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversationlist);

			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
					.appendPath("conversationlist")
					.appendQueryParameter(Conversation.ConversationType.PRIVATE.
							getName(), "false")// 设置私聊会话是否聚合显示
					.appendQueryParameter(Conversation.ConversationType.GROUP.getName(),
							"false")// 设置群组会话是否聚合显示
					.appendQueryParameter(Conversation.ConversationType.DISCUSSION.
							getName(), "false")// 设置讨论组会话是否聚合显示
					.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(),
							"false")// 设置系统会话是否聚合显示
					.build();

		    fragment.setUri(uri);



		}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Registered through a static setter on every resume, so this listener replaces any that
		// was registered before.
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private int flag=0;
	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
		@Override
		public boolean onReceived(io.rong.imlib.model.Message message, int i) {
			try {
				MessageContent messageContent = message.getContent();
				message.getMessageId();
				// Each incoming content is rebuilt as a TextMessage from its encoded form so that
				// its extra and content can be read.
				TextMessage textMessage = new TextMessage(messageContent.encode());
				String extra = textMessage.getExtra();
				try {
					// All three keys must be present, otherwise JSONException skips the problem
					// lookup; the content is still decoded below.
					JSONObject data = new JSONObject(extra);
					String aboutme = data.getString("aboutme");
					String senderName = data.getString("senderName");
					String conversationProblem = data.getString("conversationProblem");
					Message message1 = new Message();
					message1.obj=conversationProblem;
					message1.what=1;
					// Sent to the Handler so getDetailFromService starts from the thread that owns
					// the Handler.
					handler.sendMessage(message1);
					if(aboutme.equals(BaseApplication.creator +"_"+BaseApplication.handler)) {
						senderName.equals(BaseApplication.userNick);
					}



				} catch (JSONException e) {
					e.printStackTrace();
				}

				String encode=textMessage.getContent();
				String decodeString = URLDecoder.decode(encode);
				// URL-decoding followed by two Html.fromHtml passes turns "%26lt%3Bb%26gt%3Bhi"
				// into "&lt;b&gt;hi", then "<b>hi", then the plain "hi".
				String trim = Html.fromHtml(Html.fromHtml(decodeString).toString()).toString();
				textMessage.setContent(trim);
				message.setContent(textMessage);


			}catch (NullPointerException e){
			}
			return true;
		}

	}




	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String conversationProblem = (String) msg.obj;
					getDetailFromService(conversationProblem);

					break;
				default:

					break;
			}
		}
	};


	/**
	 * 进入详情界面之前, 根据问题id, 获得创建者和处理人
	 */
	private void getDetailFromService(String conversationProblem) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("problemId", conversationProblem);
		// Set before the request is sent, so problem_id changes even if the request fails.
		BaseApplication.problem_id = conversationProblem;
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/problem.do?method=getProblemById&source=android&"
				+ "token=" + BaseApplication.userToken, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("-------输出详情页内容--------", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only a 200 reply updates handler and creator; 600 calls UIUtils.showWindow,
					// and other codes change nothing.
					if (jsonObject.getInt("code") == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						String handler = data.getString("handler");
						BaseApplication.handler =handler;
						String createName = data.getString("createName");
						BaseApplication.creator =createName;
					} else if (jsonObject.getInt("code") == 600) {
						UIUtils.showWindow(ConversationListActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}
}
