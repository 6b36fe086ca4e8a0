package com.dalritra.android.me.im;

import com.dalritra.android.me.Contants;

/**
 * 当前登录用户的个人信息。登录帐号即用户的手机号码。
 */
public class SelfInfo {

	private String strPhone;

	public SelfInfo() {
		strPhone = Contants.LastLoginAccount == null ? "" : Contants.LastLoginAccount;
	}

	public String getStrPhone() {
		return strPhone;
	}
}
