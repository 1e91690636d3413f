/*
 * Lets the user confirm receipt of an order. initValues reads the order map stored under
 * "orderInfo" in PhoneMainActivity.getArgsMap. The confirm button then starts a worker thread that
 * sends "confirm_order" with the user id and the order id. The worker reports through a Bundle
 * posted to showMsgHeader. A true flag shows a fixed success alert and returns to
 * PhoneOrderInfoFragment; a false flag shows the server's message and stays on this page.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * @Description TODO功能描述:确认收货
 */
public class PhoneOrderConfirmGetFragment extends Fragment{
	private PhoneMainActivity main;
	private LinearLayout topReturn;
	private TextView titleText;
	private View mView;
	private Button confirmBtn;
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
		mView=inflater.inflate(R.layout.phone_shan_order_confirm_get, null);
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
		confirmBtn=(Button)mView.findViewById(R.id.order_confirm_get_btn);
		confirmBtn.setOnClickListener(click);
	}
	/**
	 * @Description TODO功能描述:初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initValues(){
		titleText.setText("确认收货");
		// This must run before any click on the confirm button, because requestServer reads
		// "orderId" from this map.
		orderInfo = (Map<String, Object>) PhoneMainActivity.getArgsMap("orderInfo");
	}
	/**
	 * @Description TODO功能描述:页面监听器
	 */
	View.OnClickListener click=new View.OnClickListener(){
		public void onClick(View v){
			// One listener serves both views and tells them apart by reference equality with the
			// stored fields.
			if(v==topReturn)
				main.phoneMainFragment.hideVallaLixFragment(new PhoneOrderInfoFragment());
			else if(v==confirmBtn)
				requestServer();
		}
	};
	
	/**
	 * @Description TODO功能描述:点击确认收货，请求服务器确认订单
	 */
	private void requestServer(){
		main.startLoading();
		Thread downLoadData = new Thread(new Runnable(){
			public void run(){
				Message msg=new Message();
				Bundle bundle=new Bundle();
				TreeMap<String, String> map = new TreeMap<String, String>();
				// The user id comes from VerbierData's stored user info and is cast to String. The
				// order id is converted with toString, so any non-null value works there.
				map.put("userId", (String) VerbierData.getUserInfo(main).get("userId"));
				map.put("orderId", orderInfo.get("orderId").toString());
				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(main, "confirm_order", "Member", map, baseData);
				// This uses the same reporting scheme as the other request pages: an HTTP_STATUS
				// of 2 or a return code other than "0000" gives flag false, and anything else
				// gives flag true.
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
					// A non-success result whose code is "0000" still sets flag true, so the
					// handler treats it as a completed confirmation.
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
			// With flag true, only the flag matters. The handler stops the indicator, shows the
			// fixed success text and swaps back to the order details page.
			if(flag){
				main.stopLoading();
				main.sendAlertMessage("操作成功！");
				main.phoneMainFragment.hideVallaLixFragment(new PhoneOrderInfoFragment());
			}else{
				// On failure the alert carries either the fixed server-error text or the server's
				// return message.
				main.sendAlertMessage(message);
				main.stopLoading();
			}
		}
		
	};
}
