/*
 * Shows one news article. onCreateView inflates the layout, binds the views and sets the page
 * title, then requestServer starts a worker thread that reads the article id from the "wenzhang"
 * entry of PhoneMainActivity.getArgsMap and sends the "news" request. The worker never touches
 * views: it packs a flag, a message and, on success, the response JSON into a Bundle and posts it
 * to showMsgHeader. That handler runs on the thread that created it, fills the title, date and
 * WebView through initData, and stops the loading indicator on both of its branches.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.tools.HttpHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description TODO功能描述:山山快报详情
 */
public class PhoneKuaiBaoInfoFragment extends Fragment{
	private PhoneMainActivity main;
	private View mView;
	private LinearLayout topReturn;
	private TextView titleText;
	private TextView newsText;
	private TextView dataText;
	private WebView webView;
	/**
	 * @Description TODO功能描述:oncreateview生成函数
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout attributes are not resolved against a
		// container here.
		mView = inflater.inflate(R.layout.phone_shan_kuaibao, null);
		main = (PhoneMainActivity) this.getActivity();
		// initComponse must run first, because initValues and requestServer both use the view
		// fields it assigns.
		initComponse();
		initValues();
		requestServer();
		return mView;
	}
	
	/**
	 * @Description TODO功能描述:初始化控件
	 */
	@SuppressLint("NewApi")
	private void initComponse(){
		topReturn = (LinearLayout)mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView)mView.findViewById(R.id.common_title);
		newsText = (TextView)mView.findViewById(R.id.kuaibao_value);
		dataText = (TextView)mView.findViewById(R.id.kuaibao_date);
		webView = (WebView)mView.findViewById(R.id.kuaibao_webview);
	}
	
	/**
	 * @Description TODO功能描述:初始化数据
	 */
	private void initValues(){
		titleText.setText("山山快报");
	}
	
	/**
	 * The back button asks the main fragment to hide this page, passing a new PhoneKuaiBaoFragment
	 * instance.
	 */
	View.OnClickListener click = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			main.phoneMainFragment.hideVallaLixFragment(new PhoneKuaiBaoFragment());
		}
		
	};
	
	/**
	 * @Description TODO功能描述:填充页面数据
	 * @param json
	 * @throws JSONException
	 */
	private void initData(JSONObject json) throws JSONException{
		// The response must hold an "article" object with "title", "add_time" and "content"
		// strings. Any missing key throws a JSONException, which handleMessage catches and turns
		// into an alert.
		JSONObject art = json.getJSONObject("article");
		newsText.setText(art.getString("title"));
		dataText.setText(art.getString("add_time"));
		String htmlData = art.getString("content");
		// The article body is treated as HTML and loaded with an empty base URL and an empty
		// history URL.
		webView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", ""); //加载HTML数据

	}
	
	
	/**
	 * @Description TODO功能描述:请求服务器
	 */
	private void requestServer(){
		// The indicator started here is cleared only in showMsgHeader, once the worker's message
		// arrives.
		main.startLoading();
		Thread downLoadData = new Thread(new Runnable(){
			@SuppressWarnings("unchecked")
			public void run(){
				Message msg=new Message();
				Bundle bundle=new Bundle();
				BaseData baseData = new BaseData();
				TreeMap<String, String> map = new TreeMap<String, String>();
				// The caller must have stored a map under "wenzhang" with a String "aid" before
				// this page opens. A missing entry throws on the worker thread before any message
				// is sent.
				Map<String, Object> objMap = (Map<String, Object>) PhoneMainActivity.getArgsMap("wenzhang");
				String id = (String) objMap.get("aid");
				map.put("id", id);
				// The TreeMap keeps its parameters sorted by key; here it holds only "id".
				baseData = HttpHelper.requestServerToParse(main, "news", "App", map, baseData);
				// An HTTP_STATUS of 2 ends the worker early with flag false and a fixed error
				// text, so isSuccess is never consulted.
				if (baseData.HTTP_STATUS == 2) {
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
					return;
				}
				if (baseData.isSuccess()) {
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					// The success bundle also carries the generic error text, so the handler has
					// something to alert if parsing the JSON fails.
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				} else {
					String returnCode = baseData.getReturnCode();
					// A non-success result whose return code is still "0000" is passed on with
					// flag true but no "json" entry, so the handler's parse fails, is caught, and
					// the message is shown as an alert before the loading indicator is cleared.
					if (!returnCode.equals("0000"))
						bundle.putBoolean("flag", false);
					else
						bundle.putBoolean("flag", true);
					bundle.putString("message", baseData.getReturnMessage());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
			}});
		downLoadData.start();
	}
	Handler showMsgHeader=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle=msg.getData();
			// getBoolean defaults to false, so a bundle with no "flag" entry is treated as a
			// failure.
			boolean flag=bundle.getBoolean("flag");
			String message=bundle.getString("message");
			if(flag){
				String jsonStr=bundle.getString("json");
				JSONObject json;
				try {
					json = new JSONObject(jsonStr);
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					main.sendAlertMessage(message);
				}
				
			}else{
				main.sendAlertMessage(message);
			}
			// This runs after both branches, so the indicator clears whether the article loaded or
			// an alert was shown.
			main.stopLoading();
		}
		
	};
}
