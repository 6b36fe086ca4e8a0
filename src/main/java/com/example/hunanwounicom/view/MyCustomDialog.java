/*
 * Dialog with one confirm button and a text area, inflated from R.layout.custom_dialog in
 * onCreate. setContent and setYesBtnText post messages to a Handler bound to the looper of the
 * thread that built the dialog. The handler then sets the views found in onCreate, so those
 * messages must be handled only after the dialog has been created.
 */
package com.example.hunanwounicom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.hunanwounicom.R;

public class MyCustomDialog extends Dialog implements View.OnClickListener{
	
	private static final int MESSAGE_SET_CONTENT = 0x10;
	private static final int MESSAGE_SET_YES_BTN_TEXT = 0x11;

	public interface OnCustomDialogListener{
		public void setYesOnClick();
	}
	
	private OnCustomDialogListener mListener;
	private Button mYesButton;
	private TextView mContent;
	/**
	 * Theme applied by the one-argument constructor.
	 */
	private static int mTheme = R.style.CustomDialog;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_SET_CONTENT:
				mContent.setText((String)msg.obj);
				break;
			
			case MESSAGE_SET_YES_BTN_TEXT:
				mYesButton.setText((String)msg.obj);
				break;
			}
		};
	};
	
	public MyCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyCustomDialog(Context context) {
		this(context, mTheme);
	}

	public void setCustomOnClickListener(OnCustomDialogListener listener){
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		
		mYesButton = (Button) findViewById(R.id.id_dialog_yes);
		mYesButton.setOnClickListener(this);
		
		mContent = (TextView) findViewById(R.id.id_dialog_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_dialog_yes:
			// mListener must be set with setCustomOnClickListener before the button is tapped. The
			// dialog does not dismiss itself here.
			mListener.setYesOnClick();
			break;

		default:
			break;
		}
		
	}	

	public void setContent(String content){
		// obtainMessage returns a Message already targeted at mHandler, so the text is applied on
		// a later turn of the looper, not immediately.
		Message msg = mHandler.obtainMessage();
		msg.what = MESSAGE_SET_CONTENT;
		msg.obj = content;
		mHandler.sendMessage(msg);
	}
	
	public void setYesBtnText(String yesText){
		Message msg = mHandler.obtainMessage();
		msg.what = MESSAGE_SET_YES_BTN_TEXT;
		msg.obj = yesText;
		mHandler.sendMessage(msg);
	}
}
