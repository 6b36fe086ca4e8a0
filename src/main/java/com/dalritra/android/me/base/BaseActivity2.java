/*
 * Abstract activity base that holds back its own setup until the application is initialised. Until
 * then it sends the user through the launcher activity with a relink intent that returns here;
 * once ready it calls proformCreate. Work from any thread reaches the UI through a MyHandler.
 * Progress-dialog codes show or dismiss the dialog, inside a parent BaseActivityGroup when
 * present; SHOW_TOAST_DIALOG shows a short toast, and other codes go to handleOtherMessage. The
 * final onResume either schedules process exit or refreshes foreground state and calls
 * onUltraResume, and the volume keys change the music volume.
 */
package com.dalritra.android.me.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalritra.android.UltraActivity;
import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;

public abstract class BaseActivity2 extends UltraActivity {
	public static final String TAG="BaseActivity";

	/**
	 * SHOW_PROGRESS_DIALOG doubles as the dialog id passed to showDialog and dismissDialog;
	 * SHOW_ERROR falls through to handleOtherMessage.
	 */
	public static final int SHOW_PROGRESS_DIALOG=0x00080001;
	public static final int HIDE_PROGRESS_DIALOG=0x00080002;
	public static final int SHOW_TOAST_DIALOG=0x00080003;
	public static final int SHOW_ERROR=0x00080004;
	
	/**
	 * Initialised together with the activity object, so it is tied to the looper of the
	 * constructing thread.
	 */
	private MyHandler handler=new MyHandler();
	
	private AudioManager audioManager;

