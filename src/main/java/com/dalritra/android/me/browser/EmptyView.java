/*
 * An overlay that switches between three states (an empty message, a reload button and a spinner)
 * or hides itself. The child views are found by the platform ids button1, empty, text1, icon and
 * progress once inflation finishes, so the show methods work only after onFinishInflate. The
 * reload button forwards clicks to whatever listener setOnReloadClickListener last stored.
 */
package com.dalritra.android.me.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EmptyView extends RelativeLayout {

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	private Button btn0;
	private LinearLayout emptyView;
	private TextView emptyText;
	private ProgressBar progress;
	private String emptyTextStr;
	private ImageView imageView;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		btn0 = (Button) findViewById(android.R.id.button1);
		emptyView=(LinearLayout) findViewById(android.R.id.empty);
		emptyText = (TextView) findViewById(android.R.id.text1);
		imageView = (ImageView) findViewById(android.R.id.icon);
		// The listener is looked up at click time, so a listener set after inflation still takes
		// effect; with none set, the click is ignored.
		btn0.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				OnClickListener l = getOnReloadClickListener();
				if(l!=null)
					l.onClick(v);
			}
		});
		progress = (ProgressBar)findViewById(android.R.id.progress);
		
		if("".equals(emptyTextStr))
			if(emptyText!=null)
				emptyText.setText(emptyTextStr);
	}
	
	public void setEmptyText(int res){
		// Before inflation finishes, emptyText is still null and only the string is stored.
		emptyTextStr = getContext().getResources().getString(res);
		if(emptyText!=null)
			emptyText.setText(emptyTextStr);
	}
	
	public void setEmptyImage(int res) {

		if(imageView!=null)
			imageView.setImageResource(res);
	}
	
	/**
	 * Each show method sets all three children, so exactly one of the button, spinner and empty
	 * message is visible at a time.
	 */
	public void showEmpty () {
		setVisibility(View.VISIBLE);
		btn0.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}
	
	public void showReload () {
		setVisibility(View.VISIBLE);
		btn0.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}
	
	public void showProgress () {
		setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		btn0.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}
	
	public void hide () {
		setVisibility(View.GONE);
	}
	
	
	private OnClickListener onReloadClickListener;
	public void setOnReloadClickListener(OnClickListener onReloadClickListener) {
		this.onReloadClickListener = onReloadClickListener;
	}
	public OnClickListener getOnReloadClickListener() {
		return onReloadClickListener;
	}
	
}
