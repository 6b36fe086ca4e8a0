/*
 * Runs a chat screen for one conversation, identified by the title and targetId query parameters
 * of the intent's data URI, and mirrors what the user sends to the app's own server. An id
 * containing "-" marks a problem conversation, whose problem id is looked up over HTTP; any other
 * id is a group, whose name is fetched for the header. The send listener registered in initView
 * intercepts each outgoing message. Text gets a JSON extra and is posted to the server as a saved
 * message, while images and files go through the Handler to an upload whose success callback then
 * posts the attachment record. The fields id, problem_Id, finalS and fileName carry state between
 * these steps.
 */
package com.example.hunanwounicom.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.UploadFileToServiceBean;
import com.example.hunanwounicom.utils.UIUtils;
import com.example.hunanwounicom.utils.UpDateFileForServiceUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the upload listener so that SuccessForFile receives the reply to the upload started
 * in UpdateFileForService.
 */
public class ConversationActivity extends FragmentActivity implements
		View.OnClickListener,UpDateFileForServiceUtil.OnUploadProcessListener {

	private LinearLayout ll_back;
	private String title;
	private TextView tv_talkname;
	private Intent intent;
	private LinearLayout ll_image_group;
	private Conversation.ConversationType mConversationType;
	private String id;
	private HttpUtils httpUtils;
	private LinearLayout ll_conversion1;   //回话区域，根据是否确认转换显示，如果确认转换，显示回话区域
	private LinearLayout ll_conversion2;
	/**
	 * Stays empty until getProblemIdForRongTalkId gets code 200 with non-null data; the click
	 * handler and the attachment submit send whatever value it holds, so they send an empty id if
	 * the lookup has not answered yet.
	 */
	private String problem_Id="";   //根据问题id
	private Gson gson;
	/**
	 * finalS and fileName are set by the Handler's case 1 from the local URI of the last image or
	 * file sent.
	 */
	private String finalS="";
	private String fileName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conversation);
		AppManager.getInstance().addActivity(this);
		gson = new Gson();
		ll_conversion1 = (LinearLayout) findViewById(R.id.ll_conversion1);
		ll_conversion2 = (LinearLayout) findViewById(R.id.ll_conversion2);
		httpUtils = new HttpUtils();
		// Either flag equal to 1 shows the first conversation area and hides the second; otherwise
		// the second is shown, so exactly one of the two is visible.
		if (BaseApplication.flag_confirm == 1 || BaseApplication.flag_reopen==1) {
			ll_conversion1.setVisibility(View.VISIBLE);
			ll_conversion2.setVisibility(View.GONE);
		} else {
			ll_conversion2.setVisibility(View.VISIBLE);
			ll_conversion1.setVisibility(View.GONE);
		}
		intent = getIntent();
		// getData() must be non-null, so the activity has to be opened with a URI that carries the
		// title and targetId query parameters.
		title=getIntent().getData().getQueryParameter("title");
		id=getIntent().getData().getQueryParameter("targetId");
		// Stored globally so the send listener can attach it as rongTalkId to each saved text
		// message.
		BaseApplication.rongTalkId=id;
		new Thread(new Runnable() {
			@Override
			public void run() {
				//用id分辨群聊或者问题单回话
				if(id.contains("-")){
					getProblemIdForRongTalkId();
				}else{
					getConversationTitle();
				}
			}
		}).start();
		initView();
	}

	/**
	 * 通过融云返回的talkId得到对应的problemId
	 */
	private void getProblemIdForRongTalkId() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("rongTalkId",id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/talk.do?method=getProblemIdByRongTalkId&source=android&"
				+ "token=" + BaseApplication.userToken, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A code of 200 with non-null data fills problem_Id, and 600 calls
				// UIUtils.showWindow. Any other code, a failed request or unparsable JSON leaves
				// problem_Id unchanged.
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getInt("code")==200){
						if(!jsonObject.isNull("data")){
							problem_Id = jsonObject.getString("data");
						}
					}else if(jsonObject.getInt("code")==600){
						UIUtils.showWindow(ConversationActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 保存回话信息---为了和我们服务器交互
	 */
	protected void SaveMessageForOurService(RequestParams requParams) {
		// The response is only logged, and a failure is ignored, so a message that fails to save
		// on the server is still sent through RongIM.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/msg.do?method=msgRongTalkSave&source=android&"
				+ "token=" + BaseApplication.userToken, requParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("存储文本消息成功--",result);
			}
		});
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_talkname = (TextView) findViewById(R.id.tv_talkname);
		ll_image_group = (LinearLayout) findViewById(R.id.ll_image_group);
		ll_image_group.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		// The last path segment names the conversation type, e.g. "group" becomes GROUP.
		// Locale.ENGLISH keeps the upper-casing independent of the device language, and a segment
		// that names no ConversationType makes valueOf throw.
		mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ENGLISH));

		// Discussion and group chats show the button that opens ProblemInformationActivity,
		// PRIVATE hides it, and other types keep the layout's own visibility.
		if (mConversationType == Conversation.ConversationType.DISCUSSION || mConversationType == Conversation.ConversationType.GROUP) {
			ll_image_group.setVisibility(View.VISIBLE);
		} else if (mConversationType == Conversation.ConversationType.PRIVATE) {
			ll_image_group.setVisibility(View.GONE);
		}
		// The listener is set on the RongIM singleton, so the most recently created conversation
		// screen handles every send.
		RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
		tv_talkname.setText(title);

	}

	/**
	 * 设置对话标题
	 */
	private void getConversationTitle() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("groupId",id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/group.do?method=getGroupByGroupId&source=android&"
				+ "token=" + BaseApplication.userToken, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A 200 reply replaces the title taken from the URI with data.groupName;
					// runOnUiThread makes sure the TextView is touched only on the main thread,
					// whichever thread delivers the callback.
					if(jsonObject.getInt("code")==200){
						final String groupName = jsonObject.getJSONObject("data").getString("groupName");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_talkname.setText(groupName);
							}
						});


					}else if(jsonObject.getInt("code")==600){
						UIUtils.showWindow(ConversationActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_image_group:

			Intent intent = new Intent();
			intent.setClass(ConversationActivity.this, ProblemInformationActivity.class);
			// Problem conversations pass problem_Id, which is empty if the lookup has not answered
			// yet; group conversations start the screen with no extra.
			if(id.contains("-")) {
				intent.putExtra("Problem_id",problem_Id);
			}
			startActivity(intent);

			break;
		default:
			break;
		}

	}

	private PopupWindow popupWindow;
	private RelativeLayout rl_1;
	private RelativeLayout rl_2;
	private RelativeLayout rl_3;

	@SuppressLint("NewApi")
	private void showPopWindowForMenu(View v) {
		View popup = View.inflate(this, R.layout.conversation_peoples_window, null);
		rl_1 = (RelativeLayout) popup.findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) popup.findViewById(R.id.rl_2);
		rl_3 = (RelativeLayout) popup.findViewById(R.id.rl_3);

		popupWindow = new PopupWindow(popup);
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAsDropDown(v, 0, UIUtils.dp2px(3), Gravity.BOTTOM);
		rl_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Toast.makeText(ConversationActivity.this, "上传文件", Toast.LENGTH_SHORT).show();

			}
		});
		rl_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Toast.makeText(ConversationActivity.this, "群成员", Toast.LENGTH_SHORT).show();

			}
		});
		rl_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Toast.makeText(ConversationActivity.this, "历史纪录", Toast.LENGTH_SHORT).show();

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and returns false instead of delegating to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Intercepts every message before RongIM sends it; onSend returns the same message object, so
	 * the send goes ahead with the changes made here.
	 */
	private class MySendMessageListener implements RongIM.OnSendMessageListener {

		@Override
		public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
			return false;
		}

		@Override
		public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
			MessageContent messageContent = message.getContent();
			if (messageContent instanceof TextMessage) {// 文本消息
				TextMessage textMessage = (TextMessage) messageContent;
				// The extra travels with the text message to recipients, and
				// ConversationListActivity reads aboutme, senderName and conversationProblem back
				// from it. aboutme joins creator and handler with an underscore, e.g. "u1" and
				// "u2" give "u1_u2".
				Map<String, Object> extraMap = new HashMap<>();
				extraMap.put("senderName", BaseApplication.userNick);
				extraMap.put("conversationTitle", title);
				extraMap.put("conversationProblem",BaseApplication.problem_id);
				extraMap.put("headphoto", "/kfs/wozhidao/public/"+BaseApplication.UserLogoUrl);
				extraMap.put("aboutme", BaseApplication.creator +"_"+BaseApplication.handler);
				String contentTypeJosn = JSON.toJSONString(extraMap);
				textMessage.setExtra(contentTypeJosn);
				message.setContent(textMessage);
				RequestParams requParams = new RequestParams();
				// The server copy wraps the text as
				// {"cssStyle":[],"data":[{"content":<text>,"url":""}]}.
				String[] cssStyle = {};
				Map<String, Object> fianlMap = new HashMap<>();
				fianlMap.put("cssStyle", cssStyle);
				Map<String, String> dataMap = new HashMap<>();
				dataMap.put("content", textMessage.getContent());
				dataMap.put("url", "");
				List<Map<String, String>> dataList = new ArrayList<>();
				dataList.add(dataMap);
				fianlMap.put("data", dataList);
				String finalContent = JSON.toJSONString(fianlMap);
				requParams.addBodyParameter("groupId", "");
				requParams.addBodyParameter("groupName", BaseApplication.userNick);
				requParams.addBodyParameter("rongTalkId", BaseApplication.rongTalkId);
				// Html.fromHtml turns markup and entities in the JSON string into plain text
				// before it is sent as msgContent.
				requParams.addBodyParameter("msgContent", Html.fromHtml(finalContent).toString());
				requParams.addBodyParameter("sourceUserName", BaseApplication.userName);
				requParams.addBodyParameter("userName", BaseApplication.userName);
				requParams.addBodyParameter("userNick", BaseApplication.userNick);
				// The save goes to the Handler as what 0, so SaveMessageForOurService runs on the
				// thread that owns the Handler.
				Message message1 = new Message();
				message1.obj = requParams;
				message1.what = 0;
				handler.sendMessage(message1);

			} else if (messageContent instanceof ImageMessage) {// 图片
				ImageMessage imageMessage = (ImageMessage) messageContent;
				final Uri localUri = imageMessage.getLocalUri();
				Message message1 = new Message();
				// Images and files both use what 1 with their local URI string, so they take the
				// same upload path.
				message1.obj = localUri.toString();
				message1.what = 1;
				handler.sendMessage(message1);
			} else if (messageContent instanceof FileMessage) {// 文件
				FileMessage fileMessage = (FileMessage) messageContent;
				final Uri localPath = fileMessage.getLocalPath();
				Message message1 = new Message();
				message1.obj = localPath.toString();
				message1.what = 1;
				handler.sendMessage(message1);
			}


			return message;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:   //保存到我们服务器
					RequestParams requParams = (RequestParams) msg.obj;
					SaveMessageForOurService(requParams);
					break;
				case 1:   //上传文件到我们服务
					String s = (String) msg.obj;
					String[] split = s.split("file://");
					String s1 = split[1];
					// Keeps the text after the last slash, "a.jpg" in that example; if there is no
					// slash, lastIndexOf returns -1 and the whole path is kept.
					fileName = s1.substring(s1.lastIndexOf("/") + 1);
					finalS = s1;
					Log.i("输出1=====",s1);
					Log.i("输出2=====",fileName);
					Log.i("输出3=====",finalS);

					UpdateFileForService(finalS,fileName);
					break;
			}
		}
	};

	/**
	 * 上传文件到我们服务器
	 * @param finalS
	 * @param fileName
	 */
	private void UpdateFileForService(String finalS, String fileName) {

		// The same form key is used for images and for other files.
		String fileKey = "img";
		Map<String, String> map = new HashMap<>();
		// Derived the same way as fileName in the Handler, so it matches the fileName argument for
		// the paths that reach here.
		String fileName1= finalS.substring(finalS.lastIndexOf("/") + 1);
		map.put("saveOfUrl", "http://203.0.113.10:56789/kfs/wozhidao/public/im/upload.php?action=2&source=android&token=");
		map.put("name", fileName1);
		map.put("userAccount", BaseApplication.userName);

		UpDateFileForServiceUtil upDateFileForServiceUtil = new UpDateFileForServiceUtil();
		upDateFileForServiceUtil.setOnUploadProcessListener(this);
		String url="";
		// Problem conversations upload to the problem endpoint and groups to the group endpoint.
		// The two replies have different shapes, and SuccessForFile tells them apart by the same
		// id test.
		if(id.contains("-")) {
			url="http://203.0.113.10:56788/infoSysIM/plupload/problemFileUpload.do?source=android&token=" + BaseApplication.userToken;
		} else {
			url="http://203.0.113.10:56788/infoSysIM/plupload/groupFileUpload.do?source=android&token=" + BaseApplication.userToken;
		}
		upDateFileForServiceUtil.uploadFile(finalS, fileName, fileKey, url, map);
	}


	@Override
	public void UpdateProgress(long Count) {

	}

	@Override
	public void SuccessForFile(String result) {
		Log.i("输出一下上传后的返回值-"+id+"---",result);
		// A problem upload replies with an object whose "data" object is mapped to the bean.
		if(id.contains("-")) {  //问题上传附件
			JSONObject object=null;
			try {
				object = new JSONObject(result);
				JSONObject data = object.getJSONObject("data");
				UploadFileToServiceBean uploadFileToServiceBean = gson.fromJson(data.toString(),UploadFileToServiceBean.class);
				submitAllMessageForService(uploadFileToServiceBean);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {  //群聊上传附件
			try {
				// A group upload replies with a JSON array, and only its first element is used. An
				// empty array throws JSONException, which is caught and logged, so nothing is
				// submitted.
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				UploadFileToServiceBean uploadFileToServiceBean = gson.fromJson(jsonObject.toString(),UploadFileToServiceBean.class);
				submitAllMessageForService(uploadFileToServiceBean);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * 提交全部数据到我们服务器
	 */
	private void submitAllMessageForService(UploadFileToServiceBean uploadFileToServiceBean) {
		RequestParams requestParams = new RequestParams();
		try {
			// Decodes the percent-encoded name, e.g. "a%20b.doc" becomes "a b.doc", and a '+' also
			// becomes a space. If the exception is thrown, the fileName parameter is left out.
			requestParams.addBodyParameter("fileName", URLDecoder.decode(uploadFileToServiceBean.getFileName(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestParams.addBodyParameter("fileType",uploadFileToServiceBean.getFileType());
		requestParams.addBodyParameter("creator",uploadFileToServiceBean.getCreator());
		requestParams.addBodyParameter("url",uploadFileToServiceBean.getUrl());

		String url="";

		// Links the attachment to problem_Id or to the group id, the same choice that picked the
		// upload endpoint.
		if(id.contains("-")) { //问题
			requestParams.addBodyParameter("problemId",problem_Id);
			url = "http://203.0.113.10:56788/infoSysIM/problem.do?method=uploadProblemAttach&source=android&" + "token=" + BaseApplication.userToken;
		} else {  // 群聊
			requestParams.addBodyParameter("groupId",id);
			url = "http://203.0.113.10:56788/infoSysIM/group.do?method=uploadGroupAttach&source=android&" + "token=" + BaseApplication.userToken;
		}
		// Both outcomes are ignored, so a failed submit leaves no record and gives the user no
		// notice.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});


	}

	@Override
	public void FailForFile() {

	}
}
