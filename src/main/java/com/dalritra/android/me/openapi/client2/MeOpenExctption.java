/*
 * Checked exception with only a message, separate from the client package's type of the same name.
 */
package com.dalritra.android.me.openapi.client2;

/**
 * 开放接口使用不当（未连接、线程不对、缺 appKey）
 */
public class MeOpenExctption extends Exception {

	public MeOpenExctption(String message) {
		super(message);
	}
}
