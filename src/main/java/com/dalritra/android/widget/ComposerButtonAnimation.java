/*
 * Builds a translate animation for each composer button from its left and bottom margins and plays
 * it on every InOutImageButton child of a group, overshooting when flying in and anticipating when
 * flying out.
 */
package com.dalritra.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 组合菜单按钮的飞入飞出：按钮在布局中用左、下边距定位，IN 从左下角（开关按钮处）飞到自己的位置，
 * OUT 从自己的位置飞回左下角
 */
public class ComposerButtonAnimation extends InOutAnimation {
	public static final long DURATION = 300;

	public ComposerButtonAnimation(Direction direction, View view) {
		super(direction, DURATION);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// With leftMargin 120 and bottomMargin 80, cornerX is -120 and cornerY is 80: 120 px left
		// and 80 px down, which puts the button's corner at the parent's bottom-left corner.
		float cornerX = -mlp.leftMargin;
		float cornerY = mlp.bottomMargin;
		if (direction == Direction.IN) {
			addAnimation(new TranslateAnimation(cornerX, 0, cornerY, 0));
			setInterpolator(new OvershootInterpolator(2f));
		} else {
			addAnimation(new TranslateAnimation(0, cornerX, 0, cornerY));
			setInterpolator(new AnticipateInterpolator(2f));
		}
	}

	/**
	 * 对 group 中每个 InOutImageButton 按方向播放动画
	 */
	public static void startAnimations(ViewGroup group, Direction direction) {
		for (int i = 0, n = group.getChildCount(); i < n; i++) {
			View child = group.getChildAt(i);
			if (child instanceof InOutImageButton) {
				child.startAnimation(new ComposerButtonAnimation(direction, child));
			}
		}
	}
}
