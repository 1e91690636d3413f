/*
 * Stacks two children as two full-height screens and drags them together: while the first child is
 * scrolled to its bottom, pulling up moves toward the second, and when canPullDown is set the
 * second can be pulled back down. dispatchTouchEvent accumulates the drag in mMoveLen and requests
 * layout, onLayout places both children offset by mMoveLen, and on release autoScroll animates
 * mMoveLen to 0 or -mViewHeight. onMeasure must have set mViewHeight and mViewWidth before the
 * offsets and clamping mean anything.
 */
package com.vallalix.app.componse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * 上下两屏的拖动容器：第一个子View(商品信息)滚到底部后继续上拉，切换到第二个子View(商品详情)；
 * 第二屏在可下拉时(changCanPullDown(true))继续下拉回到第一屏
 */
public class ScrollViewContainer extends RelativeLayout {
	/** 自动滚动的速度 px/帧 */
	private static final int SPEED = 40;
	/**
	 * Directions for autoState: AUTO_UP moves toward the second screen, AUTO_DOWN back to the
	 * first.
	 */
	private static final int AUTO_UP = 0;
	private static final int AUTO_DOWN = 1;
	private static final int DONE = 2;

	/**
	 * Filled by onMeasure; it is the distance between the two screens' resting offsets.
	 */
	private int mViewHeight;
	private int mViewWidth;
	private View topView;
	private View bottomView;

	private boolean canPullDown;
	/**
	 * Worked out once per gesture at ACTION_DOWN, so the first screen must already be at its
	 * bottom when the finger goes down.
	 */
	private boolean canPullUp;
	private int state = DONE;
	/** 当前显示第几屏：0 上面，1 下面 */
	private int mCurrentViewIndex = 0;
	/** 拖动的距离，第一屏为0，第二屏为-mViewHeight */
	private float mMoveLen;
	private float mLastY;
	/**
	 * 0 while the current gesture may drag the screens; a second finger sets it to -1, and moves
	 * that do not drag increase it, so either ends dragging until the next ACTION_DOWN.
	 */
	private int mEvents;
	private int autoState = DONE;
	/**
	 * Reused across gestures and cleared at each ACTION_DOWN.
	 */
	private VelocityTracker vt;

	public ScrollViewContainer(Context context) {
		super(context);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 第二屏是否允许下拉回到第一屏 */
	public void changCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (vt == null)
				vt = VelocityTracker.obtain();
			else
				vt.clear();
			mLastY = ev.getY();
			vt.addMovement(ev);
			mEvents = 0;
			canPullUp = mCurrentViewIndex == 0 && isAtBottom(topView);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (vt != null)
				vt.addMovement(ev);
			if (canPullUp && mCurrentViewIndex == 0 && mEvents == 0) {
				// mMoveLen is kept between -mViewHeight and 0, and reaching either end also fixes
				// which screen is current.
				mMoveLen += (ev.getY() - mLastY);
				if (mMoveLen > 0) {
					mMoveLen = 0;
					mCurrentViewIndex = 0;
				} else if (mMoveLen < -mViewHeight) {
					mMoveLen = -mViewHeight;
					mCurrentViewIndex = 1;
				}
				// After more than 8 px of drag the child receives a cancel instead of the move, so
				// the ScrollView stops scrolling while the screens move.
				if (mMoveLen < -8) {
					// 拖动时取消子View的事件
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else if (canPullDown && mCurrentViewIndex == 1 && mEvents == 0) {
				mMoveLen += (ev.getY() - mLastY);
				if (mMoveLen < -mViewHeight) {
					mMoveLen = -mViewHeight;
					mCurrentViewIndex = 1;
				} else if (mMoveLen > 0) {
					mMoveLen = 0;
					mCurrentViewIndex = 0;
				}
				// The same 8 px allowance, measured from the second screen's resting offset.
				if (mMoveLen > 8 - mViewHeight) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else {
				mEvents++;
			}
			mLastY = ev.getY();
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = ev.getY();
			if (vt != null) {
				vt.addMovement(ev);
				// Velocity is given in pixels per 700 ms, and the 500 threshold below uses that
				// unit.
				vt.computeCurrentVelocity(700);
			}
			float mYV = vt == null ? 0 : vt.getYVelocity();
			// Already resting on a screen, so nothing needs to animate.
			if (mMoveLen == 0 || mMoveLen == -mViewHeight)
				break;
			if (Math.abs(mYV) < 500) {
				// 速度小于一定值的时候当作静止释放，这时候两个View往哪移动取决于滑动的距离
				autoState = mMoveLen <= -mViewHeight / 2 ? AUTO_UP : AUTO_DOWN;
			} else {
				// 抬起手指时速度方向决定两个View往哪移动
				autoState = mYV < 0 ? AUTO_UP : AUTO_DOWN;
			}
			post(autoScroll);
			break;
		}
		// The event, possibly turned into a cancel, still reaches the children; returning true
		// keeps the gesture coming here.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/** 松手后自动滚动到一屏 */
	private Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (mMoveLen != 0 && mMoveLen != -mViewHeight) {
				if (autoState == AUTO_UP) {
					mMoveLen -= SPEED;
					if (mMoveLen <= -mViewHeight) {
						mMoveLen = -mViewHeight;
						mCurrentViewIndex = 1;
					}
				} else if (autoState == AUTO_DOWN) {
					mMoveLen += SPEED;
					if (mMoveLen >= 0) {
						mMoveLen = 0;
						mCurrentViewIndex = 0;
					}
				}
				requestLayout();
				postDelayed(this, 10);
			}
		}
	};

	private boolean isAtBottom(View v) {
		if (v instanceof ScrollView) {
			ScrollView sv = (ScrollView) v;
			View child = sv.getChildAt(0);
			// The ScrollView is at its bottom once its offset reaches content height minus its own
			// height; an empty ScrollView or any other view type counts as at the bottom.
			return child == null || sv.getScrollY() >= child.getMeasuredHeight() - sv.getMeasuredHeight();
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The first two children are cached the first time at least two exist; the remaining
		// placement assumes both are present.
		if (topView == null && getChildCount() > 1) {
			topView = getChildAt(0);
			bottomView = getChildAt(1);
		}
		if (topView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		// The top child is shifted up by the drag and the bottom child is laid directly below it,
		// so at -mViewHeight the bottom child fills the container.
		topView.layout(0, (int) mMoveLen, mViewWidth, topView.getMeasuredHeight() + (int) mMoveLen);
		bottomView.layout(0, topView.getMeasuredHeight() + (int) mMoveLen, mViewWidth,
				topView.getMeasuredHeight() + (int) mMoveLen + bottomView.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
	}

	/** 回到第一屏顶部 */
	@Override
	public void setScrollY(int value) {
		super.setScrollY(value);
		if (value == 0) {
			mMoveLen = 0;
			mCurrentViewIndex = 0;
			if (topView != null)
				topView.scrollTo(0, 0);
			requestLayout();
		}
	}
}
