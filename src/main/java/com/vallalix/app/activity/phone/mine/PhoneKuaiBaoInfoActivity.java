/*
 * Shows one news article fetched from the server. onCreate registers the activity with
 * ActivityManagerTool, binds the views, sets the title and calls requestServer. requestServer runs
 * the request on a worker thread and posts the outcome as a Bundle to showMsgHeader. That handler
 * runs on the thread that built the activity, so only it touches the views: it fills the title,
 * date and WebView through initData or shows an alert, then ends the loading indicator.
 * initComponse must run before any message arrives, since initData writes to the views it finds.
 */
package com.vallalix.app.activity.phone.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneKuaiBaoInfoActivity extends BaseActivity{

	private LinearLayout topReturn;
	private TextView titleText;
	private WebView webView;
	
	private TextView newsText;
	private TextView dataText;
	
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};
	
	/**
	 * Reads the Bundle keys flag, message and json written by requestServer. A true flag with no
	 * json, as from a non-success reply with return code 0000, makes the parse fail; the exception
	 * is only printed and nothing is shown.
	 */
	Handler showMsgHeader=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data=msg.getData();
			boolean flag=data.getBoolean("flag");
			String message=data.getString("message");
			if (flag){
				String jsonStr=data.getString("json");
				try {
					JSONObject json=new JSONObject(jsonStr);
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				sendAlertMessage(message);
			}
			// Runs on every path, including a parse failure, to end the indicator started in
			// requestServer.
			stopLoading();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_kuaibao);
		initComponse();
		initValues();
		requestServer();
	} 
	
	@SuppressLint("NewApi")
	private void initComponse(){
		topReturn=(LinearLayout)findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText=(TextView)findViewById(R.id.common_title);
		newsText=(TextView)findViewById(R.id.kuaibao_value);
		dataText=(TextView)findViewById(R.id.kuaibao_date);
		webView=(WebView)findViewById(R.id.kuaibao_webview);
	}
	
	private void initValues(){
		titleText.setText("禾木快报");
	}
	
	/**
	 * Expects an article object holding title, add_time and content; a missing key throws
	 * JSONException to the handler's catch, possibly after some views were already set.
	 */
	private void initData(JSONObject json)throws JSONException{
		JSONObject art=json.getJSONObject("article");
		
		newsText.setText(art.getString("title"));
		dataText.setText(art.getString("add_time"));
		String htmlData=art.getString("content");
		webView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
	}
	
	View.OnClickListener gotoHome=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};

	@Override
	protected void locationSuccessful() {
	}
	
	
	private void requestServer(){
		startLoading();
		Thread downLoadData=new Thread(new Runnable(){
			@Override
			public void run(){
				Message msg=new Message();
				Bundle bundle=new Bundle();
				BaseData baseData=new BaseData();
				TreeMap<String, String>map=new TreeMap<String, String>();
				// The article id comes from the shared args map under wenzhang, key aid, and is
				// sent as the id parameter.
				String id=(String)((Map)PhoneMainActivity.getArgsMap("wenzhang")).get("aid");
				map.put("id",id);
				baseData=HttpHelper.requestServerToParse(getApplicationContext(), "news", "App", map, baseData);
				// HTTP_STATUS is checked first; when it equals 2, a failure with a fixed message
				// is posted and no JSON is sent.
				if(baseData.HTTP_STATUS==2){
					bundle.putBoolean("flag",false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}else{
					if(baseData.isSuccess()){
						bundle.putBoolean("flag",true);
						bundle.putString("message", "服务器错误");
						bundle.putString("json",baseData.json.toString());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}else{
						// A non-success reply whose return code is 0000 still posts flag true, but
						// without json.
						if(!baseData.getReturnCode().equals("0000")){
							bundle.putBoolean("flag",false);
						}else{
							bundle.putBoolean("flag",true);
						}
						bundle.putString("message", baseData.getReturnMessage());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}
				}
			}
		});
		downLoadData.start();
	}
}
