/*
 * Stacks a left menu, a right menu and a full-size centre view in a FrameLayout and opens a menu
 * by shifting the centre view sideways with setTranslationX, with a narrow shadow strip following
 * its left edge. showLeftView and showRightView each toggle their own menu after closing the other
 * one, so at most one of showLeft and showRight is true afterwards. move applies the resulting
 * offset. Horizontal drags are taken in onInterceptTouchEvent once they pass three touch slops and
 * are mostly sideways, and slide maps their direction to opening or closing a menu. A tap on the
 * exposed centre closes the open menu.
 */
package com.vallalix.app.componse.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallalix.app.R;

/**
 * 侧滑菜单：左、右两个菜单在下，中间界面在上；打开左菜单时中间界面右移露出左菜单
 */
public class SlidingMenu extends FrameLayout {

	private View mLeftView;
	private View mRightView;
	private View mCenterView;
	private ImageView mShadow;
	private boolean canSlidingLeft = false;
	private boolean canSlidingRight = false;
	private boolean showLeft = false;
	private boolean showRight = false;
	private float downX;
	private float downY;
	private int touchSlop;
	private boolean moved;

	public SlidingMenu(Context context) {
		super(context);
		init(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Three times the system slop, so only a deliberate swipe moves a menu.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
	}

	/** 左菜单宽度：屏幕的四分之三 */
	private int menuWidth() {
		// Before the first layout getWidth is 0, so the screen width is used instead; on a 1080 px
		// screen a menu is 810 px wide.
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return w * 3 / 4;
	}

	public void setLeftView(View view) {
		mLeftView = view;
		LayoutParams lp = new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT);
		addView(view, 0, lp);
		view.setVisibility(View.GONE);
	}

	public void setRightView(View view) {
		mRightView = view;
		LayoutParams lp = new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT);
		lp.gravity = android.view.Gravity.RIGHT;
		// Inserts the right menu beneath later views: just after the left menu if one exists,
		// otherwise at the bottom.
		addView(view, mLeftView == null ? 0 : 1, lp);
		view.setVisibility(View.GONE);
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mShadow = new ImageView(getContext());
		mShadow.setBackgroundResource(R.drawable.sliding_menu_right_shadow);
		mShadow.setVisibility(View.GONE);
		// A 12 px strip; move places it 12 px left of the centre view's edge so it lies over the
		// exposed left menu.
		addView(mShadow, new LayoutParams(12, LayoutParams.MATCH_PARENT));
	}

	public void setCanSliding(boolean left, boolean right) {
		canSlidingLeft = left;
		canSlidingRight = right;
	}

	public boolean isShowLeft() {
		return showLeft;
	}

	public boolean isShowRight() {
		return showRight;
	}

	/** 打开或关闭左菜单 */
	public void showLeftView() {
		if (showRight) {
			showRightView();
		}
		showLeft = !showLeft;
		if (mLeftView != null) {
			mLeftView.setVisibility(showLeft ? View.VISIBLE : View.GONE);
		}
		// Opening moves the centre right by the menu width to uncover the left menu beneath it;
		// closing returns it to 0.
		move(showLeft ? menuWidth() : 0);
	}

	/** 打开或关闭右菜单 */
	public void showRightView() {
		if (showLeft) {
			showLeftView();
		}
		showRight = !showRight;
		if (mRightView != null) {
			mRightView.setVisibility(showRight ? View.VISIBLE : View.GONE);
		}
		// A negative offset slides the centre left to uncover the right-gravity menu.
		move(showRight ? -menuWidth() : 0);
	}

	private void move(int x) {
		if (mCenterView != null) {
			mCenterView.setTranslationX(x);
		}
		if (mShadow != null) {
			mShadow.setVisibility(x > 0 ? View.VISIBLE : View.GONE);
			mShadow.setTranslationX(x - 12);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			// 菜单打开时点中间界面即关闭
			if (mCenterView != null && (showLeft && downX > menuWidth() || showRight && downX < getWidth() - menuWidth())) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// The move must exceed the slop and be more than twice the vertical movement, which
			// leaves vertical scrolling to the children.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) * 2) {
				// Takes the gesture only when slide actually changed a menu; otherwise the
				// children keep receiving it.
				moved = slide(dx);
				return moved;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop) {
				slide(dx);
				moved = true;
				// Later steps are measured from here, so reversing direction mid-drag closes the
				// menu that the first step opened, while further movement the same way changes
				// nothing.
				downX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A release within the slop with no slide counts as a tap and closes whichever menu is
			// open.
			if (!moved && Math.abs(ev.getX() - downX) <= touchSlop) {
				if (showLeft) {
					showLeftView();
				} else if (showRight) {
					showRightView();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 按滑动方向打开或关闭菜单 */
	private boolean slide(float dx) {
		// A rightward drag closes the right menu if it is open, else opens the left one when
		// allowed; a leftward drag mirrors this. The result tells whether any menu changed.
		if (dx > 0) {
			if (showRight) {
				showRightView();
				return true;
			}
			if (!showLeft && canSlidingLeft) {
				showLeftView();
				return true;
			}
		} else {
			if (showLeft) {
				showLeftView();
				return true;
			}
			if (!showRight && canSlidingRight) {
				showRightView();
				return true;
			}
		}
		return false;
	}
}
