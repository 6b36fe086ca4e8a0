/*
 * Snapshot of the logged-in user's profile, taken once in the constructor from
 * ImEngine.getSelfInfo using the last login account, or an empty string when that is null. The
 * array is read by position: phone, mood, office phone, email and address. Later changes in the
 * engine are not seen.
 */
package com.dalritra.android.me.im;

import com.dalritra.android.engine.ImEngine;
import com.dalritra.android.me.Contants;

/**
 * 当前登录用户的个人信息，取自IM引擎此刻所持有的资料。登录帐号即用户的手机号码，资料未设置时手机号码为帐号。
 */
public class SelfInfo {

	private String strPhone;
	private String strMood;
	private String strOfficeTel;
	private String strEmail;
	private String strAddress;

	public SelfInfo() {
		String[] info = ImEngine.getSelfInfo(Contants.LastLoginAccount == null ? "" : Contants.LastLoginAccount);
		strPhone = info[0];
		strMood = info[1];
		strOfficeTel = info[2];
		strEmail = info[3];
		strAddress = info[4];
	}

	public String getStrPhone() {
		return strPhone;
	}

	public String getStrMood() {
		return strMood;
	}

	public String getStrOfficeTel() {
		return strOfficeTel;
	}

	public String getStrEmail() {
		return strEmail;
	}

	public String getStrAddress() {
		return strAddress;
	}
}