	public UltraMeApplication getUltraApp(){
		return (UltraMeApplication)getUltraApplication();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// A false result means beforeCreate has already finished the activity.
			if(beforeCreate(savedInstanceState)){
				if (!getUltraApp().isInited()) {//未初始化完成
					//获取初始化的类名信息，
					DebugUtil.e(getClass().toString()+" !getUltraApp().isInited()");
					Intent intent = new Intent(this, Contants.activityLauncherClass);
					// Targets the running subclass, so the launcher can come back to it; extras
					// are copied only when present.
					Intent relink = new Intent(getApplicationContext(), getClass());
					Bundle extras = getIntent().getExtras();
					if(extras!=null&&relink!=null){
						relink.putExtras(extras);
						intent.putExtra("relink", relink);
					}
					this.startActivity(intent);
					this.finish();
				} else {//初始化完成，继续正常
					proformCreate(savedInstanceState);
				}
			}
		} catch (Exception e) {
			DebugUtil.sendError(e,this);
			e.printStackTrace();
			// Wrapped and rethrown after the error is sent, so the crash still surfaces.
			throw new RuntimeException(e);
		}
	}
	protected void proformCreate(Bundle savedInstanceState) {

	}
	protected boolean beforeCreate(Bundle savedInstanceState) {
		// With isColse true the activity finishes and the process exits with code 0 after 500 ms,
		// so proformCreate never runs.
		boolean isColse = this.getIntent().getBooleanExtra("isColse", false);
		if(isColse){
			finish();
			getUltraApp().runOnOtherThreadDelay(new Runnable() {
				@Override
				public void run() {
					System.exit(0);
				}
			}, 500);
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Built once per id on the first showDialog call and kept for later calls.
			case SHOW_PROGRESS_DIALOG:
				// 使用自定义的ProgressDialog,
				dialog = new MProgressDialog(this,true,null);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	DialogInterface.OnCancelListener onConcelListener=new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			onProgressConcel(dialog);
		}
	}; 
	
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() is null when no view has focus: nothing to hide then.
		if(getCurrentFocus()!=null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	//由于Activity父类在隐藏Dialog时会抛出异常,因此需要创建该方法关闭对话框
	public void hideDialogWithoutError(int id){
		try {
			dismissDialog(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the parent cast to BaseActivityGroup, or null when there is no parent or it has
	 * another type.
	 */
	public BaseActivityGroup getBaseParent(){
		Activity activity = getParent();
		if(activity instanceof BaseActivityGroup) {
			activity=(BaseActivityGroup)activity;
		}else{
			activity=null;
		}
		return (BaseActivityGroup)activity;
	}
	
	public void showToast(String toast_message){
		// Only one pending text is kept: showToast("a") then showToast("b") before the queue runs
		// shows b twice.
		handler.toast_message=toast_message;
		Message msg=new Message();
		msg.what=SHOW_TOAST_DIALOG;
		handler.sendMessage(msg);
	}
	
	/**
	 * Unknown codes end up in handleOtherMessage on the handler's thread.
	 */
	protected void sendMessage(int flag){
		Message msg=new Message();
		msg.what=flag;
		handler.sendMessage(msg);
	}
	
	public void handleOtherMessage(int what,Message msg){
		
	}
	
	public void onProgressConcel(DialogInterface dialog){
		
	}
	
	public Handler getHandler(){
		return handler;
	}
	
	public void onBackClick(View view){
		finish();
	}
	
	@Override
	protected void onPause() {
		getUltraApp().checkForeground();
		super.onPause();
	}
	
	/**
	 * Although final and without the annotation, this still overrides Activity.onResume;
	 * subclasses use onUltraResume instead.
	 */
	final protected void onResume() {
		super.onResume();
		try {
			// On the exit path the process ends with code 1 after one second, and the subclass
			// hook is not called.
			if(getUltraApp().isExist()&&isExitCheck()){
				getUltraApp().runOnOtherThreadDelay(new Runnable() {
					@Override
					public void run() {
						System.exit(1);
					}
				}, 1000);
			}else{
				getUltraApp().checkForeground();
				onUltraResume();
			}
		} catch (Exception e) {
			DebugUtil.sendError(e,this);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Override with false to ignore the application's isExist flag.
	 */
	public boolean isExitCheck(){
		return true;
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	protected void onUltraResume(){
	}
	
	//获得程序的meta-data数据
	public Bundle getMetaData(){
		ActivityInfo activityInfo=null;
		try {
			// NameNotFoundException is printed and treated as no meta-data.
			activityInfo=getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(activityInfo!=null&&activityInfo.metaData!=null){
			return activityInfo.metaData;
		}else{ 
			return null;
		}
	}
	public class MyHandler extends Handler{
		public String toast_message="";
		@Override
		public void handleMessage(Message msg) {
			// Nothing is done while the current thread is interrupted.
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
					case SHOW_PROGRESS_DIALOG:
						try {
							// A hosted activity shows the progress dialog in its group; each call
							// to getBaseParent rechecks the parent.
							if(getBaseParent()!=null){
								getBaseParent().showDialog(SHOW_PROGRESS_DIALOG);
							}else{
								showDialog(SHOW_PROGRESS_DIALOG);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case HIDE_PROGRESS_DIALOG:
						try {
							if(getBaseParent()!=null){
								getBaseParent().dismissDialog(SHOW_PROGRESS_DIALOG);
							}else{
								//加dismissDialog这个方法是之前的activity调用过showdialog，如果没有是会报异常的
								dismissDialog(SHOW_PROGRESS_DIALOG);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case SHOW_TOAST_DIALOG:
						// The toast text is read here, when the message is handled, not when it
						// was queued.
						Toast.makeText(getBaseContext(),toast_message, Toast.LENGTH_SHORT).show();
						break;
					default:
						BaseActivity2.this.handleOtherMessage(msg.what, msg);
						break;
				}
			}
		}
		protected void sendMessage(int flag){
			Message msg=new Message();
			msg.what=flag;
			BaseActivity2.this.handler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return true as consumed; all other keys defer to the superclass result.
		boolean ok=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// 按下了标识在侧面的上音量调节钮，通过AudioManager类把音量调高一格。
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// 按下了标识在侧面的下音量调节钮，通过AudioManager类把音量调低一格。
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			ok=super.onKeyDown(keyCode, event);
			break;
		}
		return ok;
	}
}
