/*
 * Shows the shopping cart, or an immediate-purchase order page, in a WebView and hands off to
 * native screens. onCreateView binds the views, sets the title, and calls checkLogin, whose
 * background thread sends an empty message to one of two Handlers: loginHeader opens login and
 * returns to the home tab, while loadCartHeader sets up the WebView and loads the page with user
 * id and token headers. The WebViewClient turns the address-list URL into a native activity. After
 * each page load, injected script logs the page's HTML to the console with a marker. The
 * WebChromeClient catches that message, extracts the order id through detalHtml, and opens the pay
 * screen. The static type field picks the cart page or the posted order form.
 */
package com.vallalix.app.activity.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.order.PhoneAddressListActivity;
import com.vallalix.app.activity.phone.order.PhoneOrderPayActivity;
import com.vallalix.app.config.MC_Config;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.Tools;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhoneShopCatFragment extends Fragment {
	
	private PhoneMainActivity main;

	private View mView;
//	标题栏控件
	private RelativeLayout zhankaiLayout;
	private TextView titleText;
//	标题栏搜索框
    private EditText searchEdit;
	
//	定义webview
	private WebView webview;
	
	/**
	 * Written by detalHtml; it is null when no matching input is found, and the console callback
	 * reads it right after.
	 */
	private String orderId;
	
	/**
	 * Static, so it must be set before loadCartHeader runs; 0 loads the cart page and any other
	 * value posts an order form.
	 */
	public static int type=0;//0:购物车1:立即购 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.main = (PhoneMainActivity) this.getActivity();
		mView = inflater.inflate(R.layout.phone_shopcat_main, null);
		initComponse();
		initValues();
		checkLogin();
		return mView;
	}
	
	private void initComponse() {
//		标题栏的控件
		zhankaiLayout = (RelativeLayout)mView.findViewById(R.id.home_item_top);
		zhankaiLayout.setOnClickListener(click);
		titleText = (TextView)mView.findViewById(R.id.common_title);
		searchEdit = (EditText)  mView.findViewById(R.id.home_item_top_search);
		searchEdit.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		webview = (WebView) mView.findViewById(R.id.shopcart_webview);
	}
	
	private void initValues(){
		titleText.setText("购物车");
	}
	
	//    判断用户是否登录成功
    private void checkLogin() {
        // With no network it shows an alert and returns before startLoading, so the WebView stays
        // empty.
        if (!Tools.isAccessNetwork(main)) {
            main.sendAlertMessage("没有连接到网络");
            return;
        } else {
            // The loading indicator stays up until onPageFinished calls stopLoading.
            main.startLoading();
            // The login check runs off the main thread, and the result comes back as an empty
            // Message to a Handler; both Handlers bind to the looper of the thread that builds the
            // fragment.
            Thread downLoadData = new Thread(new Runnable() {
                public void run() {
                    if (!VerbierData.isLogin(main)) {
                    	loginHeader.sendMessage(new Message());
                    } else {              	
                    	loadCartHeader.sendMessage(new Message());
					}
                }
            });  
            downLoadData.start();
        }
    }

	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(v == zhankaiLayout){
				main.showLeftMenu();
			}
			
		}
	};
	
	/**
	 * Opens login and switches to the home tab; homeFlag is already set from onCreateView, so the
	 * new PhoneHomeFragment is normally not committed.
	 */
	Handler loginHeader =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            intent.setClass(main, PhoneLoginActivity.class);
            startActivity(intent);
            main.overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
    		PhoneHomeFragment homeFragment = new PhoneHomeFragment();
    		main.phoneMainFragment.changeMainFragment(homeFragment, 0);
        }
	};
	
	Handler loadCartHeader =  new Handler(){
        @SuppressLint("JavascriptInterface")
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            webview.requestFocus();	

            // JavaScript must be on for the console.log script injected in onPageFinished.
            webview.getSettings().setJavaScriptEnabled(true);
            
            WebViewClient client = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    System.out.println("==============url:" + url);
                	// Only an exact match of the address-list URL is intercepted: returning true
                	// stops the WebView from loading it, and the intent carries an empty Bundle.
                	// Any other URL returns false and the WebView loads it.
                	if(url.equals(MC_Config.host("http://m.store.example/index.php/User/my_address/cart/1.html"))){
                    	Bundle bd = new Bundle();
                        Intent intent = new Intent(); 
                        intent.putExtras(bd);
                        intent.setClass(main, PhoneAddressListActivity.class);
                        startActivity(intent);
                        main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                        return true;
                	}
                    return false;
                }

                @Override
                public void onReceivedSslError(WebView view,
                        SslErrorHandler handler, SslError error) {
                    // On any SSL error the load is cancelled rather than continued.
                    handler.cancel();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    System.out.println("==============urwwwwwwww:" + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Logs the whole html innerHTML, prefixed with MAGIC, to the console;
                    // onConsoleMessage uses the prefix to tell this dump apart from the page's own
                    // logs.
                    view.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].innerHTML);");
                    super.onPageFinished(view, url);
                    main.stopLoading();
                }
            };
            WebChromeClient wvcc = new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    if (cmsg.message().startsWith("MAGIC")) {
                        // substring(5) removes the five-character MAGIC prefix.
                        String msg = cmsg.message().substring(5);
                        
                        // Only a page holding a form that posts to the cashier path is parsed;
                        // other marked dumps are still consumed by the return true below.
                        if(msg.contains("action=\"/index.php/Cashier/index.html")){
                        	detalHtml(msg);
                        	System.out.println("========================" + orderId);
                        	if (orderId == null) {
                        		return true;
                        	}
                        	
                			// The order id reaches PhoneOrderPayActivity through the activity's
                			// static argument map under "orderInfo", not through intent extras,
                			// since the Bundle is empty.
                			Map<String, Object> map = new HashMap<String, Object>();
                			map.put("orderId", orderId);
                			PhoneMainActivity.addArgStr("orderInfo", map);
                			
                        	Bundle bd = new Bundle();
                            Intent intent = new Intent(); 
                            intent.putExtras(bd);
                            intent.setClass(main, PhoneOrderPayActivity.class);
                            startActivity(intent);
                            main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                    		PhoneHomeFragment homeFragment = new PhoneHomeFragment();
                    		// After the pay screen starts, the main fragment goes back to the home
                    		// tab.
                    		main.phoneMainFragment.changeMainFragment(homeFragment, 0);
                        }
                        return true;
                    }
                    // Console messages without the marker return false, so default console
                    // handling applies.
                    return false;
                }
            };
            

			webview.setWebViewClient(client);
			webview.setWebChromeClient(wvcc);

			Map<String, String> header;
			
        	header = new HashMap<String, String>();
        	Map<String, String> userInfo = VerbierData.getUserInfo(main);
        	// The same userId is sent under two header names; a key missing from userInfo sends a
        	// null value.
        	header.put("user_id", userInfo.get("userId"));
        	header.put("userId", userInfo.get("userId"));
        	header.put("token", userInfo.get("token"));
        	
        	if(type==0){
        		webview.loadUrl(MC_Config.host("http://m.store.example/index.php/Cart/index.html"),header);
        	}else{
        		
        		// All three keys must be in the argument map, because toString() is called on each
        		// result.
        		String goodsId = PhoneMainActivity.getArgsMap("goodsId").toString();
        		String cartId = PhoneMainActivity.getArgsMap("cartId").toString();
        		String storeId = PhoneMainActivity.getArgsMap("storeId").toString();
        		
        		// For example, goodsId 12, cartId 5 and storeId 3 give
        		// "goods_id=12&rec_id=5&stores_id=3&order_post=1&cart_source=ios".
        		String param = "goods_id="+goodsId+"&rec_id="+cartId+"&stores_id="+storeId+"&order_post=1&cart_source=ios";
        		webview.loadUrl(MC_Config.host("http://m.store.example/index.php/Order/index/goods/cart.html"),header);
        		// postUrl sends param as the POST body, and it does not take the custom header map
        		// used by the loadUrl call above.
        		webview.postUrl(MC_Config.host("http://m.store.example/index.php/Order/index/goods/cart.html"), EncodingUtils.getBytes(param, "base64"));
        	}
        }
	};
	
	 /**
	  * Wraps the HTML in <root> so the pull parser sees a single root element, then stores the
	  * value attribute of the first input whose name is order_id. For example, <input
	  * name="order_id" value="881"> sets orderId to "881". Any markup that is not well-formed XML
	  * throws; the exception is printed and orderId stays null.
	  */
	 private void detalHtml(String htmlStr){
		 orderId = null;
		 String htmlStr2="<root>"+htmlStr+"</root>";
         XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例    
          try {      
                  parser.setInput(new StringReader(htmlStr2)); //设置输入流  
        
                 int eventType = parser.getEventType();   
                 while (eventType != XmlPullParser.END_DOCUMENT) {          
                     switch (eventType) {   
                         case XmlPullParser.START_DOCUMENT:
                             break; 
                         case XmlPullParser.START_TAG:           
                             if (parser.getName().equals("input")) { //判断当前标签是否为我们需要解析的标签
                            	 int count = parser.getAttributeCount();
                            	 boolean inner = false;
                            	 for (int i = 0; i < count; i++) {
                                     String key = parser.getAttributeName(i);
                                     // The first pass only checks the name, so attribute order
                                     // does not matter; an order_id input with no value attribute
                                     // lets the scan go on to later inputs.
                                     if("name".equals(key)&&parser.getAttributeValue(i).equals("order_id")){
                                    	 inner = true;
                                    	 break;
                                     }
                            	 }
                            	 
                            	 if(inner){
                            		 for (int i = 0; i < count; i++) {
                                         String key = parser.getAttributeName(i);
                                         if("value".equals(key)){
                                        	 orderId	= parser.getAttributeValue(i);
                                        	 // Returns at the first match, so later inputs are not
                                        	 // read.
                                        	 return;
                                         }
                                	 }
                            	 }
                            		 
                             }
                             break;
                         

                 }    
                 eventType = parser.next(); //进入下一个元素并触发相应事件  
             }  
         } catch (XmlPullParserException e) {      
             e.printStackTrace();    
         } catch (IOException e) {  
             e.printStackTrace();  
         }
	
	 }

}
