/*
 * RelativeLayout that places children left to right and wraps to a new row when a child would pass
 * the given width. onMeasure computes each child's rectangle into lists and sets the height to the
 * last child's bottom. onLayout then places children from that list, so it relies on a measure
 * pass over the same children. Gaps are marginH and marginV scaled by display density.
 */
package com.example.hunanwounicom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WrapTextView extends RelativeLayout {

	private static final int marginV = 10;	// 垂直方向margin
	private static final int marginH = 40;	// 水平方向margin
	private List<Position> lists = new ArrayList<WrapTextView.Position>();
	

	public WrapTextView(Context context) {
		super(context);
	}

	public WrapTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 获取当前的Density
	 */
	private float getDensity(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * 设置每个子View的位置，并且求出ViewGroup的高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Only the size of the spec is used, whatever its mode. The children were already measured
		// by the super call.
		int widthParent = MeasureSpec.getSize(widthMeasureSpec);
		int countChild = getChildCount();
		int mTop = 0;
		int mBottom = 0;
		int beginIndex = 0;	// 每一行的开始index
		// 每次测量都重新计算位置
		lists.clear();
		
		for(int i = 0; i<countChild; i++){
			View childView = getChildAt(i);
			Position position = new Position();
			// left is built from the widths of the earlier children in the same row. If the child
			// overflows, beginIndex moves to it and it starts a new row at left 0.
			position.left = getLeft(i-beginIndex, i);
			position.right = position.left + childView.getMeasuredWidth();

			if( position.right > widthParent || position.left>widthParent){	// 换行
				beginIndex = i;
				position.left = getLeft(i-beginIndex, i);
				position.right = position.left + childView.getMeasuredWidth();
				mTop += childView.getMeasuredHeight();
				mTop += (int)(marginV * getDensity());
			}
			
			mBottom = mTop + getChildAt(i).getMeasuredHeight();
			
			position.top = mTop;
			position.bottom = mBottom;
			
			lists.add(position);
		}
		
		// Height is the bottom of the last child, or 0 when there are no children.
		this.setMeasuredDimension(widthParent, mBottom);

	}
	
	/**
	 * 获取每一个子View的left属性
	 */
	private int getLeft(int indexRow, int indexChild){
		// Recursion steps back to the start of the row. With density 2 and earlier widths of 100
		// and 50, the third child in a row gets left 0 + 100 + 80 + 50 + 80 = 310.
		if(indexRow == 0){
			return 0;
		}else{
			return getLeft(indexRow-1, indexChild-1) + getChildAt(indexChild-1).getMeasuredWidth() + (int)(marginH * getDensity());
		}
	}

	/**
	 * 位置确定
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Position position;
		View child;
		for(int i = 0; i < getChildCount(); i++) {
			// lists is indexed by child position, so the child count must match the one from the
			// last measure.
			position =  lists.get(i);
            child = getChildAt(i);
            child.layout(position.left, position.top, position.right, position.bottom);
        }
	}

	// 用于记录每个子View的所处的位置
	private class Position{
		private int left;
		private int top;
		private int right;
		private int bottom;
	}
}
