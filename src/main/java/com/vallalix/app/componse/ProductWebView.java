/*
 * Forwards each scroll-position change of this WebView to at most one listener, passing the new
 * and old horizontal and vertical offsets unchanged.
 */
package com.vallalix.app.componse;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 商品详情的WebView：滚动时通知外部监听
 */
public class ProductWebView extends WebView {
	/**
	 * Only one listener is held; setting another replaces it, and setting null stops the
	 * callbacks.
	 */
	private ScrollInterface mScrollInterface;

	public ProductWebView(Context context) {
		super(context);
	}

	public ProductWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The base class runs first, so the listener sees the view already at its new offset.
		if (mScrollInterface != null)
			mScrollInterface.onSChanged(l, t, oldl, oldt);
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
	}

	/** 滚动监听 */
	public interface ScrollInterface {
		public void onSChanged(int l, int t, int oldl, int oldt);
	}
}
