/*
 * Shows a small floating panel centred over the activity, with an animated image and a label
 * counting the seconds it has been shown. show resets the count and starts a chain of delayed
 * handler messages. Each tick adds one second, rewrites the label and posts the next tick only
 * while isStart is true. Clearing isStart, in dismiss or in dismissRunnable, therefore ends the
 * chain at the next tick.
 */
package com.dalritra.android.me.base;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.android.me.core.R;
import com.dalritra.android.widget.MFloatWindow;

import dalrevo.tools.Tools;

public class RecordingDialog {
	
	private BaseActivity activity ;
	private View contentView ;
	private MFloatWindow window ;
	private ImageView image ;
	private TextView tv ;
	private int m_sec= 0 ;
	private boolean isStart = false ;
	/**
	 * Used by postDismiss; unlike dismiss, it closes the window through dismissAnyWay without
	 * first checking isShowing.
	 */
	private Runnable dismissRunnable = new Runnable(){
		@Override
		public void run() {
			isStart = false ;
			stopDrawableAnim() ;
			window.dismissAnyWay() ;
		}};
		
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this dialog. Ticks carry arg1 == 1, and any other arg1 is ignored.
	 */
	private Handler m_handler = new Handler() {
        @Override
        public void handleMessage (final Message msg)
        {	
            switch ( msg.arg1 )
            {
            	case 1 :	
            		on_timer() ; 
            	break ;	
            }
        }
    };
	
	public RecordingDialog(BaseActivity activity){
		this.activity = activity ;
		contentView = LayoutInflater.from(activity).inflate(R.layout.float_page_recording, null);  
		
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)) ;
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        
        image = (ImageView) contentView.findViewById(R.id.image) ;
        tv = (TextView) contentView.findViewById(R.id.record_time) ;
        // The float window takes the measured content size, so the measure call must come before
        // this line.
        window = new MFloatWindow(contentView,contentView.getMeasuredWidth(),contentView.getMeasuredHeight());
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)) ;
        // A non-focusable sub-panel sits over the activity's decor view without taking key focus.
        window.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        window.setFocusable(false) ;
        window.setOutsideTouchable(true) ;

	}
	
	public void show () {
		m_sec = 0 ;
		isStart = true ;
		// a tick of an earlier show may still be pending: one chain of ticks only
		m_handler.removeMessages(0) ;
		window.update() ;
		window.showAtLocation(this.activity.getWindow().getDecorView(),Gravity.CENTER, 0, 0) ;
		init_start_timer() ;
	}
	
	public boolean isShowing() {
		return window == null ? false : window.isShowing() ;
	}
	
	public void postDismiss () {
		// Runs the dismissal on the UI thread, so callers on a worker thread may use it.
		activity.getUltraApp().runOnUiThread(dismissRunnable) ;
	}
	
	public void dismiss () {
		if (window != null && window.isShowing()) {
			isStart = false ;
			stopDrawableAnim() ;
			window.dismiss();	
		}
	}
	
	void on_timer () {
		 if ( isStart )
		 {
			 m_sec ++ ;
			 setTimer(m_sec) ;
			 start_timer() ;
		 } 
	}
	
	/**
	 * Worked example: s = 3725 gives min 62, hour 1, then min 2 and sec 5, so the label is the
	 * recording string followed by "1: 2: 5". s = 59 gives just "59". Hours and minutes appear
	 * only when they are non-zero.
	 */
	void setTimer (int s) {
		int min = s / 60 ;
		int hour = min / 60 ;
		min = min % 60;
		int sec = s % 60 ;
		String tips = Tools.getStringFormRes(activity, R.string.recording)   ;
		
		if (hour > 0) {
			tips += Integer.toString(hour) + ": ";
		}
		if (min > 0) {
			tips += Integer.toString(min) + ": ";
		}
		
		tips += Integer.toString(sec) ;
		
		tv.setText(tips) ;
		
	}
	
	void start_timer () {
		Message msg = new Message();
		msg.arg1 = 1;
		// Delivered about one second later to m_handler, which calls on_timer.
		m_handler.sendMessageDelayed(msg, 1*1000) ;
	}
	
	void init_start_timer () {
		setTimer(m_sec) ;
		start_timer() ;
		startDrawableAnim() ;
	}
	
	void startDrawableAnim () {
		// The image's drawable must be an AnimationDrawable, or the cast throws.
		AnimationDrawable d = (AnimationDrawable) image.getDrawable();
		d.start() ;
	}
	
	void stopDrawableAnim () {
		AnimationDrawable d = (AnimationDrawable) image.getDrawable();
		d.stop() ;
	}
}
