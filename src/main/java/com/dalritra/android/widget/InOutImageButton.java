/*
 * An ImageButton that remembers the last animation started on it, shows itself when an
 * InOutAnimation begins, hides itself when an OUT one ends, and reports both events to an optional
 * listener.
 */
package com.dalritra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

/**
 * 组合菜单中的按钮：进出动画开始时显示，OUT 动画结束后隐藏，并把动画的开始和结束告诉监听者
 */
public class InOutImageButton extends ImageButton {

	public interface OnAnimListener {
		void onAnimStart(InOutImageButton view);

		void onAnimEnd(InOutImageButton view);
	}

	private Animation animation;
	private OnAnimListener onAnimListener;

	public InOutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAnimListener(OnAnimListener onAnimListener) {
		this.onAnimListener = onAnimListener;
	}

	@Override
	public void startAnimation(Animation animation) {
		// Kept because onAnimationStart and onAnimationEnd receive no animation argument.
		this.animation = animation;
		super.startAnimation(animation);
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		if (animation instanceof InOutAnimation) {
			// A gone button has to become visible at the start, or an IN animation would play on
			// an invisible view.
			setVisibility(View.VISIBLE);
		}
		if (onAnimListener != null) {
			onAnimListener.onAnimStart(this);
		}
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (animation instanceof InOutAnimation) {
			setVisibility(((InOutAnimation) animation).direction == InOutAnimation.Direction.OUT ? View.GONE : View.VISIBLE);
		}
		if (onAnimListener != null) {
			onAnimListener.onAnimEnd(this);
		}
	}
}
