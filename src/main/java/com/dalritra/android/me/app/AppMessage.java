/*
 * Represents one app message, either loaded from a received JSON payload or built locally from
 * plain text, and keeps the serialized JSON for storage. The one-line summary logic is shared:
 * getLastDesc works from stored JSON, getFormatMessage from a loaded instance. IMG_SRC both
 * detects image-only messages and extracts the first image address. The insertTime string serves
 * as the sort key and as the source of getInsertTimeStr.
 */
package com.dalritra.android.me.app;

import android.text.Html;
import android.text.TextUtils;

import com.dalritra.android.util.DateUtil;
import com.dalritra.android.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用消息。报文：{"appKey":..,"msgId":..,"title":..,"content":"html 正文，可含 img 和 action 标签"}，
 * 原报文存库，msgForward 记消息方向（收到的 / 自己发出的）
 */
public class AppMessage {
	public static final String KEY_appKey = "appKey";
	public static final String KEY_msgId = "msgId";
	public static final String KEY_title = "title";
	public static final String KEY_content = "content";

	public static final String FORWARD_RECEIVE = "0";
	public static final String FORWARD_SEND = "1";

	/**
	 * Captures the quoted src value of an img tag, ignoring case; for example, <IMG class="x"
	 * src='a.png'> yields a.png. An unquoted src is not matched.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	private AppSessionManager manager;
	private String appKey;
	private String msgId;
	private String title;
	private String content;
	private String receiveTime;
	private String insertTime;
	private String json;
	/**
	 * Defaults to received; createTextMessage sets the direction before loading.
	 */
	private String msgForward = FORWARD_RECEIVE;

	public AppMessage(AppSessionManager manager) {
		this.manager = manager;
	}

	/**
	 * @param receiveTime 收到时间（格式化的时间）
	 * @param insertTime  入库时间（毫秒数），分页按它排序
	 */
	public void loadFromJson(String receiveTime, String insertTime, JSONObject jo) throws JSONException {
		this.receiveTime = receiveTime;
		this.insertTime = insertTime;
		// appKey and msgId are required and throw JSONException when missing; title and content
		// are optional and become null when absent or JSON null.
		this.appKey = jo.getString(KEY_appKey);
		this.msgId = jo.getString(KEY_msgId);
		this.title = jo.isNull(KEY_title) ? null : jo.getString(KEY_title);
		this.content = jo.isNull(KEY_content) ? null : jo.getString(KEY_content);
		// The stored JSON is the object re-serialized by toString, so its formatting may differ
		// from the received text.
		this.json = jo.toString();
	}

	public static AppMessage createSendTextMessage(String appKey, String msg, AppSessionManager manager) throws JSONException {
		return createTextMessage(appKey, msg, manager, FORWARD_SEND);
	}

	public static AppMessage createReceiveTextMessage(String appKey, String msg, AppSessionManager manager) throws JSONException {
		return createTextMessage(appKey, msg, manager, FORWARD_RECEIVE);
	}

	private static AppMessage createTextMessage(String appKey, String msg, AppSessionManager manager, String forward) throws JSONException {
		// The same millisecond string becomes both msgId and insertTime, so locally created
		// messages sort by creation time.
		String now = Long.toString(System.currentTimeMillis());
		JSONObject jo = new JSONObject();
		jo.put(KEY_appKey, appKey);
		jo.put(KEY_msgId, now);
		// The text is HTML-escaped because content is later read as HTML; for example, "a<b" is
		// stored as "a&lt;b" and displays as "a<b" instead of opening a tag.
		jo.put(KEY_content, TextUtils.htmlEncode(msg));
		AppMessage m = new AppMessage(manager);
		m.setMsgForward(forward);
		// receiveTime is the formatted current time, while insertTime stays as raw milliseconds.
		m.loadFromJson(DateUtil.getDateString(DateUtil.NOW_TIME), now, jo);
		return m;
	}

	/**
	 * 列表和通知里显示的一句话：有标题用标题，否则用正文的文字，只有图片时为 [图片]
	 */
	public static String getLastDesc(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// Malformed JSON yields null here, whereas a blank title with blank content yields "".
			return getDesc(jo.isNull(KEY_title) ? null : jo.getString(KEY_title), jo.isNull(KEY_content) ? null : jo.getString(KEY_content));
		} catch (JSONException e) {
			return null;
		}
	}

	private static String getDesc(String title, String content) {
		if (!StringUtils.isBlank(title)) {
			return title;
		}
		if (StringUtils.isBlank(content)) {
			return "";
		}
		// Html.fromHtml turns each img into U+FFFC, which is removed, and runs of whitespace
		// collapse to one space. For "<p>Hi</p><img src='a.png'>" the text is "Hi"; for "<img
		// src='a.png'>" alone it is empty, so the next check returns [图片].
		String text = Html.fromHtml(content).toString().replace("\uFFFC", "").replaceAll("\\s+", " ").trim();
		// Empty text with no image tag, such as content made only of empty tags, returns "".
		if (text.length() == 0 && IMG_SRC.matcher(content).find()) {
			return "[图片]";
		}
		return text;
	}

	public String getFormatMessage() {
		return getDesc(title, content);
	}

	/**
	 * 正文中第一张图片的地址，没有图片时为 null
	 */
	public String getFirstImageUrl() {
		if (content == null) {
			return null;
		}
		Matcher m = IMG_SRC.matcher(content);
		// Only the first match is used.
		return m.find() ? m.group(1) : null;
	}

	public String getInsertTimeStr() {
		// insertTime must be a decimal millisecond string, or parseLong throws
		// NumberFormatException; the pattern is DateUtil.NOW_TIME with the Chinese locale.
		return new SimpleDateFormat(DateUtil.NOW_TIME, Locale.CHINA).format(new Date(Long.parseLong(insertTime)));
	}

	public String getAppKey() {
		return appKey;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public String getJson() {
		return json;
	}

	public String getMsgForward() {
		return msgForward;
	}

	public void setMsgForward(String msgForward) {
		this.msgForward = msgForward;
	}
}
