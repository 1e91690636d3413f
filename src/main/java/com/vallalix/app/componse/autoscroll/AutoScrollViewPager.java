/*
 * Moves the pager to the next page every interval milliseconds on the main thread while auto
 * scrolling is on. startAutoScroll and stopAutoScroll set the isAutoScroll flag and schedule or
 * remove scrollTask, which reposts itself after each step; detaching from the window removes
 * pending steps but keeps the flag, so reattaching resumes.
 */
package com.vallalix.app.componse.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：每隔interval毫秒翻到下一页
 */
public class AutoScrollViewPager extends ViewPager {

	/** 到最后一页时不动 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/** 到最后一页时回到第一页 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	private long interval = 1500;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean isAutoScroll = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The flag check lets a step that is already queued end the chain once scrolling has been
	 * stopped.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (!isAutoScroll) {
				return;
			}
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getInterval() {
		return interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void startAutoScroll() {
		// Removing first keeps repeated start calls from running two chains at once.
		handler.removeCallbacks(scrollTask);
		isAutoScroll = true;
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	/** 翻到下一页 */
	public void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// Zero or one page gives nothing to scroll to.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			// On the last page the cycle mode jumps to the first page without animation, while the
			// default mode stays put.
			if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
				setCurrentItem(0, false);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes a chain that was stopped only by detaching.
		if (isAutoScroll) {
			startAutoScroll();
		}
	}
}
