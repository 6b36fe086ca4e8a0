// Stand-in for the RongCloud IM kit (io.rong.*), written from the app's calls: a text message with the app's extra.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

	private String content;
	private String extra;

	private TextMessage() {
	}

	/** Decodes what encode() gives: {"content":..,"extra":..}. */
	public TextMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
			content = json.optString("content", null);
			extra = json.optString("extra", null);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static TextMessage obtain(String content) {
		TextMessage message = new TextMessage();
		message.content = content;
		return message;
	}

	@Override
	public byte[] encode() {
		return json("content", content, "extra", extra);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
