/*
 * Shows one help article. The id taken from the launching intent is sent as an article request on
 * a background thread, and the reply is posted to showMsgHeader. The handler puts the article
 * title in the header and renders its HTML content in the WebView. Whether the intent carried a
 * list extra decides both the back label and the animation used on close.
 */
package com.vallalix.app.activity.phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneHelpInfoActivity extends BaseActivity {
	private LinearLayout topReturn;// 返回按扭
	private TextView titleText;// 标题
	private TextView topText;
	private ImageView topImg;
	private WebView webView;
	private boolean isList;//是否为列表页跳过来
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_help_info);
		initComponse();
		initValues();
		requestServer();
	}


	private void initComponse() {
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		topText = (TextView) findViewById(R.id.common_return_text);
		topImg = (ImageView) findViewById(R.id.common_return_btn);
		topReturn.setOnClickListener(gotoHome);
		webView = (WebView) findViewById(R.id.kuaibao_webview);
	}

	private String id;
	
	private void initValues() {
		Bundle bd = getIntent().getExtras();
		// The id extra is sent as it is; the list key counts by its presence alone, whatever its
		// value.
		id = bd.getString("id");
		if(bd.containsKey("list")){
			topText.setText("返回");
			isList = true;
		}else{
			topText.setText("关闭");
			topImg.setVisibility(View.GONE);
		}
	}
	
	private void initData(JSONObject json) throws JSONException {
		// Expects the reply to hold an article object with title and content strings; a missing
		// key throws back to the handler.
		JSONObject art = json.getJSONObject("article");
		titleText.setText(art.getString("title"));
		
		String htmlData = art.getString("content");
		// The article HTML is rendered with an empty base URL and UTF-8 encoding.
		webView.loadDataWithBaseURL("", htmlData,"text/html", "UTF-8", "");
		
	}

	@Override
	protected void locationSuccessful() {
		
	}
	
	Handler showMsgHeader = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			// Any failure while parsing or filling the views shows the bundle's message instead;
			// on the isSuccess() path that message is the fixed server-error text.
			if (flag) {
				String jsonStr = data.getString("json");
				try {
					JSONObject json = new JSONObject(jsonStr);
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					sendAlertMessage(message);
				}
			} else {
				sendAlertMessage(message);
			}
			// Loading stops on every path, whether the reply succeeded or not.
			stopLoading();
		};

	};

	private void requestServer() {
		// The loading indicator starts here and is stopped only by the handler once a reply is
		// posted.
		startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				BaseData baseData = new BaseData();
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("id", id);
				baseData = HttpHelper.requestServerToParse(
						getApplicationContext(), "article", "App", map, baseData);
				if (baseData.HTTP_STATUS == 2) {
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				} else if (baseData.isSuccess()) {
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				} else {
					// Unlike the success branch, this one accepts return code 0000 and adds no
					// json value, so a true flag here reaches the parser without one.
					if (!baseData.getReturnCode().equals("0000")) {
						bundle.putBoolean("flag", false);
					} else {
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
	
	
	View.OnClickListener gotoHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			// A caller that came from a list gets the reverse side slide; otherwise the page
			// closes downward.
			if(isList){
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}else{
				overridePendingTransition(R.anim.anim_from_top, R.anim.anim_to_bottom);
			}
		}
	};
}
