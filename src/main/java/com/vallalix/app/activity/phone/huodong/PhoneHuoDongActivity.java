/*
 * Shows a web page in a WebView and intercepts each link the page follows, so that some links open
 * native screens (login, product details, store) and the rest load in the same WebView. onCreate
 * binds the views and reads the "type" and "value" extras. onResume calls initWebview every time
 * the screen returns, which installs the clients, builds request headers from the login state,
 * clears the cache and loads parentUrl. parentUrl holds the page last shown in the WebView, and
 * the view is reloaded with it after a native screen is opened. The id extractors split a URL on
 * "/" and "&" and match the last four segments against fixed patterns.
 */
package com.vallalix.app.activity.phone.huodong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;

import java.util.HashMap;
import java.util.Map;

public class PhoneHuoDongActivity extends BaseActivity {
	private static int isLoad = 0;

	private WebView webview;

	private LinearLayout topReturn;
	private TextView titleText;

	private String type;
	private String value;
	private String parentUrl;

	View.OnClickListener gotoHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sets the static flag on PhoneMainActivity before this screen closes, then plays the
			// slide-out-to-the-right animation.
			PhoneMainActivity.fragmentIsChang = true;
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把活动添加到活动管理集合里面
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_huodon_webview);

		initComponse();

		initValues();
	}

	private void initComponse() {

		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);

		topReturn.setOnClickListener(gotoHome);

		webview = (WebView) findViewById(R.id.huodon_webview);

	}

	private void initValues() {
		Bundle bud = getIntent().getExtras();
		type = bud.getString("type");
		value = bud.getString("value");
		// parentUrl starts as the passed-in URL, so the first initWebview call loads it, and later
		// branches fall back to it.
		parentUrl = value;

		// Only these three types set a title, and any other value keeps whatever title the layout
		// defines.
		if (type.equals("gbuy"))
			titleText.setText("优选团");
		else if(type.equals("mSpecial"))
			titleText.setText("移动专题");
		else if(type.equals("pcSpecial"))
			titleText.setText("平台专题");
	}

	@JavascriptInterface
	private void initWebview() {

		webview.getSettings().setJavaScriptEnabled(true);

		// 设置客户端要处理一些事件，比如点击
		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {


				System.out.println("**************==============url:" + url);
				// All five extractors run on every URL, but only the first matching branch below
				// acts, in this order: coupon, goods, store, category page, then the login check.
				String goodsId = getGoodsId(url);
				String storeId = getStoreId(url);
				String couponId = getCouponId(url);
				String tuanId = getTusnId(url);
				String tuanIds = getTuanId(url);
				// A coupon link needs a logged-in user. Otherwise the login screen opens and the
				// WebView goes back to parentUrl. If the user is logged in, the coupon URL becomes
				// the new parentUrl.
				if (couponId.length() > 0) {
					if (!VerbierData.isLogin(getApplicationContext())) {
						Intent intent = new Intent();
						intent.setClass(PhoneHuoDongActivity.this,
								PhoneLoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.anim_from_bottom,
								R.anim.anim_to_top);
						view.loadUrl(parentUrl);
					}else {
						parentUrl = url;
						view.loadUrl(url);
					}

				} else if (goodsId.length() > 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("type", type);
					bundle.putString("value", value);
					bundle.putString("goodsId", goodsId);
					intent.setClass(PhoneHuoDongActivity.this,
							PhoneProductInfoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_from_right,
							R.anim.anim_to_left);
					view.loadUrl(parentUrl);
				} else if (storeId.length() > 0) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("storeId", storeId);
					intent.setClass(PhoneHuoDongActivity.this,
							PhoneStoreActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_from_right,
							R.anim.anim_to_left);
					view.loadUrl(parentUrl);
				} else if (url.contains("Default/category.html")) {
					// Following the category page closes this screen instead of loading it.
					finish();
				} else if(!url.contains("m=Member&a=login") && !url.contains("/Member/login.html")||VerbierData.isLogin(PhoneHuoDongActivity.this)) {

					// The id from getTusnId wins over the one from getTuanId when both are
					// non-empty. Either id is sent to the product screen as "goodsId" with
					// "isTurn" set.
					if (tuanId.length()>0 || tuanIds.length()>0){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("type", type);
						bundle.putString("value", value);
						bundle.putBoolean("isTurn", true);
						if (tuanId.length()>0) {
							bundle.putString("goodsId", tuanId);
						}else {
							bundle.putString("goodsId", tuanIds);
						}
						intent.setClass(PhoneHuoDongActivity.this,
								PhoneProductInfoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.anim_from_right,
								R.anim.anim_to_left);
						view.loadUrl(parentUrl);
					} else {
						// Plain pages become the new parentUrl. These loads send no extra headers,
						// unlike the first load in initWebview.
						parentUrl = url;
						view.loadUrl(url);
					}

				}else{
					Intent intent = new Intent();
					intent.setClass(PhoneHuoDongActivity.this, PhoneLoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
					view.loadUrl(parentUrl);
				}

				// Every branch does its own loadUrl or finish, so returning true stops the WebView
				// from also loading the URL itself.
				return true;// 返回TRUE表示由程序来控制跳转网页,也就是自己处理网页跳转
			}

			// 在webview显示页面前
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// The base callback is skipped for product-detail URLs, and the same check is
				// repeated in onPageFinished.
				String goodsId = getGoodsId(url);
				if (goodsId.length() < 1) {
					super.onPageStarted(view, url, favicon);
				}
			}

			// 在webview显示页面之后
			public void onPageFinished(WebView view, String url) {
				String goodsId = getGoodsId(url);
				if (goodsId.length() < 1) {
					super.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// 证书校验失败时取消加载
				handler.cancel();
			}
		});
		// 处理网页中的JS弹窗
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// When the user is logged in, the same user id goes under both "user_id" and "userId",
		// with the token next to it. "app_request" is added in every case.
		Map<String, String> header = new HashMap<String, String>();
		if (VerbierData.isLogin(getApplicationContext())) {
			Map<String, String> userInfo = VerbierData
					.getUserInfo(getApplicationContext());

			header.put("user_id", userInfo.get("userId"));
			header.put("userId", userInfo.get("userId"));
			header.put("token", userInfo.get("token"));
		}

		// Cookie syncing is started and session cookies are removed before every load.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		header.put("app_request", "android");
		webview.requestFocus();

		// Caching is turned off and history, form data and cache are cleared, so each resume
		// starts from a fresh page with an empty back stack.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.clearHistory();
		webview.clearFormData();
		webview.clearCache(true);

		// 执行下面的请求
		webview.getSettings().setJavaScriptEnabled(true);
		// The headers go only with this first request for parentUrl.
		webview.loadUrl(parentUrl, header);

	}

	/**
	 * 重写定位的返回方法
	 */

	protected void locationSuccessful() {
	}

	protected void onResume() {
		super.onResume();
		stopLoading();
		// Runs on every resume, so coming back from the login or product screen reloads parentUrl
		// with headers that match the current login state.
		initWebview();
	}

	//从url中取出商品id
	public
	String getGoodsId(String url) {
		String ss = url.replaceAll("/", "&");
		String[] arrs = ss.split("&");
		int size = arrs.length;
		// URLs with fewer than six segments cannot hold the pattern and give "", which callers
		// read as no match.
		if (arrs.length < 6) {
			return "";
		}

		String gs = arrs[size - 4];
		String is = arrs[size - 3];
		String ds = arrs[size - 2];
		String id = arrs[size - 1];

		if (gs.equals("Goods") && is.equals("index") && ds.equals("id")) {// 如果是商品信息，就把id返回
			ss = id.replace(".", "&");
			String[] s = ss.split("&");
			return s[0];
		} else {
			return "";
		}
	}


	//从url中取出店铺id
	public
	String getStoreId(String url) {
		String ss = url.replaceAll("/", "&");
		String[] arrs = ss.split("&");
		int size = arrs.length;
		if (arrs.length < 6) {
			return "";
		}

		String gs = arrs[size - 4];
		String is = arrs[size - 3];
		String ds = arrs[size - 2];
		String id = arrs[size - 1];

		// Same split as getGoodsId, but matches ".../Store/index/id/<id>.<ext>".
		if (gs.equals("Store") && is.equals("index") && ds.equals("id")) {// 如果是店铺信息，就把id返回
			ss = id.replace(".", "&");
			String[] s = ss.split("&");
			return s[0];
		} else {
			return "";
		}
	}
	//红包优惠劵专属Id
	public
	String getCouponId(String url) {
		String ss = url.replaceAll("/", "&");
		String[] arrs = ss.split("&");
		int size = arrs.length;
		if (arrs.length < 6) {
			return "";
		}

		String gs = arrs[size - 4];
		String is = arrs[size - 3];
		String ds = arrs[size - 2];
		String id = arrs[size - 1];

		// Matches ".../User/coupon_list/id/<id>.<ext>" and returns the part before the first dot.
		if (gs.equals("User") && is.equals("coupon_list") && ds.equals("id")) {// 如果是代金券，就把id返回
			ss = id.replace(".", "&");
			String[] s = ss.split("&");
			return s[0];
		} else {
			return "";
		}
	}

	public String getTusnId(String url){
		String ss = url.replaceAll("/", "&");
		String[] arrs = ss.split("&");
		int size = arrs.length;
		if (arrs.length<6){
			return"";
		}

		String gs = arrs[size - 4];
		String is = arrs[size - 3];
		String ds = arrs[size - 2];
		String id = arrs[size - 1];

		// Matches ".../type/tuan/id/<id>.<ext>". For example, ".../type/tuan/id/45.html" gives
		// "45".
		if (gs.equals("type")&& is.equals("tuan")&&ds.equals("id")){
			ss = id.replace(".","&");
			String[] s = ss.split("&");
			return s[0];
		}else {
			return"";
		}
	}

	public String getTuanId(String url){
		String ss = url.replaceAll("/", "&");
		String[] arrs = ss.split("&");
		int size = arrs.length;
		if (arrs.length<6){
			return"";
		}

		String tgs = arrs[size - 4];
		String id = arrs[size - 3];
		String tys = arrs[size - 2];
		String tus = arrs[size - 1];

		// Here the id comes before the type, as in ".../id/45/type/tuan.html". The id is third
		// from the end and the last segment must be exactly "tuan.html", so this gives "45".
		if (tgs.equals("id")&&tys.equals("type")&&tus.equals("tuan.html")){
			ss = id.replace(".","&");
			String[] s = ss.split("&");
			return s[0];
		}else {
			return"";
		}
	}
}
