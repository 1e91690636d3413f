/*
 * Lets the user confirm that an order has been received. onCreate binds the views, then initValues
 * reads the order map stored under "orderInfo" and shows its orderSn. Tapping the confirm button
 * shows the loading indicator and starts a worker thread, which posts userId and orderId to the
 * "confirm_order" action of "Member" and packs the outcome into a Message for showMsgHeader.
 * showMsgHeader either shows a success dialog or an alert, and clears the loading indicator.
 * Dismissing the success dialog opens the order list with status "4" and closes this screen.
 */
package com.vallalix.app.activity.phone.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class PhoneOrderConfirmGetGoodsActivity extends BaseActivity {
	private LinearLayout topReturn;
	private TextView titleText,orderText;
	private Button confirmBtn;
	
	/**
	 * Written by initValues on the UI thread and read by the worker thread in requestServer; it
	 * must hold "orderSn" and "orderId", or toString on the missing value throws.
	 */
	private Map<String,Object> orderInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_order_confirm_get);
		
		initComponse();
		initValues();
	} 
	
	private void initComponse()
	{
		topReturn = (LinearLayout)findViewById(R.id.top_common_return);
		titleText = (TextView)findViewById(R.id.common_title);
		orderText = (TextView)findViewById(R.id.order_confirm_title_no);
		
		topReturn.setOnClickListener(gotoHome); 
		
		confirmBtn = (Button)findViewById(R.id.order_confirm_get_btn);
		
		confirmBtn.setOnClickListener(click);
	}
	
	private void initValues()
	{
		titleText.setText("确认收货");
		
		// Unchecked cast of the shared argument map; onCreate runs this before any click can reach
		// requestServer, so orderInfo is set by then.
		orderInfo = (Map<String,Object>) PhoneMainActivity.getArgsMap("orderInfo");
		
		orderText.setText(orderInfo.get("orderSn").toString());
	}
	
	
	View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) { 
			requestServer();
		}
	};
	
	/**
	 * startLoading here is ended only by the stopLoading call in showMsgHeader, so every branch
	 * below must send exactly one message.
	 */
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
				
				// A TreeMap orders the request parameters by key, so orderId is placed before
				// userId whatever the put order.
				TreeMap<String,String> map = new TreeMap<String,String>();
				map.put("userId", (String)VerbierData.getUserInfo(getApplicationContext()).get("userId"));
				map.put("orderId", orderInfo.get("orderId").toString());
				BaseData baseData = new BaseData();
				
				baseData = HttpHelper.requestServerToParse(getApplicationContext(),"confirm_order","Member",map,baseData); 
				

				// HTTP_STATUS 2 is checked before isSuccess, so a failed transport always reports
				// the fixed error text with flag false.
				if(baseData.HTTP_STATUS == 2)
				{
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
				else if(baseData.isSuccess())
				{
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
				else
				{
					// Even when isSuccess is false, a return code of "0000" sets flag true, and
					// the handler then shows the success dialog.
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
	 * Handles the server response on the UI thread
	 */
	Handler showMsgHeader = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// The flag alone picks the branch: true shows the confirmation dialog, false passes
			// the message to sendAlertMessage.
			boolean success = data.getBoolean("flag");
			String message = data.getString("message");
			
			if (success)
			{

				AlertDialog.Builder adb = new AlertDialog.Builder(
						PhoneOrderConfirmGetGoodsActivity.this);
				adb.setTitle("提示");
				adb.setMessage("确认收货成功！");
				adb.setNegativeButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Called before the order list is started; finish at the end then closes
						// this screen as well.
						ActivityManagerTool.getActivityManager().delNotBottomActivity();
						Bundle bd= new Bundle();
						// Status "4" is the code that getOrderStatus in the express screen maps to
						// its fourth label.
						bd.putString("status", "4");
						Intent intent = new Intent();
						intent.putExtras(bd);
						intent.setClass(PhoneOrderConfirmGetGoodsActivity.this, PhoneOrderListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
						dialog.cancel(); 
						finish();
					}
				});
				adb.show();
			} else
			{
				sendAlertMessage(message); 
			}
			// Runs on both branches; the dialog stays open after the loading indicator is cleared.
			stopLoading();
		}
	};
	
	
	
	
	/**
	 * The back control only closes this screen, with the slide animation opposite to the one used
	 * when leaving for the order list.
	 */
	View.OnClickListener gotoHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
		}
	};	
}
