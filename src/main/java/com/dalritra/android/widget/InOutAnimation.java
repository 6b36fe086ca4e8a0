/*
 * An AnimationSet that records whether it brings a view in or out; passing true to super makes its
 * children share the set's interpolator and duration.
 */
package com.dalritra.android.widget;

import android.view.animation.AnimationSet;

/**
 * 带方向的进出动画：IN 为出现，OUT 为收起；动画结束后视图按方向显示或隐藏
 */
public class InOutAnimation extends AnimationSet {

	public enum Direction {
		IN, OUT
	}

	public Direction direction;

	public InOutAnimation(Direction direction, long duration) {
		super(true);
		this.direction = direction;
		setDuration(duration);
	}
}
