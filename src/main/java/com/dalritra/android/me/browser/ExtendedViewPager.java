/*
 * ViewPager subclass that only provides the constructor used by XML inflation; paging and touch
 * handling are ViewPager's own.
 */
package com.dalritra.android.me.browser;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 看图用的 ViewPager：页面是 TouchImageView，放大后图片还能横向拖动时
 * (TouchImageView.canScrollHorizontally) 由图片拖动，不翻页
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
