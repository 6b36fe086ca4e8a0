/*
 * An ImageView driven by its own matrix, where fitImage scales the drawable to fit inside the
 * view, centers it and counts that fit as scale 1. Pinches and double taps go through zoom, and
 * drags move the matrix directly. After every change, fixTranslation centers the image on any axis
 * where it is smaller than the view and closes gaps on any axis where it is larger. A new bitmap
 * or a size change resets to the fit.
 */
package com.dalritra.android.me.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大/还原、放大后拖动的图片，初始按视图大小居中完整显示
 */
public class TouchImageView extends ImageView {
	/**
	 * Upper bound for scale; zoom clamps between 1 (the fitted size) and three times that.
	 */
	private static final float MAX_SCALE = 3f;

	private Matrix matrix = new Matrix();
	/** 相对完整显示时的放大倍数 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				matrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles: when zoomed in, the factor 1/scale returns to 1, otherwise
				// the factor 2 doubles from the fit; so scale 1 goes to 2 and a second tap at 2
				// uses 0.5 to go back to 1.
				zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// Waits until there is a drawable with a width and the view has been laid out;
		// onSizeChanged calls this again once the view has a size.
		if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit: a 2000x1000 image in a 1000x1000 view gives
		// s = min(0.5, 1) = 0.5, drawn at 1000x500 and shifted down by (1000-500)/2 = 250.
		float s = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
		scale = 1f;
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		// Clamps the wanted scale to [1, MAX_SCALE], and the matrix gets only the ratio of new to
		// old, so at scale 2.5 a factor of 2 yields 3 and a post-scale of 1.2 around the focus
		// point.
		float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
		scale = newScale;
		fixTranslation();
	}

	/**
	 * 图片比视图窄（矮）时居中，比视图宽（高）时不露出空边
	 */
	private void fixTranslation() {
		RectF r = getImageRect();
		matrix.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float fix(float start, float end, int size) {
		// Image no larger than the view on this axis: shift it to the center; start 10 and end 310
		// in a 500 view move by (500-300)/2-10 = 90, landing at 100..400.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		// Image larger than the view: a gap at the leading edge is closed by moving start to 0, a
		// gap at the trailing edge by moving end to the view edge, otherwise nothing moves.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Maps the drawable bounds through the current matrix to get the on-screen rectangle; it needs
	 * a drawable, which its callers check first.
	 */
	private RectF getImageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no drawable, normal ImageView handling applies; otherwise every event is consumed.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		// While a pinch is in progress the gesture detector gets no events, so two-finger movement
		// is not also taken as a drag or a tap.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * 放大后该方向还有未显示的部分时为 true，ViewPager 据此把拖动留给图片
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null) {
			return false;
		}
		RectF r = getImageRect();
		// The half-pixel margin keeps rounding error from reporting scrollable space when an edge
		// sits flush with the view.
		return direction < 0 ? r.left < -0.5f : r.right > getWidth() + 0.5f;
	}
}
