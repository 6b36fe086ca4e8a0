/*
 * Base for activity groups that wait for application initialisation. Until then onCreate restarts
 * the launcher activity, passing the whole incoming intent as relink and clearing activities above
 * it; otherwise proformCreate runs. A MyHandler on the creating thread shows or dismisses the
 * progress dialog in this group, shows long toasts and passes other codes to handleOtherMessage;
 * showProgressBar and hideProgressBar feed it. onResume schedules process exit when the
 * application reports isExist and isExitCheck agrees, and otherwise rechecks foreground state.
 * Volume keys change the music volume.
 */
package com.dalritra.android.me.base;

import android.app.Dialog;
import android.content.Context;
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

import com.dalritra.android.UltraActivityGroup;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;

public abstract class BaseActivityGroup extends UltraActivityGroup {
	public static final String TAG = "BaseActivity";

	public static final int SHOW_PROGRESS_DIALOG = 0x00080001;
	public static final int HIDE_PROGRESS_DIALOG = 0x00080002;
	public static final int SHOW_TOAST_DIALOG = 0x00080003;
	public static final int SHOW_ERROR=0x00080004;

    private MyHandler handler = new MyHandler();

    private AudioManager audioManager;

	public UltraMeApplication getUltraApp() {
		return (UltraMeApplication) getUltraApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before beforeCreate, so onKeyDown can always use it.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (beforeCreate(savedInstanceState)) {
			if (!getUltraApp().isInited()) {//未初始化完成
				Intent intent = new Intent(this, Contants.activityLauncherClass);
				// Unlike a rebuilt intent, this keeps the original action, data and extras.
				intent.putExtra("relink", getIntent());
				// CLEAR_TOP removes activities above an existing launcher instance in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				this.finish();
			} else {//初始化完成，继续正常
				proformCreate(savedInstanceState);
			}
		}
	}

	protected void proformCreate(Bundle savedInstanceState) {

	}

	/**
	 * Always true here; subclasses override it to stop creation early.
	 */
	protected boolean beforeCreate(Bundle savedInstanceState) {
		return true;
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Same id as the message code, so MyHandler's showDialog and dismissDialog address
            // this dialog.
            case SHOW_PROGRESS_DIALOG:
                // 使用自定义的ProgressDialog,
                dialog = new MProgressDialog(this, true, null);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

    protected void showToast(String toast_message) {
        handler.toast_message = toast_message;
        Message msg = new Message();
        msg.what = SHOW_TOAST_DIALOG;
        handler.sendMessage(msg);
    }

    protected void showProgressBar(){
        // Goes through MyHandler's own sendMessage(int), which wraps the code in a Message.
        handler.sendMessage(SHOW_PROGRESS_DIALOG);
    }

    protected void hideProgressBar(){
        handler.sendMessage(HIDE_PROGRESS_DIALOG);
    }

	public void handleOtherMessage(int what, Message msg) {

	}

	public boolean needIint(){
		return true;
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void onBackClick(View view) {
		finish();
	}

	@Override
	protected void onPause() {
		getUltraApp().checkForeground();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The exit path schedules process exit after one second.
		if(getUltraApp().isExist()&&isExitCheck()){
			// super.onResume is called on both paths, but only the normal path rechecks foreground
			// state.
			super.onResume();
			getUltraApp().runOnOtherThreadDelay(new Runnable() {
				@Override
				public void run() {
					System.exit(1);
				}
			}, 1000);
		}else{
			getUltraApp().checkForeground();
			super.onResume();
		}
	}
	
	/**
	 * Override with false to keep the group running when isExist is set.
	 */
	public boolean isExitCheck(){
		return true;
	}
	//获得程序的meta-data数据
	public Bundle getMetaData() {
		// Null both when the component is not found and when it declares no meta-data.
		ActivityInfo activityInfo = null;
		try {
			activityInfo = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (activityInfo != null && activityInfo.metaData != null) {
			return activityInfo.metaData;
		} else {
			return null;
		}
	}

    public class MyHandler extends Handler {
        public String toast_message = "";

        @Override
        public void handleMessage(Message msg) {
        	// Messages are ignored while the handling thread is interrupted.
        	if(!Thread.currentThread().isInterrupted()){
	            switch (msg.what) {
	                case SHOW_PROGRESS_DIALOG:
	                    showDialog(SHOW_PROGRESS_DIALOG);
	                    break;
	                case HIDE_PROGRESS_DIALOG:
	                    // Precondition: the dialog must have been shown before, since
	                    // dismissDialog's exception is not caught here.
	                    dismissDialog(SHOW_PROGRESS_DIALOG);
	                    break;
	                case SHOW_TOAST_DIALOG:
	                    // toast_message is read now, so the last text set before handling wins.
	                    Toast.makeText(getBaseContext(), toast_message, Toast.LENGTH_LONG).show();
	                    break;
	                default:
	                    BaseActivityGroup.this.handleOtherMessage(msg.what, msg);
	                    break;
	            }
        	}
        }
		protected void sendMessage(int flag){
			Message msg=new Message();
			msg.what=flag;
			BaseActivityGroup.this.handler.sendMessage(msg);
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys report true as handled; other keys return the superclass result.
		boolean ok = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// 按下了标识在侧面的上音量调节钮，通过AudioManager类把音量调高一格。
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// 按下了标识在侧面的下音量调节钮，通过AudioManager类把音量调低一格。
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			default:
				ok = super.onKeyDown(keyCode, event);
				break;
		}
		return ok;
	}
}
