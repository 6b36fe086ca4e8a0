/*
 * Shows a content view as its own window through WindowManager, set up with setters much like
 * PopupWindow. showAtLocation wraps the content in a FrameLayout once, builds layout params from
 * the current settings and adds the window; update reapplies type, flags and background while
 * showing; dismiss and dismissAnyWay remove it. The showing flag stops the window from being added
 * twice.
 */
package com.dalritra.android.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalritra.android.debug.DebugUtil;

/**
 * 直接加到 WindowManager 上的浮动窗口，用法同 PopupWindow，窗口类型可设
 */
public class MFloatWindow {
	private View contentView;
	private int width;
	private int height;
	private Drawable background;
	private int windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
	private boolean focusable;
	private boolean outsideTouchable;

	private WindowManager windowManager;
	private FrameLayout decorView;
	private WindowManager.LayoutParams params;
	private boolean showing = false;

	public MFloatWindow(View contentView, int width, int height) {
		this.contentView = contentView;
		this.width = width;
		this.height = height;
	}

	public void setBackgroundDrawable(Drawable background) {
		this.background = background;
	}

	public void setWindowLayoutType(int windowLayoutType) {
		this.windowLayoutType = windowLayoutType;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public void setOutsideTouchable(boolean outsideTouchable) {
		this.outsideTouchable = outsideTouchable;
	}

	public boolean isShowing() {
		return showing;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (showing) {
			return;
		}
		if (decorView == null) {
			// Created once and kept across dismissals, so the content view is added to one parent
			// only and a later show reuses the same wrapper.
			decorView = new FrameLayout(contentView.getContext());
			decorView.addView(contentView);
		}
		decorView.setBackground(background);
		windowManager = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams(width, height, windowLayoutType, 0, PixelFormat.TRANSLUCENT);
		params.token = parent.getWindowToken();
		params.gravity = gravity;
		params.x = x;
		params.y = y;
		params.flags = getFlags();
		windowManager.addView(decorView, params);
		showing = true;
	}

	/**
	 * 显示中的窗口按当前的设置刷新，未显示时什么也不做
	 */
	public void update() {
		if (showing) {
			params.type = windowLayoutType;
			// Width, height, gravity and offsets are not reapplied here; they only change on the
			// next showAtLocation after a dismiss.
			params.flags = getFlags();
			decorView.setBackground(background);
			windowManager.updateViewLayout(decorView, params);
		}
	}

	private int getFlags() {
		// FLAG_NOT_TOUCH_MODAL is always set, so touches outside the window go to windows behind
		// it; an unfocusable window also gets FLAG_NOT_FOCUSABLE, and outsideTouchable adds
		// FLAG_WATCH_OUTSIDE_TOUCH.
		int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		if (!focusable) {
			flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		if (outsideTouchable) {
			flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		}
		return flags;
	}

	public void dismiss() {
		if (showing) {
			dismissAnyWay();
		}
	}

	/**
	 * 不看显示状态，窗口还在 WindowManager 上就移除
	 */
	public void dismissAnyWay() {
		// The flag is cleared first, so the window counts as hidden even when removal is skipped
		// or throws.
		showing = false;
		// The parent check skips removal when the wrapper was never added or is already detached;
		// removeViewImmediate detaches it synchronously.
		if (windowManager != null && decorView != null && decorView.getParent() != null) {
			try {
				windowManager.removeViewImmediate(decorView);
			} catch (IllegalArgumentException e) {
				DebugUtil.e(e);
			}
		}
	}
}
