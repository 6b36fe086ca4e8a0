/*
 * Shows a hidden header above a ScrollToRefreshListView and grows it open when the list reports
 * reaching its top, then asks an OnLoadListener to load. After the first layout it looks up the
 * list and header by id and hides the header. onScrollToTop measures the header once, disables the
 * list and starts ScrollRunnable, which steps a Scroller on the UI thread to raise the header
 * height. The shared isLoading flag blocks new scrolls until competeLoad hides the header and
 * enables the list again.
 */
package com.dalritra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dalritra.android.me.core.R;

public class TopLoadLinearLayout extends LinearLayout implements ScrollToRefreshListView.OnScorllToTopOrBottomListener{
	private ScrollToRefreshListView  listView;
	private View headerView;
	private boolean isLoading = false;
	private OnLoadListener onLoadListener;
	/**
	 * -1 means not yet measured; set from the header's height on the first scroll to top and
	 * reused after that.
	 */
	private int headerViewHeight = -1;
	
	private ScrollRunnable scrollRunnable = new ScrollRunnable();
	
	public TopLoadLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on its first call so init runs once, after the first layout, when the
				// child views can be found by id.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				init();
			}
		});
	}
	private void init(){
		listView = (ScrollToRefreshListView) findViewById(R.id.list);
		headerView = findViewById(R.id.head_view);
		if(headerView == null || listView == null){
			return;
		}
		listView.setOnScorllToTopOrBottomListener(this);
		headerView.setVisibility(GONE);
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    // After a size change, jumps the list to its last item 200 ms later.
	    postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getCount() - 1);
			}
		}, 200);
	}

	public void competeLoad(){
		isLoading = false;
		headerView.setVisibility(GONE);
		if(listView != null){
			listView.setEnabled(true);
		}
	}
	@Override
	public void onScrollToTop() {
		// Ignored while a load is under way; isLoading stays true from start until competeLoad.
		if(scrollRunnable.isLoading() == false){
			if(headerViewHeight == -1){
				headerViewHeight = headerView.getHeight();
			}
			if(listView != null){
				listView.setEnabled(false);
			}
			scrollRunnable.start(0, headerViewHeight);
		}
	}
	@Override
	public void onScrollToBottom() {
	}
	public OnLoadListener getOnLoadListener() {
		return onLoadListener;
	}
	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	private class ScrollRunnable implements Runnable{
		private Scroller mScroller = new Scroller(getContext());
		public ScrollRunnable(){
			
		}
		public void start(int startY,int endY){
			isLoading = true;
			// Moves Y from startY to endY over 500 ms, e.g. start(0, 120) gives a delta of 120.
			mScroller.startScroll(0, startY, 0, endY - startY, 500);
			post(this);
		}
		@Override
		public void run() {
			if(isLoading == true){
				// While the scroller reports more, each step sets the header height to the current
				// Y and posts itself again; once it reports done, endScroll runs.
				boolean more = mScroller.computeScrollOffset();
				int curY = mScroller.getCurrY();
				if(more == true){
					headerView.getLayoutParams().height = curY;
					headerView.requestLayout();
					headerView.invalidate();
					if(headerView.getVisibility() == GONE){
						headerView.setVisibility(VISIBLE);
					}
					post(this);
				}else{
					endScroll();
				}
			}
		}
		private void endScroll(){
			// abortAnimation jumps the scroller to its end; startLoad is then called while
			// isLoading stays set.
			mScroller.abortAnimation();
			OnLoadListener onLoadListener = getOnLoadListener();
			if(onLoadListener != null){
				onLoadListener.startLoad();
			}
		}
		public boolean isLoading(){
			return isLoading;
		}
	}
	public interface OnLoadListener{
		void startLoad();
	}
}
