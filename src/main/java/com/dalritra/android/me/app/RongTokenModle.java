/*
 * Holds one token string with a plain getter and setter.
 */
package com.dalritra.android.me.app;

public class RongTokenModle {
	/** 融MESDK token */
	private String rongToken;

	/** 获取融MESDKtoken */
	public String getRongToken() {
		return rongToken;
	}
	
	/**设置融MESDKtoken**/
	public void setRongToken(String rongToken) {
		this.rongToken = rongToken;
	};
}
