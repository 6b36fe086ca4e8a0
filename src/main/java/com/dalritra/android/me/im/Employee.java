/*
 * Serializable holder for one person's mobile number, the only field, which the address-book
 * selector fills for each person it returns.
 */
package com.dalritra.android.me.im;

import java.io.Serializable;

/**
 * 企业通讯录中的一个人员，可随Intent在界面间传递。
 */
public class Employee implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mobilePhone;

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
}
