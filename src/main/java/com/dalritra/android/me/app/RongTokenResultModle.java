/*
 * Holder for the token endpoint reply: a result code string and a body object carrying the token,
 * both filled through setters.
 */
package com.dalritra.android.me.app;

/**
 * 获取融MESDK token 接口的返回：result 结果码，body 中带 rongToken
 */
public class RongTokenResultModle {
	private String result;
	private RongTokenModle body;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public RongTokenModle getBody() {
		return body;
	}

	public void setBody(RongTokenModle body) {
		this.body = body;
	}
}
