/*
 * Shows a product's HTML description in a ProductWebView and decides when the enclosing activity's
 * mainScroll may pull down. loadInfoHtml takes the "description" string from the activity's
 * productJson, gives every image a fixed width, wraps it in headStr/footerStr and loads it. The
 * touch listener, the scroll listener and a polling runnable share isOpen, isTouch and
 * currentPosY. The touch listener lets the outer view pull down only on a release at the very top
 * while isOpen is 1.
 */
package com.vallalix.app.activity.phone.productfragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.componse.ProductWebView;

public class PhoneProductInfoWebviewFragment extends Fragment {

	private View mView;
	private PhoneProductInfoActivity main;
	private ProductWebView infoWebView;
	/**
	 * 1 means the content is at the top and a release there may hand pull-down to the outer
	 * scroll; 0 means it was last seen scrolled away from the top.
	 */
	private int isOpen = 1;
	private float currentPosY = 0;
	private boolean isTouch = false;
	/**
	 * Flips on every tick, so the scroll position is sampled only on every second 100 ms tick,
	 * that is about every 200 ms.
	 */
	private boolean handIsRun = false;
	private String headStr = "<!DOCTYPE html><html lang=\"en\"><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/></head><body>";
	private String footerStr = "</body></html>";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_product_info_webinfo,
				null);
		main = (PhoneProductInfoActivity) getActivity();
		initComponse();
		try {
			loadInfoHtml();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first tick comes after 50 ms; the loop keeps reposting itself until onDestroyView
		// removes it.
		handler.postDelayed(runnable, 50);
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the polling loop so it no longer reads infoWebView after the view is gone.
		handler.removeCallbacks(runnable);
	}

	android.os.Handler handler = new android.os.Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (handIsRun) {
				handIsRun = false;
				handler.postDelayed(this, 100);
			} else {
				handIsRun = true;
				try {
					// While a finger is down the poller leaves isOpen alone; only an idle view
					// resting at scrollY 0 is re-armed to 1.
					if (!isTouch) {
						currentPosY = infoWebView.getScrollY();
						if (currentPosY == 0) {
							isOpen = 1;
						}
					}
					// The repost sits inside the try, so an exception while reading the scroll
					// position ends the loop for good.
					handler.postDelayed(this, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private void initComponse() {
		infoWebView = (ProductWebView) mView
				.findViewById(R.id.product_info_content_webview);
		infoWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isTouch = false;
					if (infoWebView.getScrollY() == 0) {
						// A release at the top right after scrolling only re-arms isOpen. For
						// example, isOpen 0 then release at top gives 1, and the next release at
						// top enables pull-down, unless the poller already reset it.
						if (isOpen == 0) {
							isOpen++;
						} else {
							main.mainScroll.changCanPullDown(true);
						}
					} else {
						isOpen = 0;
					}
					System.out.println("currentPosY:" + currentPosY);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Dragging inside scrolled content blocks the outer pull-down at once.
					if (infoWebView.getScrollY() != 0) {
						isOpen = 0;
						main.mainScroll.changCanPullDown(false);
					}
					isTouch = true;
				}
				// Returning false leaves the touch to the web view so it still scrolls itself.
				return false;
			}
		});
	}

	private void loadInfoHtml() throws Exception {
		infoWebView.requestFocus();
		infoWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links load in this same web view.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels that load.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			// 页面加载完
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		String htmlData = main.productJson.getString("description");
		infoWebView.setVerticalScrollBarEnabled(true);// 可以管ScrollBarEnabled
		infoWebView.setHorizontalScrollBarEnabled(false); // 水平不显示小方块
		WebSettings webSettings = infoWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginsEnabled(true);
		infoWebView.getSettings().setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		infoWebView.requestFocus();
		infoWebView.getSettings().setUseWideViewPort(true);
		infoWebView.getSettings().setLoadWithOverviewMode(true);
		infoWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The image width depends on the activity's width value: 720 or more gives 360 px, so 1080
		// gives 360 and 480 gives 320.
		int width = 320;
		if (main.width >= 720) {
			width = 360;
		}
		// Every "<img" gets an inline width style; a tag that already has a style attribute ends
		// up with two.
		htmlData = htmlData.replaceAll("<img", "<img style=\"width:" + width
				+ "px\" ");
		htmlData = headStr + htmlData + footerStr;
		// The page is loaded from the string, with an empty base URL and an empty history URL.
		infoWebView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
		// Keeps currentPosY in step with every scroll change.
		webViewScroolChangeListener();
	}

	private void webViewScroolChangeListener() {
		infoWebView.setOnCustomScroolChangeListener(new ProductWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				currentPosY = infoWebView.getScrollY();
			}
		});
	}
}
