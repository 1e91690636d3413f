/*
 * Wraps one scrolling child between a header that is pulled down from the top and a footer shown
 * when pulled up from the bottom, and calls the matching listener once a pull passes its threshold
 * and is released. The header sits above the visible area through a negative top margin; init adds
 * it as child 0, and onFinishInflate appends the footer after the XML children, so the content is
 * child 1. onInterceptTouchEvent decides whether a move belongs to this view, onTouchEvent then
 * moves the header margin or switches the footer labels, and callers end a refresh with
 * onHeaderRefreshComplete or onFooterRefreshComplete, which return the state to PULL_TO_REFRESH.
 */
package com.vallalix.app.componse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallalix.app.R;

/**
 * 下拉刷新、上拉加载的容器：布局里放一个ScrollView或AdapterView，
 * 在顶部下拉时显示refresh_header并回调OnHeaderRefreshListener，在底部上拉时显示refresh_footer并回调OnFooterRefreshListener
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Header and footer each move PULL_TO_REFRESH, then RELEASE_TO_REFRESH once past the
	 * threshold, then REFRESHING after release, and back to PULL_TO_REFRESH when the matching
	 * complete method runs.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Direction values for mPullState, kept apart from the refresh states above.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private View mHeaderView;
	private View mFooterView;
	private View mContentView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Set by isRefreshViewScroll when it takes over a move; onTouchEvent reads it to decide
	 * whether the header or the footer reacts.
	 */
	private int mPullState;
	/**
	 * Raw screen Y at ACTION_DOWN; it is not updated on moves, so every deltaY is the total
	 * distance since the finger went down.
	 */
	private int mLastMotionY;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// Inflated without attaching so addView below can supply its own layout params with the
		// hiding margin.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A top margin equal to minus the header height places it just above the visible area;
		// headerPrepareToRefresh later moves this margin toward zero.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added here rather than in init so that it comes after the children
		// inflated from XML.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterViewHeight = measureHeight(mFooterView);
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// With header, content and footer the count is at least 3; if the layout has no child the
		// content stays null and isRefreshViewScroll never takes over a move.
		if (getChildCount() > 2) {
			mContentView = getChildAt(1);
		}
	}

	/**
	 * Measures with no limits to get the view's natural height, returning at least 1 pixel.
	 */
	private int measureHeight(View child) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(child.getMeasuredHeight(), 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen coordinates do not change when the header margin shifts this view, so deltas
		// stay steady during a pull.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the child and routes it to
			// onTouchEvent.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Claiming DOWN keeps move and up events coming here when no child consumed the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Total distance since the down event, not the step since the last move.
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE && mHeaderState != REFRESHING) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE && mFooterState != REFRESHING) {
				footerPrepareToRefresh(deltaY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN_STATE && mHeaderState != REFRESHING) {
				// Released past the threshold starts the refresh; otherwise the header slides back
				// out of view.
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE && mFooterState != REFRESHING) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					// A short upward pull hides the footer again without calling the listener.
					mFooterView.setVisibility(View.GONE);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 内容在顶部且向下拉、或在底部且向上拉时由本控件处理滑动 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either side is refreshing or without content, and a zero delta
		// gives no direction.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mContentView == null || deltaY == 0) {
			return false;
		}
		// A pull down counts only when a header listener is set, so a null listener disables
		// pull-to-refresh.
		if (deltaY > 0 && mOnHeaderRefreshListener != null && atTop()) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && mOnFooterRefreshListener != null && atBottom()) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private boolean atTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) mContentView;
			View first = a.getChildAt(0);
			// An AdapterView with no child rows counts as at the top; otherwise the first item
			// must be showing with its top not above the top padding.
			return first == null || (a.getFirstVisiblePosition() == 0 && first.getTop() >= a.getPaddingTop());
		}
		// Any other view counts as at the top when it is not scrolled down.
		return mContentView.getScrollY() <= 0;
	}

	private boolean atBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) mContentView;
			View last = a.getChildAt(a.getChildCount() - 1);
			// An empty AdapterView counts as at the bottom; otherwise the last item must be
			// showing and end within the view's height.
			return last == null || (a.getLastVisiblePosition() == a.getCount() - 1 && last.getBottom() <= a.getHeight());
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			// A ScrollView is at the bottom when its content height fits within the current scroll
			// offset plus the visible height; other view types always count as at the bottom.
			return child == null || child.getMeasuredHeight() <= mContentView.getScrollY() + mContentView.getHeight();
		}
		return true;
	}

	private void headerPrepareToRefresh(int deltaY) {
		// The header follows the finger at half speed and stops at one header height below its
		// resting place: with a 100 px header a 150 px pull gives margin -25 (keep pulling), 200
		// px gives 0 (release to refresh), and 400 px is capped at 100.
		int margin = Math.min(-mHeaderViewHeight + deltaY / 2, mHeaderViewHeight);
		setHeaderTopMargin(margin);
		if (margin >= 0) {
			mHeaderState = RELEASE_TO_REFRESH;
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		} else {
			mHeaderState = PULL_TO_REFRESH;
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		mFooterView.setVisibility(View.VISIBLE);
		// The footer does not move; only its label and arrow change once half the upward pull
		// reaches the footer height, e.g. an 80 px footer switches at a 160 px pull.
		if (-deltaY / 2 >= mFooterViewHeight) {
			mFooterState = RELEASE_TO_REFRESH;
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		} else {
			mFooterState = PULL_TO_REFRESH;
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Reassigning the params makes the layout run again with the new margin.
		mHeaderView.setLayoutParams(params);
	}

	/** 显示刷新中并回调下拉刷新 */
	public void headerRefreshing() {
		// Public so a refresh can also be started from code; the state is set before the callback
		// so a complete call made inside the listener leaves a consistent state.
		mHeaderState = REFRESHING;
		// Margin 0 shows the whole header while refreshing.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** 显示加载中并回调上拉加载 */
	public void footerRefreshing() {
		mFooterState = REFRESHING;
		mFooterView.setVisibility(View.VISIBLE);
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		// Slides the header back above the visible area and restores the idle arrow, label and
		// state so the next pull can begin.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** 刷新完成，lastUpdated显示为上次更新时间 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// A null value hides the update line instead of showing stale text.
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
			mHeaderUpdateTextView.setText(lastUpdated);
		} else {
			mHeaderUpdateTextView.setVisibility(View.GONE);
		}
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		mFooterView.setVisibility(View.GONE);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}
}
