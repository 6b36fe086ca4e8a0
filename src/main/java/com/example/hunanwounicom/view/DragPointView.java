/*
 * A TextView badge the user can drag with a finger. Each move offsets it by the raw screen
 * distance from the press point. On release or cancel it springs back, and a release far enough
 * away calls the registered listener's onDragOut.
 */
package com.example.hunanwounicom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 未读消息数的圆点(样式在布局里), 拖出一定距离后松手表示清除
 */
public class DragPointView extends TextView {

    /**
     * Optional; while it is null, a long drag only snaps back.
     */
    private OnDragListencer dragListencer;
    private float downX;
    private float downY;

    public interface OnDragListencer {
        void onDragOut();
    }

    public DragPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListencer(OnDragListencer dragListencer) {
        this.dragListencer = dragListencer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves; view-local
                // coordinates would shift under the finger as the translation changes.
                downX = event.getRawX();
                downY = event.getRawY();
                // Keeps a scrolling parent from taking the gesture over in the middle of a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a height of 20 px the limit is 60 px, so a release 36 px across and 48 px
                // down (distance exactly 60) snaps back without calling the listener. A CANCEL
                // never counts, however far it went.
                double distance = Math.hypot(event.getRawX() - downX, event.getRawY() - downY);
                setTranslationX(0);
                setTranslationY(0);
                //拖出超过圆点直径的3倍算拖走
                if (event.getAction() == MotionEvent.ACTION_UP && distance > getHeight() * 3 && dragListencer != null) {
                    dragListencer.onDragOut();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
