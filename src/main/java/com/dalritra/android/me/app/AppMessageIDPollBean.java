/*
 * Wraps one message index so it can be stored once its message has been fetched.
 */
package com.dalritra.android.me.app;

/**
 * 推送来的应用消息索引，取回消息后记下，避免同一条消息重复取
 */
public class AppMessageIDPollBean {
	private String idx;

	public AppMessageIDPollBean(String idx) {
		this.idx = idx;
	}

	public String getIdx() {
		return idx;
	}
}
