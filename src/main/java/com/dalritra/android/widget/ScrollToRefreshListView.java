/*
 * A ListView that registers itself as its own scroll listener and, each time scrolling comes to
 * rest, tells the listener whether the list sits fully at its top or bottom edge.
 */
package com.dalritra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚动停下时已在顶部或底部的列表，通知 OnScorllToTopOrBottomListener
 */
public class ScrollToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnScorllToTopOrBottomListener {
		void onScrollToTop();

		void onScrollToBottom();
	}

	private OnScorllToTopOrBottomListener onScorllToTopOrBottomListener;

	public ScrollToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnScorllToTopOrBottomListener(OnScorllToTopOrBottomListener listener) {
		this.onScorllToTopOrBottomListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		OnScorllToTopOrBottomListener l = onScorllToTopOrBottomListener;
		// Only the idle state counts, and an empty list has no child to measure.
		if (scrollState != SCROLL_STATE_IDLE || l == null || getChildCount() == 0) {
			return;
		}
		// Top means the first item's top edge is at or below the top padding; when every item fits
		// on screen both tests hold and only onScrollToTop fires.
		if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop()) {
			l.onScrollToTop();
		} else if (getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom()) {
			l.onScrollToBottom();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
