/*
 * Shows either the shopping cart or the order-submission page in a WebView, chosen by the static
 * type field (0 for the cart, 1 for submitting an order). onCreate binds the views, sets the
 * title, then checkLogin hands off to the loadCartHeader handler, which installs the WebView
 * clients and either asks the server for the cart count (requestServer, then showMsgHeader) or
 * loads the order page with a form body that shouldInterceptRequest POSTs itself. After each page
 * finishes, its HTML is echoed to the console with a MAGIC prefix; onConsoleMessage scans it for
 * an order_id, which opens the pay screen, and for the empty-cart text. The header map, postArg,
 * pageIndex and orderId are shared between these callbacks, and onResume reloads only after the
 * first setup has run.
 */
package com.vallalix.app.activity.phone.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.config.MC_Config;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 购物车
 */
public class PhoneCartActivity extends BaseActivity{
	
	private WebView webview;
	private TextView titleText;
	/**
	 * Becomes 1 once the order page has finished loading; onResume uses it to reload that page
	 * while in cart mode.
	 */
	private int pageIndex = 0;
	/**
	 * Public and static, so it keeps its value across instances and can be set before the activity
	 * starts; initValues, shouldInterceptRequest, loadCartHeader and onResume all branch on it.
	 */
	public static int type = 0;
	/**
	 * Set only at the end of loadCartHeader, so onResume does nothing until the WebView has been
	 * configured once.
	 */
	private boolean isLoad;
	private LinearLayout topReturn;
	private TextView topText;
	private ImageView topImg;
	private RelativeLayout emptyLayout;
	private Button goHoBtn;
	/**
	 * Form body for the order POST; it is cleared after one use, so later requests for the same
	 * URL go through the WebView's normal loading.
	 */
	private String postArg;
	private String orderId;
	private int goType = 0;
	/**
	 * Reused for every authenticated loadUrl and refilled just before each load so the current
	 * user id and token are sent.
	 */
	private Map<String,String> header = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ActivityManagerTool.getActivityManager().add(this);
		this.setContentView(R.layout.phone_shopcat_main);
		initComponse();
		initValues();
		checkLogin();
	}

	private void initComponse() {
		emptyLayout = (RelativeLayout)findViewById(R.id.shan_order_layout);
		goHoBtn = (Button)findViewById(R.id.shan_order_empty_submit);
		topReturn = (LinearLayout)findViewById(R.id.top_common_return);
		titleText = (TextView)findViewById(R.id.common_title);
		topText = (TextView)findViewById(R.id.common_return_text);
		topImg = (ImageView)findViewById(R.id.common_return_btn);
		topImg.setVisibility(View.GONE);
		topReturn.setOnClickListener(gotoHome);
		webview =(WebView)findViewById(R.id.shopcart_webview);
	}
	
	private void initValues() {
		if (type == 0){
			titleText.setText("购物车");
		}else{
			titleText.setText("提交订单");
		}
		topText.setText("关闭");
	}
	
	/**
	 * The background thread only posts a message, so all WebView setup still runs on the main
	 * thread that owns loadCartHeader.
	 */
	private void checkLogin() {
		if(!Tools.isAccessNetwork(getApplicationContext())){
			this.sendAlertMessage("没有连接到网络");
		}else{
			this.startLoading();
			Thread downLoadData = new Thread(new Runnable() {
				@Override
				public void run() {
					loadCartHeader.sendMessage(new Message());
				}
			});
			downLoadData.start();
		}
	}
	
	Handler loadCartHeader = new Handler(){
		@SuppressLint("JavascriptInterface")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			webview.requestFocus();
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					System.out.println( "=======shouldOverrideUrlLoading=======url:" + url);

					// Exact URL matches for the address pages open native screens instead of
					// loading them in the WebView.
					if(url.equals(MC_Config.host("http://m.store.example/index.php/User/my_address/cart/1.html"))){
						//货到地址设置
						Bundle bd = new Bundle();
						Intent intent = new Intent();
						intent.putExtras(bd);
						intent.setClass(PhoneCartActivity.this,PhoneAddressListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					}else if(url.equals(MC_Config.host("http://m.store.example/index.php/User/add_addressshow/cart/1.html"))){
						//进入添加收货人信息
						PhoneMainActivity.addArgStr("type", "add");
						Bundle bd = new Bundle();
						Intent intent = new Intent();
						intent.putExtras(bd);
						intent.setClass(PhoneCartActivity.this,PhoneAddressEditActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					}else{
						// A goods-detail link opens the native product screen; any other URL is
						// loaded in this WebView, and returning true stops the WebView from also
						// loading it itself.
						String goodsId = getGoodsId(url);
						if (goodsId.length() > 0){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("goodsId", goodsId);
							intent.setClass(PhoneCartActivity.this, PhoneProductInfoActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
						}else{
							view.loadUrl(url);
						}
					}
					return true;
				}

				@Override
				public WebResourceResponse shouldInterceptRequest(
						WebView view, String url) {
					// loadUrl can only issue a GET, so in order mode the first request for the
					// order URL is rebuilt by hand as a POST with postArg as the body and the same
					// user headers, and its stream is returned as the page.
					if (type == 1){
						if(!Tools.isNull(postArg)){
							if(url.equals(MC_Config.host("http://m.store.example/index.php/Order/index/goods/cart.html"))){
								String mParams = postArg;
								System.out.println("=====mParams:"+mParams);
								HttpURLConnection connection = null;
								try {
									URL mUrl = new URL(url);
									connection = (HttpURLConnection) mUrl.openConnection();
									connection.setDoInput(true);
									connection.setDoOutput(true);
									connection.setUseCaches(false);
									connection.setRequestMethod("POST");
									Map<String,String> userInfo = VerbierData.getUserInfo(getApplicationContext());
									connection.setRequestProperty("user_id", userInfo.get("userId"));
									connection.setRequestProperty("userId", userInfo.get("userId"));
									connection.setRequestProperty("token", userInfo.get("token"));
									connection.setRequestProperty("app_request", "android");
									//传送表单数据
									DataOutputStream os = new DataOutputStream(connection.getOutputStream());
									os.writeBytes(mParams);
									os.flush();
									os.close();
									postArg = null;
									//返回结果
									WebResourceResponse response =new WebResourceResponse("text/html", connection.getContentEncoding(),connection.getInputStream());
									return response;
								} catch (Exception e) {
									e.printStackTrace();
									if (connection != null){
										connection.disconnect();
									}
								}finally{
									postArg = null;
								}
							}
						}
					}
					return super.shouldInterceptRequest(view, url);
				}
				
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) { 
					 // Cancelling means a page with a certificate error is not loaded at all.
					 handler.cancel() ;    
		    	} 
				
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
				}
				
				
				@Override
				public void onPageFinished(WebView view, String url) {
					System.out.println("==========onPageFinished====url:"+url);
					
					// Reaching the order page switches the title and marks pageIndex so onResume
					// can reload it.
					if (url.contains("Order/index/goods/cart.html")){
						pageIndex = 1;
						titleText.setText("提交订单");
					}
							
					// Injects script that logs MAGIC plus the whole page markup; the chrome client
					// below receives it as a console message.
					view.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].innerHTML);");
					super.onPageFinished(view, url);
					stopLoading();
				}
			});
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(ConsoleMessage cmsg) {
					boolean flag = false;
					// Only console lines carrying the five-character MAGIC prefix are handled;
					// substring(5) strips it, and returning true marks the message as consumed.
					if (cmsg.message().startsWith("MAGIC")) {
						String msg = cmsg.message().substring(5);
						//检测是从购物车页面点击后的提交
						if (msg.contains("action=\"/index.php/Cashier/index.html")){
							detalHtml(msg);
							if (orderId == null){
								sendAlertMessage("获取订单信息失败");
								return true;
							}
							//提交成功后查询到订单信息
							System.out.println("========================"+orderId);
							Map<String,Object> map = new HashMap<String, Object>();
							map.put("orderId", orderId);
							PhoneMainActivity.addArgStr("orderInfo", map);
							
							Bundle bd = new Bundle();
					        Intent intent = new Intent();
					        intent.putExtras(bd);
					        intent.setClass(PhoneCartActivity.this, PhoneOrderPayActivity.class);
					        startActivity(intent);
					        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					        finish();
						}
						// Runs for every dumped page, so the empty-cart view can appear after any
						// navigation.
						checkEmptyCart(msg);
						flag = true;
					}
					return flag;
				}
			});
			isLoad = true;
			Map<String,String> userInfo = VerbierData.getUserInfo(getApplicationContext());
			header.put("user_id", userInfo.get("userId"));
			header.put("userId",  userInfo.get("userId"));
			header.put("token",  userInfo.get("token"));
			header.put("app_request", "android");
			if (type == 0){
				requestServer();
			}else{
				//Web端提交订单;传入商品属性参数
				String goodsId = PhoneMainActivity.getArgsMap("goodsId").toString();
				String cartId = PhoneMainActivity.getArgsMap("cartId").toString();
				String storeId = PhoneMainActivity.getArgsMap("storeId").toString();
				postArg = "goods_id="+goodsId+"&rec_id="+cartId+"&stores_id="+storeId+"&order_post=1&cart_source=ios";
				webview.loadUrl(MC_Config.host("http://m.store.example/index.php/Order/index/goods/cart.html"));
			}
		}
	};
	
	/**
	 * Clears orderId, then wraps the markup in a root element so several top-level elements still
	 * form one document for the pull parser.
	 */
	private void detalHtml(String htmlStr) {
		orderId = null;
		htmlStr = "<root>"+htmlStr+"</root>";
		XmlPullParser parser = Xml.newPullParser();  
        try {  
            parser.setInput(new StringReader(htmlStr));  
            //触发第一个事件
            int type = parser.getEventType();  
            //等到整个文档结束
            while(type != XmlPullParser.END_DOCUMENT){
                switch (type) {  
                case XmlPullParser.START_TAG:  
                    String name = parser.getName();  
                    // For each input tag, the first pass checks for name="order_id"; only then
                    // does the second pass read its value attribute.
                    if("input".equals(name)){
                    	int count = parser.getAttributeCount();
                    	boolean flag = false;
                    	for (int i = 0; i < count; i++) {  
                            String key = parser.getAttributeName(i);
                            if("name".equals(key)){
                                String value = parser.getAttributeValue(i);
                                if (value.equals("order_id")){
                                	flag = true;
                                	break;
                                }
                            }
                    	}
                    	if (flag){
                        	for (int i = 0; i < count; i++) {  
	                            String key = parser.getAttributeName(i);
	                            if("value".equals(key)){
	                                // Returns on the first match, so a later order_id input is
	                                // ignored.
	                                orderId = parser.getAttributeValue(i);
	                                return;
	                            }
                        	}
                    	}
                    }
                    break;
                }  
                type = parser.next();  
            } 
		}catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getGoodsId(String url){
		String[] arrs = url.replaceAll("/", "&").split("&");
		int size = arrs.length;
		String s = "";
		if (arrs.length < 6){
			s = "";
		}else{
			String gs = arrs[size-4], is = arrs[size-3], ds = arrs[size-2];
			s = arrs[size-1];
			if (!gs.equals("Goods") || !is.equals("index") || !ds.equals("id")){
				s = "";
			}
		}
		return s;
	}
	
	private void checkEmptyCart(String msg) {
		// Matches the page text meaning the cart has no goods, then shows the native empty view.
		if (msg.contains("购物车没有商品")){
			emptyLayout.setVisibility(View.VISIBLE);
			goHoBtn.setOnClickListener(gotoHome);
		}
	}

	@Override
	protected void locationSuccessful() {
		
	}
	
	/**
	 * Shared by the close link and the empty-cart button. Only the button also clears the upper
	 * activities and sets the main screen's tab to 0 before closing.
	 */
	View.OnClickListener gotoHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (goHoBtn == v){
				ActivityManagerTool.getActivityManager().delNotBottomActivity();
				PhoneMainActivity.fragmentIsChang = true;
				PhoneMainActivity.fragmentIsChangValue = 0;
			}
			finish();
			overridePendingTransition(R.anim.anim_from_top, R.anim.anim_to_bottom);
		}
	};
	
	/**
	 * Opens the login screen with a bottom-up transition whenever a message arrives.
	 */
	Handler loginHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.setClass(PhoneCartActivity.this, PhoneLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
		}
	};
	
	/**
	 * Runs the cart-count call off the main thread and packs the outcome into a bundle for
	 * showMsgHeader. An HTTP_STATUS of 2 means a server error. Success carries the JSON, and any
	 * other result is flagged true only when the return code is 0000.
	 */
	public void requestServer(){
		if(Tools.isAccessNetwork(this)){
			Thread downLoadData = new Thread(new Runnable() {
				public void run() {
					// With no network nothing is sent, and the loading state started in checkLogin
					// is not stopped here.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					TreeMap<String, String> map = new TreeMap<String, String>();
					map.put("userId", (String) VerbierData.getUserInfo(getApplication()).get("userId"));
					BaseData baseData = new BaseData();
					baseData = HttpHelper.requestServerToParse(getApplication(), "get_cart_goods_number", "Cart", map, baseData);
					if(baseData.HTTP_STATUS == 2){
						bundle.putBoolean("flag", false);
						bundle.putString("message", "服务器错误");
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
						return ;
					}
					if(baseData.isSuccess()){
						bundle.putBoolean("flag", true);
						bundle.putString("message", "服务器错误");
						bundle.putString("json", baseData.json.toString());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}else{
						if(!baseData.getReturnCode().equals("0000")){
							bundle.putBoolean("flag", false);
						}else{
							bundle.putBoolean("flag", true);
						}
						bundle.putString("message", baseData.getReturnMessage());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}
				}
			});
			downLoadData.start();
		}
	}
	
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean success = data.getBoolean("flag");
			// A true flag without JSON, as in the 0000 branch, makes the JSONObject constructor
			// throw, so the catch shows the return message instead.
			if(success){
				String jsonStr = data.getString("json");
				try{
					JSONObject json = new JSONObject(jsonStr);
					int number = json.getInt("cartGoodsNumber");
					// A positive count loads the cart page with fresh headers; zero or less shows
					// the native empty view and ends loading right away, since no page will
					// finish.
					if (number > 0){
						//获得web页面
						Map<String,String> userInfo = VerbierData.getUserInfo(getApplicationContext());
						header.put("user_id", userInfo.get("userId"));
						header.put("userId",  userInfo.get("userId"));
						header.put("token",  userInfo.get("token"));
						header.put("app_request", "android");
						webview.loadUrl(MC_Config.host("http://m.store.example/index.php/Cart/index.html"), header);
					}else{
						//显示购物车空
						emptyLayout.setVisibility(View.VISIBLE);
						goHoBtn.setOnClickListener(gotoHome);
						stopLoading();
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendAlertMessage(data.getString("message"));
					stopLoading();
				}
			}else{
				sendAlertMessage(data.getString("message"));
				stopLoading();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Order mode reruns the whole setup, rebuilding postArg and posting again. Cart mode
		// reloads the order page only if it was reached before, and then by plain GET with
		// headers.
		if(this.isLoad){
			if (type == 1){
				checkLogin();
			}else{
				if (type == 0 && this.pageIndex == 1){
					Map<String,String> userInfo = VerbierData.getUserInfo(getApplicationContext());
					header.put("user_id", userInfo.get("userId"));
					header.put("userId",  userInfo.get("userId"));
					header.put("token",  userInfo.get("token"));
					header.put("app_request", "android");
					webview.loadUrl(MC_Config.host("http://m.store.example/index.php/Order/index/goods/cart.html"), header);
				}
			}
		}
	}
}
