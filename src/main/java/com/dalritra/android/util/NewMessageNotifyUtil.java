/*
 * Plays a sound and vibrates for a new message, depending on the ringer mode. ringnewmsg and
 * shakenewmsg each cancel any pending run of their Runnable on the application's other thread and
 * post it again 300 ms later, so calls within that window collapse into one. Sound plays only in
 * normal or unrecognised modes, vibration also in vibrate mode. The player, vibrator and audio
 * manager are fetched once in the constructor and reused.
 */
package com.dalritra.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.core.R;

/**
 * 新消息提醒
 */
public class NewMessageNotifyUtil {
	private UltraMeApplication mApp;
	/**
	 * Vibrator pattern in milliseconds: wait 100, vibrate 300, wait 100, vibrate 300; the repeat
	 * index of -1 plays it once.
	 */
	private static final long[] pattern = { 100, 300, 100, 300 };// 停止 开启 停止 开启
	private Vibrator vibrator;
	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	
	
	public NewMessageNotifyUtil(UltraMeApplication app)
	{
		this.mApp=app;
		// MediaPlayer.create returns null if the resource cannot be prepared, which is why
		// ringRunnable checks for null.
		mediaPlayer=MediaPlayer.create(mApp.getContext(), R.raw.newmsg);
		vibrator = (Vibrator) app.getContext()
		.getSystemService(Context.VIBRATOR_SERVICE);
		audioManager = (AudioManager) mApp.getContext().getSystemService(
				Context.AUDIO_SERVICE);

	}
	public void ringnewmsg() {
		if (!canRing()) {
			return;
		}
		mApp.removeOnOtherThread(ringRunnable);
		mApp.runOnOtherThreadDelay(ringRunnable, 300);
	}
	private boolean canRing() {
		boolean flag;
		int mode = audioManager.getRingerMode();
		switch (mode) {
		case AudioManager.RINGER_MODE_SILENT:
			// 无声
			flag=false;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// 震动
			flag=false;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			// 正常
			flag=true;
			break;
		default:
			flag=true;
			break;
		}
		return flag;
	}// RINGER_MODE_SILENT 静音模式下应该不响, 震动模式下应该有震动,普通模式下应该震动和响铃都有
	private boolean canShake() {
		boolean flag;
		int mode = audioManager.getRingerMode();
		switch (mode) {
		case AudioManager.RINGER_MODE_SILENT:
			// 无声
			flag=false;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// 震动
			flag=true;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			// 正常
			flag=true;
			break;
		default:
			flag=true;
			break;
		}
		return flag;
	}// RINGER_MODE_SILENT 静音模式下应该不响, 震动模式下应该有震动,普通模式下应该震动和响铃都有
	public void shakenewmsg() {
		if (!canShake()) {
			return;
		}
		mApp.removeOnOtherThread(shakeRunnable);
		mApp.runOnOtherThreadDelay(shakeRunnable, 300);
	}
	
	Runnable ringRunnable=new Runnable(){

		@Override
		public void run() {
			if(mediaPlayer!=null){
				synchronized (mediaPlayer) {
					if(mediaPlayer!=null){
						// A sound already playing is not restarted by a second message.
						if(!mediaPlayer.isPlaying()){
							mediaPlayer.start();
						}
					}
				}
			}
		}};
	Runnable shakeRunnable=new Runnable(){

		@Override
		public void run() {
			if(vibrator!=null){
				synchronized (vibrator) {
					vibrator.vibrate(pattern, -1);
				}
			}
		}
	};
	
}
