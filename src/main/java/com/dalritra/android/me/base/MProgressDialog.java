/*
 * Indeterminate progress dialog with a fixed loading message; the caller decides whether back can
 * cancel it and what runs on cancel.
 */
package com.dalritra.android.me.base;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 界面统一使用的加载中对话框
 */
public class MProgressDialog extends ProgressDialog {

	public MProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context);
		setMessage("正在加载，请稍候...");
		setIndeterminate(true);
		setCancelable(cancelable);
		// cancelListener may be null, in which case cancelling only dismisses the dialog.
		setOnCancelListener(cancelListener);
	}
}
