/*
 * Shows one promotional web page in a WebView, under a header with a fixed title and a back
 * button. onCreate inflates the layout, then initComponse binds the views and the back listener,
 * initValues sets the title, and loadInfoHtml configures the WebView and starts the load. The
 * order matters because each later step uses views that initComponse has just bound.
 */
package com.vallalix.app.activity.phone.huodong;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.config.MC_Config;

public class PhoneHuoDongStyleWebviewActivity  extends BaseActivity{

	private TextView titleText;
	private WebView huodongWebView;
	private LinearLayout topReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.phone_huodon_style_webview);
		
		initComponse();
		initValues();
		
		loadInfoHtml();
	}
	
	private void initComponse() {

		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		
		topReturn.setOnClickListener(gotoHome);
		
		huodongWebView = (WebView)findViewById(R.id.huodong_product_webview);
		

	}
	//返回事件
		View.OnClickListener gotoHome = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		};
	
	
	private void loadInfoHtml(){

		huodongWebView.requestFocus();
		// Keeps every navigation inside this WebView: each requested link is loaded here, and
		// returning true tells the WebView that the app has handled it.
		huodongWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				// Any certificate error cancels that load rather than proceeding, so nothing past
				// the failing request is shown.
				handler.cancel();

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}
		});
		
		
		
		// JavaScript is switched on before loadUrl, so scripts can run on the very first page
		// load.
		huodongWebView.getSettings().setJavaScriptEnabled(true);
		huodongWebView.loadUrl(MC_Config.host("http://m.promo-store.example/index.php/Specialpage/index/id/115.html"));
		
	}
	@Override
	protected void locationSuccessful() {
	}
	
	private void initValues(){
		titleText.setText("活动名称");
	}
}
