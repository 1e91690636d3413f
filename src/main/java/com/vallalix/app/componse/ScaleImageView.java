/*
 * Shows an image that can be pinch-zoomed between 1x and 4x, dragged with one finger while zoomed,
 * and toggled by double tap between 2x and the fitted size. Both gesture detectors see every touch
 * event, and all zoom changes go through zoom, which keeps mScale and the shared mMatrix in step
 * and switches between CENTER_INSIDE at 1x and MATRIX above it.
 */
package com.vallalix.app.componse;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放(1到4倍)、放大后单指拖动、双击放大或还原；单击照常触发点击事件
 */
public class ScaleImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	/**
	 * Accumulates every scale and drag; it starts from the image's current matrix each time
	 * zooming begins at 1x.
	 */
	private final Matrix mMatrix = new Matrix();
	/**
	 * Current zoom factor, always between 1 and MAX_SCALE; exactly 1 means the fitted
	 * CENTER_INSIDE display.
	 */
	private float mScale = 1f;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ScaleImageView(Context context) {
		super(context);
		init(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, a factor of 1/mScale returns to 1x; otherwise it zooms to 2x around
				// the tap.
				zoom(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed single tap runs the normal click handling, since onTouchEvent
				// consumes every event itself.
				return performClick();
			}
		});
	}

	/** 以(px, py)为中心缩放，倍数限制在1到MAX_SCALE */
	private void zoom(float factor, float px, float py) {
		// Starting from the matrix that CENTER_INSIDE produced keeps the first zoom step anchored
		// to what is on screen.
		if (mScale == 1f)
			mMatrix.set(getImageMatrix());
		// The applied factor is recomputed after clamping: at 3x a factor of 2 would give 6x, so
		// the target becomes 4x and the matrix is scaled by 4/3.
		float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		factor = target / mScale;
		mScale = target;
		// Back at 1x the fitted scale type takes over and the accumulated matrix, including any
		// drag, is no longer used.
		if (mScale == 1f) {
			setScaleType(ScaleType.CENTER_INSIDE);
			return;
		}
		mMatrix.postScale(factor, factor, px, py);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(mMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 新图片从原始大小开始
		if (mScale != 1f) {
			mScale = 1f;
			setScaleType(ScaleType.CENTER_INSIDE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Dragging only applies when zoomed, with one finger and no pinch in progress, so a pinch
		// never also pans the image.
		if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
			}
			// 放大时拖动图片，不让ViewPager翻页
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Updated on every event, including DOWN, so the first move's offset is measured from the
		// touch point.
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
