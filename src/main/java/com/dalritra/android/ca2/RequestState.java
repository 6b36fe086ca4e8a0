/*
 * Maps a CA state code to a display message, building a new instance on every lookup.
 */
package com.dalritra.android.ca2;

/**
 * CA请求的状态码及其说明。0与15时取得根票据，1为票据已过期。
 */
public class RequestState {

	private String name;

	private RequestState(String name) {
		this.name = name;
	}

	public static RequestState getRequestState(int code) {
		switch (code) {
		case 0:
			return new RequestState("成功");
		case 1:
			return new RequestState("票据已过期，请重新登录");
		case 15:
			return new RequestState("用户已登录");
		default:
			// Any other code is reported with its number; for example, 7 gives "认证失败（错误码7）".
			return new RequestState("认证失败（错误码" + code + "）");
		}
	}

	public String getName() {
		return name;
	}
}
