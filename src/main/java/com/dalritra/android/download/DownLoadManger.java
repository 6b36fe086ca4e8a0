/*
 * Keeps the Context it was constructed with and defines no other behavior.
 */
package com.dalritra.android.download;

import android.content.Context;

/**
 * 下载管理器，由UltraMeApplication创建并持有。
 */
public class DownLoadManger {

	private Context mContext;

	public DownLoadManger(Context context) {
		mContext = context;
	}
}
