/*
 * A list whose header grows as the user pulls down at the top and starts a refresh once released
 * past PULL_DISTANCE, and whose footer starts loading more when clicked or when scrolling stops at
 * the end of the list. Both paths call the single IXListViewListener, and the refreshing and
 * loading flags block repeat calls until stopRefresh or stopLoadMore is called. The header is
 * added in init, the footer on the first setAdapter, and the list registers itself as its own
 * scroll listener to detect the end.
 */
package com.vallalix.app.componse.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallalix.app.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Header height in pixels that a pull must exceed for a release to start a refresh.
	 */
	private static final int PULL_DISTANCE = 60;

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private TextView headerText;
	private ProgressBar headerProgress;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private View footerView;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean footerAdded = false;
	/**
	 * Raw Y of the last touch event; set back to -1 after a release.
	 */
	private float lastY = -1;
	private int headerHeight = 0;
	private String footerNormal = "查看更多";
	private String footerLoading = "正在加载...";

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header starts at height 0, so it takes no space until pulled, and is added as not
		// selectable.
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerText = (TextView) header.findViewById(R.id.xlistview_header_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Registers through super so this list's own scroll handling is in place.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, just before the first adapter is set.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// INVISIBLE hides the header content but keeps its space.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// GONE removes the footer content entirely, and a re-enabled footer shows the normal text.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			footerHint.setText(footerNormal);
		}
	}

	public void setHeaderString(String text) {
		headerText.setText(text);
	}

	public void setFooterString(String normal, String loadingText) {
		footerNormal = normal;
		footerLoading = loadingText;
		// The new strings apply at once, matching whether a load is in progress.
		footerHint.setText(loading ? footerLoading : footerNormal);
	}

	/**
	 * Collapses the header and clears the flag so the next pull can refresh again.
	 */
	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(footerNormal);
	}

	private void startRefresh() {
		// Guards against duplicate callbacks while a refresh is already running.
		if (refreshing || !pullRefreshEnable) {
			return;
		}
		refreshing = true;
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText("正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (loading || !pullLoadEnable) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(footerLoading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Before the header has been laid out it may have no params yet, so new ones are made.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		}
		lp.height = headerHeight;
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Resizes only when the first row is showing and no refresh is running; an already
			// open header also follows the finger back up and shrinks.
			if (getFirstVisiblePosition() == 0 && pullRefreshEnable && !refreshing && (dy > 0 || headerHeight > 0)) {
				// The header grows at 1/1.8 of the finger movement, so a 108 px pull adds 60 px.
				setHeaderHeight(headerHeight + (int) (dy / 1.8f));
				headerHint.setText(headerHeight > PULL_DISTANCE ? "松开刷新数据" : "下拉刷新");
			}
			break;
		default:
			// Up, cancel and any other action count as a release; a header above 60 px, e.g. 70
			// px, starts the refresh and stays open until stopRefresh.
			if (headerHeight > PULL_DISTANCE) {
				startRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			lastY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter from getAdapter includes the header and footer rows, so this fires when the
		// footer row is reached after the list has been scrolled; a list that never scrolls past
		// its first row loads only by clicking the footer.
		if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
				&& getLastVisiblePosition() >= getAdapter().getCount() - 1 && getFirstVisiblePosition() > 0) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
