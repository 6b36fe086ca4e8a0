/*
 * Hosts a group of InOutImageButton children that animate in or out together, plus a separate icon
 * view that rotates to match. toggleComposerButtons flips the shown state, asks
 * ComposerButtonAnimation to animate this layout's buttons in the chosen direction and rotates the
 * icon. Each child reports its animation start and end to one shared counting listener, which
 * tells the registered ChildAnimListener once every child has finished. The layout's own
 * visibility follows any InOutAnimation started on it: visible at start, gone after an OUT one
 * ends.
 */
package com.dalritra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.core.R;

public class InOutRelativeLayout extends RelativeLayout {
    /**
     * Whether the buttons are shown; flipped by each toggle and passed to
     * ChildAnimListener.onAnimEnd, so true means the last toggle showed them.
     */
    private boolean areButtonsShowing;
    private View composerButtonsShowHideButtonIcon;
    private Animation rotateStoryAddButtonIn;
    private Animation rotateStoryAddButtonOut;
    /**
     * Last animation passed to startAnimation, read by the start and end callbacks to check
     * whether it is an InOutAnimation.
     */
    private Animation animation;
    
    private ChildAnimListener childAnimListener;
    private int addAnimChild = 0;
    private int removeAnimChild = 0;
	InOutImageButton.OnAnimListener onAnimListener=new InOutImageButton.OnAnimListener(){
		public void onAnimStart(InOutImageButton view) {
			addAnimChild++;
		}

		public void onAnimEnd(InOutImageButton view) {
			removeAnimChild++;
			// The callback needs both counts equal and equal to the child count. With 4 children,
			// if one child starts and ends before the others start, the counts are 1 and 1 but not
			// 4, so nothing fires; after the fourth end both are 4, and the counters are zeroed
			// before the listener is called.
			if(addAnimChild == removeAnimChild){
				if(addAnimChild == getChildCount()){
					addAnimChild = 0;
					removeAnimChild = 0;
					ChildAnimListener l = getChildAnimListener();
					if (l != null){
						l.onAnimEnd(areButtonsShowing);
					}
				}
			}
			
		}};

    public InOutRelativeLayout(final Context context) {
        super(context);
        init();
    }

    public InOutRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InOutRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rotateStoryAddButtonIn = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_story_add_button_in);
        rotateStoryAddButtonOut = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_story_add_button_out);
    }

    public void setComposerButtonsShowHideButtonIcon(final View view) {
        composerButtonsShowHideButtonIcon = view;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        if (animation instanceof InOutAnimation) {
            // An OUT animation leaves the layout GONE once finished; any other InOutAnimation
            // leaves it VISIBLE.
            setVisibility(((InOutAnimation) animation).direction == InOutAnimation.Direction.OUT ? View.GONE : View.VISIBLE);
            DebugUtil.e("onAnimationEnd");
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();

        if (animation instanceof InOutAnimation) {
            // Made visible at the start so an OUT animation can be seen before the end callback
            // hides the layout.
            setVisibility(View.VISIBLE);
            DebugUtil.e("onAnimationStart");
        }
    }

    @Override
    public void startAnimation(final Animation animation) {
        super.startAnimation(animation);

        this.animation = animation;
        getRootView().postInvalidate();
    }

    /**
     * Requires setComposerButtonsShowHideButtonIcon to have been called first, since both branches
     * start an animation on that view. Counters are zeroed so counts left from an earlier toggle
     * that never reached the child count cannot trigger the callback.
     */
    public void toggleComposerButtons() {
    	addAnimChild = 0;
    	removeAnimChild = 0;
        if (!areButtonsShowing) {
            areButtonsShowing = (areButtonsShowing ? false : true);
            ComposerButtonAnimation.startAnimations(this, InOutAnimation.Direction.IN);

            composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonIn);
        } else {

            areButtonsShowing = (areButtonsShowing ? false : true);
            ComposerButtonAnimation.startAnimations(this, InOutAnimation.Direction.OUT);
            composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonOut);
        }
    }
    /**
     * Sets the state without animating; the next toggle branches on this value.
     */
    public void setButtonShowing(boolean isShowing){
    	areButtonsShowing = isShowing;
    }
    public boolean isButtonShowing(){
    	return areButtonsShowing;
    }

	public ChildAnimListener getChildAnimListener() {
		return childAnimListener;
	}
	/**
	 * Hooks the counting listener only onto InOutImageButton children present at this call;
	 * children added later do not report.
	 */
	public void setChildAnimListener(ChildAnimListener childAnimListener) {
		this.childAnimListener = childAnimListener;
		for(int i=0,n=getChildCount();i<n;i++){
			if(getChildAt(i) instanceof InOutImageButton){
				((InOutImageButton)getChildAt(i)).setOnAnimListener(onAnimListener);
			}
		}
	}
	/**
	 * Each InOutImageButton child is made clickable and shares the one listener; other children
	 * are left alone.
	 */
	public void setOnChildClickListener(OnClickListener onClickListener){
		for(int i=0,n=getChildCount();i<n;i++){
			if(getChildAt(i) instanceof InOutImageButton){
				getChildAt(i).setClickable(true);
				getChildAt(i).setOnClickListener(onClickListener);
			}
		}
	}
	/**
	 * addAnim listener
	 */
	public interface ChildAnimListener{
		/**
		 * 
		 * @param isAdd:true is add view,else remove view
		 */
		void onAnimEnd(boolean isAdd);
	}
}
