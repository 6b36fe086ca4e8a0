/*
 * LinearLayout that only provides the two-argument constructor the layout inflater calls, adding
 * no behavior of its own.
 */
package com.dalritra.android.me.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 浏览器底部工具栏的容器（bottomStyle 为 normal 时使用）
 */
public class BrowserToolBarLayout extends LinearLayout {

	public BrowserToolBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
