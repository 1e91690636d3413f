/*
 * Shows shipping tracking for an order. initValues fills the status, carrier name and tracking
 * number from the "orderInfo" map, then calls requestServer. requestServer sends "get_wuliu_info"
 * on a worker thread with the user id and the order id. The result returns to showMsgHeader as a
 * Bundle. When the flag is true, the handler reads the "data" array and writes one entry per
 * element into expreeText, separated by blank lines. A false flag or a failed parse becomes an
 * alert through main.sendAlertMessage.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description TODO功能描述:物流信息
 */
public class PhoneOrderExpressFragment extends Fragment{
	private PhoneMainActivity main;
	private LinearLayout topReturn;
	private TextView titleText;
	private TextView statusText;
	private TextView skipText;
	private TextView skipNoText;
	private TextView expreeText;
	private View mView;
	private Map<String,Object> orderInfo;
	/**
	 * @Description TODO功能描述:oncreateview生成函数
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main=(PhoneMainActivity)getActivity();
		mView=inflater.inflate(R.layout.phone_shan_order_express, null);
		initComponse();
		initValues();
		return mView;
	}
	/**
	 * @Description TODO功能描述:初始化控件
	 */
	private void initComponse(){
		topReturn=(LinearLayout)mView.findViewById(R.id.top_common_return);
		titleText=(TextView)mView.findViewById(R.id.common_title);
		topReturn.setOnClickListener(click);
		statusText = (TextView)mView.findViewById(R.id.order_info_express_status_value);
		skipText = (TextView)mView.findViewById(R.id.order_info_express_name_value);
		skipNoText = (TextView)mView.findViewById(R.id.order_info_express_no_value);
		expreeText = (TextView)mView.findViewById(R.id.order_info_express_content);
	}
	/**
	 * @Description TODO功能描述:初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initValues(){
		titleText.setText("物流信息");
		orderInfo = (Map<String, Object>) PhoneMainActivity.getArgsMap("orderInfo");
		
		String status = orderInfo.get("status").toString();
		// "status" must parse as an integer, or getOrderStatus throws NumberFormatException during
		// onCreateView.
		status = getOrderStatus(status);
		statusText.setText(status);
		// "shippingName" and "invoiceNo" must be non-null, because toString is called on both.
		skipText.setText(orderInfo.get("shippingName").toString());
		skipNoText.setText(orderInfo.get("invoiceNo").toString());
		// The request starts only after the header fields are filled, and it reads the order id
		// from the same orderInfo map.
		requestServer();
	}
	/**
	 * @Description TODO功能描述:显示订单状态
	 * @param orderStatuStr
	 * @return
	 */
	private String getOrderStatus(String orderStatuStr){
		// Codes 1 to 6 each map to a fixed status label. Any other integer, such as 0 or 7, falls
		// to the default label.
		String status = "";
		// parseInt accepts a leading sign, so "-1" reaches the default case, while an empty string
		// or null throws NumberFormatException.
		switch(Integer.parseInt(orderStatuStr)){
			case 1:
			{
				status = "待付款";
			}
			break;
			case 2:
			{
				status = "未发货";
			}
			break;
			case 3:
			{
				status = "已发货";
			}
			break;
			case 4:
			{
				status = "待评价";
			}
			break;
			case 5:
			{
				status = "退款中";
			}
			break;
			case 6:
			{
				status = "已取消";
			}
			break;
			default:
				status = "交易成功";
		}
		return status;
	}
	/**
	 * @Description TODO功能描述:页面监听器
	 */
	View.OnClickListener click=new View.OnClickListener(){
		public void onClick(View v){
			if(v==topReturn)
				main.phoneMainFragment.hideVallaLixFragment(new PhoneOrderInfoFragment());
		}
	};
	
	/**
	 * @Description TODO功能描述:请求物流信息
	 */
	private void requestServer(){
		main.stopLoading();
		Thread downLoadData = new Thread(new Runnable(){
			public void run(){
				Message msg=new Message();
				Bundle bundle=new Bundle();
				TreeMap<String, String> map = new TreeMap<String, String>();
				// The stored user info must hold a String "userId"; any other type throws
				// ClassCastException on the worker thread.
				map.put("userId", (String) VerbierData.getUserInfo(main).get("userId"));
				map.put("orderId", orderInfo.get("orderId").toString());
				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(main, "get_wuliu_info", "Member", map, baseData);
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
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				} else {
					String returnCode = baseData.getReturnCode();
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
			boolean flag=bundle.getBoolean("flag");
			String message=bundle.getString("message");
			if(flag){
				String jsonStr=bundle.getString("json");
				JSONObject json;
				try {
					json = new JSONObject(jsonStr);
					// "data" must be an array. A missing key or a non-array value throws
					// JSONException, and the catch below shows the generic error text carried in
					// "message".
					JSONArray dataArr = json.getJSONArray("data");
					// An empty array stops the indicator and returns early, so expreeText keeps
					// whatever it already showed.
					if(dataArr.length()<1){
						main.stopLoading();
						return;
					}
					StringBuffer sb = new StringBuffer();
					// For example, entries {time "t1", context "c1"} and {time "t2", context "c2"}
					// produce "t1     c1\n\nt2     c2\n\n". Every entry, including the last,
					// therefore ends with a blank line.
					for(int i = 0;i<dataArr.length();i++){
							String str = "";
							JSONObject obj = dataArr.getJSONObject(i);
							str += obj.getString("time") + "     ";
							str += obj.getString("context");
							str += "\n";
							str += "\n";
							sb.append(str);
					}
					// setText replaces the view's text, so a later request overwrites the previous
					// list instead of appending to it.
					expreeText.setText(sb.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					main.sendAlertMessage(message);
				}
			}else{
				main.sendAlertMessage(message);
			}
			// This runs after a parse-failure alert and after a false flag. Only the empty-array
			// case stops the indicator earlier and returns before reaching it.
			main.stopLoading();
		}
	};
}
