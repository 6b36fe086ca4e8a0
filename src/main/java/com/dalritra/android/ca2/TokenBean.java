/*
 * Holder filled after a CA login with the state code, the user's CA name, mobile number, password
 * and the root token; the fields are set one by one through setters and stay null or zero until
 * set.
 */
package com.dalritra.android.ca2;

/**
 * CA返回的根票据（Boot Token）及登录用户的信息。
 */
public class TokenBean {

	private int stateCode;
	private String caUserName;
	private String mobile;
	private String password;
	private String tokenCode;

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public void setCAUserName(String caUserName) {
		this.caUserName = caUserName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTokenCode() {
		return tokenCode;
	}

	public void setTokenCode(String tokenCode) {
		this.tokenCode = tokenCode;
	}
}
