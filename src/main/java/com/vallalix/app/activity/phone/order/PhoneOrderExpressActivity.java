/*
 * Shows the shipping details of one order and loads its tracking history. initValues reads the
 * order map stored under "orderInfo", turns its numeric status into a label, fills the carrier
 * name and number, then starts requestServer at once. A worker thread posts userId and orderId to
 * the "get_wuliu_info" action of "Member" and sends the result to showMsgHeader. showMsgHeader
 * joins the entries of the response's "data" array into the content view, or shows an alert, and
 * clears the loading indicator on every path.
 */
package com.vallalix.app.activity.phone.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneOrderExpressActivity extends BaseActivity {
	private LinearLayout topReturn;
	private TextView titleText,statusText,skipText,skipNoText,expreeText,nameText;
	/**
	 * Must contain "status", "shippingName", "invoiceNo" and "orderId"; a missing key throws when
	 * toString is called on it.
	 */
	private Map<String,Object> orderInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_order_express);
		
		initComponse();
		initValues();
	} 
	
	private void initComponse()
	{
		topReturn = (LinearLayout)findViewById(R.id.top_common_return);
		titleText = (TextView)findViewById(R.id.common_title);
		
		topReturn.setOnClickListener(gotoHome); 
		statusText = (TextView)findViewById(R.id.order_info_express_status_value);
		skipText = (TextView)findViewById(R.id.order_info_express_name_value);
		skipNoText = (TextView)findViewById(R.id.order_info_express_no_value);
		expreeText = (TextView)findViewById(R.id.order_info_express_content);
		nameText = (TextView)findViewById(R.id.order_info_express_name_text); 
	}
	
	private void initValues()
	{
		titleText.setText("物流信息");
		orderInfo = (Map<String, Object>) PhoneMainActivity.getArgsMap("orderInfo"); 
		// status must parse as an integer, otherwise Integer.parseInt in getOrderStatus throws
		// NumberFormatException.
		String status = orderInfo.get("status").toString();
		status = getOrderStatus(status);
		statusText.setText(status);
		skipText.setText(orderInfo.get("shippingName").toString());
		skipNoText.setText(orderInfo.get("invoiceNo").toString());
		nameText.setText("请查询"+orderInfo.get("shippingName").toString() +"官方网站或联系其公示电话");
		
		
		// No user action is needed: the tracking request starts as soon as the static fields are
		// filled.
		requestServer();
	}
	
	/**
	 * Maps codes 1 to 6 to their labels; for example "3" returns the third label, while "0", "7"
	 * or "-1" fall to the default.
	 */
	private String getOrderStatus(String orderStatuStr)
	{
		String status = "";
		switch (Integer.parseInt(orderStatuStr)) {
		case 1:
			status = "待付款";
			break;
		case 2:
			status = "未发货";
			break;
		case 3:
			status = "已发货";
			break;
		case 4:
			status = "待评价";
			break;
		case 5:
			status = "退款中";
			break;
		case 6:
			status = "已取消";
			break;
		// Every code outside 1 to 6 is shown as the completed-trade label.
		default:
			status = "交易成功";
			break;
		}
		return status;
	}
	
	private void requestServer()
	{
		startLoading();
		
		Thread downLoadData = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				Bundle bundle = new Bundle();
				
				// Keys are kept in sorted order, orderId before userId.
				TreeMap<String,String> map = new TreeMap<String,String>();
				map.put("userId", (String)VerbierData.getUserInfo(getApplicationContext()).get("userId"));
				map.put("orderId", orderInfo.get("orderId").toString());
				BaseData baseData = new BaseData();
				
				baseData = HttpHelper.requestServerToParse(getApplicationContext(),"get_wuliu_info","Member",map,baseData); 
				

				// HTTP_STATUS 2 is tested before isSuccess, so a transport failure always shows
				// the fixed error text.
				if(baseData.HTTP_STATUS == 2)
				{
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
				else if(baseData.isSuccess())
				{
					// Only this branch stores "json", the only case in which the handler can fill
					// the tracking text.
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
				else
				{
					// A return code of "0000" is treated as success, yet no "json" is stored; the
					// handler then finds no json to parse, and the existing text is left as it was.
					if(!baseData.getReturnCode().equals("0000"))
					{
						bundle.putBoolean("flag", false); 
					}
					else
					{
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
	
	@Override
	protected void locationSuccessful() {
		
	}	
	
	/**
	 * Handles the server response and shows the tracking entries
	 */
	Handler showMsgHeader = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean success = data.getBoolean("flag");
			String message = data.getString("message");
			
			if (success)
			{
				String jsonStr = data.getString("json");
				// Each early return calls stopLoading itself, since the call at the end of the
				// method is skipped.
				if(jsonStr == null)
				{
					stopLoading();
					return;
				}
				
				try {
					JSONObject obibb = new JSONObject(jsonStr);
					JSONArray dataArr = obibb.getJSONArray("data");
					
					// An empty "data" array leaves the content view with the text it already had.
					if(dataArr.length() < 1)
					{
						stopLoading();
						return;
					}
					
					StringBuffer sb = new StringBuffer();
					
					// Two entries {time "t1", context "c1"} and {time "t2", context "c2"} give "t1
					// c1\n\nt2     c2\n\n": five spaces after the time and a blank line between
					// entries.
					for (int i = 0; i < dataArr.length(); i++) {
						// A missing "time" or "context" key throws JSONException, so none of the
						// collected entries are shown.
						JSONObject obj = dataArr.getJSONObject(i);
						
						String str = obj.getString("time")+"     "+obj.getString("context")+"\n\n";
						sb.append(str);
						
					}
					
					expreeText.setText(sb.toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
			{
				sendAlertMessage(message); 
			}
			stopLoading();
		}
	};
	
	/**
	 * The back control closes this screen with a left-to-right slide.
	 */
	View.OnClickListener gotoHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
		}
	};
}
