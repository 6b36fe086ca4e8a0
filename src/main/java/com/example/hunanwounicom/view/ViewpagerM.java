/*
 * A ViewPager that claims every gesture from its parent on press. It gives the gesture back once
 * the finger has moved more vertically than horizontally, so sideways swipes turn pages while
 * vertical ones scroll the parent.
 */
package com.example.hunanwounicom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在ScrollView里的轮播ViewPager: 横向滑动时不让外层ScrollView拦截
 */
public class ViewpagerM extends ViewPager {

    private float downX;
    private float downY;

    public ViewpagerM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the press point: 10 px across and 12 px down hands the gesture to
                // the parent; while horizontal movement dominates, it stays here.
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
