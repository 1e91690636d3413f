/*
 * Shows the details of one refund request for an order item and counts down the time left for it
 * to be handled. onCreate fills the order fields from the launching Intent's extras, then a
 * background thread asks the "Member" / "detail_refund" endpoint for the refund record. The reply
 * comes back as a Message to showMsgHeader on the main thread, which fills the refund fields
 * through initData and starts countdownTask on mHandle. A receiver for the
 * "com.lorrolor.broadcast" action is registered at creation and removed in the first of onPause,
 * onStop or onDestroy, and the appeal button opens the Chat screen.
 */
package com.vallalix.app.activity.phone.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrolor.cache.MyMethod;
import com.lorrolor.menu.Chat;
import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneTuiKuanInfoActivity extends BaseActivity {
	private LinearLayout topReturn;
	private TextView titleText, orderSnText, orderPriceText, orderTimeText, goodsNameText, goodsNumberText, orderStatusText,
			refundPriceText, refundSnText, refundTimeText, refundStatusText, refundClassText, refundInfoText, refundDescText, lastTimeText;
	private ImageView productImage, picText1, picText2, picText3;
	/**
	 * Indexed by the server's isReceivceGoods value: 0 shows "goods not received" and 1 shows
	 * "goods received".
	 */
	private String[] classArr = { "未收到货", "已收到货" };
	private Button sswqBtn;
	private Bundle argMap;
	
	/**
	 * Created on the main thread, so countdownTask runs there and can update lastTimeText
	 * directly.
	 */
	private Handler mHandle = new Handler();
	/**
	 * Seconds left until the refund is handled. It is set from refundTimeOut and lowered by one on
	 * each countdown tick.
	 */
	private long hasLastTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_order_tuikuan_info);
		
		initComponse();
		
		// This must run before requestServer, because the request thread reads orderId and
		// orderGoodsId from the argMap that initValues loads.
		initValues();
		
		initNtalke();
		
		requestServer();
	}
	
	@Override
	protected void locationSuccessful() {
	}
	
	/**
	 * The user id stays empty when nobody is logged in. Either way it is passed to MyMethod.mRMsg
	 * after the receiver is registered.
	 */
	private void initNtalke() {
		  //定义广播接收类
	      mb = new MyBroadcastReciver();
	     //注册广播接收类，这里的"com.lorrolor.broadcast"需要和发送广播类的ACTION一致
	    registerReceiver(mb,new IntentFilter("com.lorrolor.broadcast") );
	    String userId =  "";
	    if(VerbierData.isLogin(this)){
			userId = (String) VerbierData.getUserInfo(this).get("userId");
		}
			MyMethod.mRMsg(this,userId);
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action =intent.getAction();
	        // Only the lorrolor broadcast action is handled. The "total" extra is read but not
	        // used.
	        if(action.equals("com.lorrolor.broadcast")){
			        intent.getStringExtra("total");
			}
	    }
	}
	/**
	 * Set to null once unregistered, so the three teardown callbacks unregister it at most once.
	 */
	public MyBroadcastReciver mb;
	
	/**
	 * Only userName, userId and lorrolorTeam are read from the map. The seller id extra is the
	 * fixed literal, and "[android]" is added to the end of the user name.
	 */
	public void openNatalkChat(Map<String,String> argMap){
		 Intent it=new Intent(this, Chat.class);
		 it.putExtra("username", argMap.get("userName")+"[android]");
		 it.putExtra("userid", argMap.get("userId"));
		 it.putExtra("sellerid", "YOUR_LORROLOR_SELLER_ID");
		 it.putExtra("settingid", argMap.get("lorrolorTeam"));
		 it.putExtra("group", "商品咨询");
		 it.putExtra("itemparam", "");
		 it.putExtra("useridup", "0");
		 startActivity(it);
	}
	
	private void initComponse() {
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		topReturn.setOnClickListener(click);
		sswqBtn = (Button) findViewById(R.id.shan_tuikuan_weiquan);
		
		orderSnText = (TextView) findViewById(R.id.shan_order_id_number);
		orderPriceText = (TextView) findViewById(R.id.shan_order_amount_number);
		orderTimeText = (TextView) findViewById(R.id.shan_order_time_number);
		goodsNameText = (TextView) findViewById(R.id.phone_shan_order_product_title);
		goodsNumberText = (TextView) findViewById(R.id.phone_shan_order_product_number_value);
		orderStatusText = (TextView) findViewById(R.id.shan_order_status_number);

		productImage = (ImageView) findViewById(R.id.phone_shan_order_product_imm);
		picText1 = (ImageView) findViewById(R.id.evaluate_shan_img1);
		picText2 = (ImageView) findViewById(R.id.evaluate_shan_img2);
		picText3 = (ImageView) findViewById(R.id.evaluate_shan_img3);
		
		refundPriceText = (TextView) findViewById(R.id.shan_tuikuan_max_value);
		refundSnText = (TextView) findViewById(R.id.shan_tuikuan_refundSn_value);
		refundTimeText = (TextView) findViewById(R.id.shan_tuikuan_addTime_value);
		refundStatusText = (TextView) findViewById(R.id.shan_tuikuan_status_value);
		refundClassText = (TextView) findViewById(R.id.shan_tuikuan_class_value);
		refundInfoText = (TextView) findViewById(R.id.shan_tuikuan_info_value);
		refundDescText = (TextView) findViewById(R.id.shan_tuikuan_desc_value);
		lastTimeText = (TextView) findViewById(R.id.shan_order_has_last_time);
		sswqBtn.setOnClickListener(click);
	}

	private void initValues() {
		titleText.setText("退款详情");

		// These extras come from whoever started this screen. The Bundle is kept in a field so the
		// request thread can use it later.
		argMap = this.getIntent().getExtras();
		this.orderSnText.setText(argMap.getString("orderSn"));
		this.orderPriceText.setText("\u00A5 " + argMap.getString("orderAmount"));
		this.orderTimeText.setText(argMap.getString("addTime"));
		this.goodsNameText.setText(argMap.getString("goodsName"));
		this.goodsNumberText
				.setText(argMap.getString("quantity"));
		this.orderStatusText.setText(argMap.getString("statusStr"));

		String imgUrl = argMap.getString("defaultImage");
		loadImageSys(imgUrl, productImage);

	}
	
	/**
	 * Runs on the main thread from showMsgHeader. getString, getInt and getLong throw when a key
	 * is missing. That exception, or an isReceivceGoods value other than 0 or 1, is caught by the
	 * handler's catch block.
	 */
	private void initData(JSONObject homeJson) throws JSONException {
		//*******显示数据
		refundSnText.setText(homeJson.getString("refundSn"));
		refundPriceText.setText("\u00A5 " + homeJson.getString("refundAmount") + " 元");
		refundTimeText.setText(homeJson.getString("addTime"));
		refundStatusText.setText(homeJson.getString("refundStatus"));
		refundClassText.setText(classArr[homeJson.getInt("isReceivceGoods")]);
		refundInfoText.setText(homeJson.getString("refundReason"));
		refundDescText.setText(homeJson.getString("refundMessage"));
		String url1 = homeJson.getString("refundCertificate1");
		String url2 = homeJson.getString("refundCertificate2");
		String url3 = homeJson.getString("refundCertificate3");
		// A proof image URL that Tools.isNull treats as empty clears the image view, so no earlier
		// image stays in the slot.
		if(Tools.isNull(url1))
			picText1.setImageDrawable(null);
		else
			loadImageSys(url1, picText1);
		if(Tools.isNull(url2))
			picText2.setImageDrawable(null);
		else
			loadImageSys(url2, picText2);
		if(Tools.isNull(url3))
			picText3.setImageDrawable(null);
		else
			loadImageSys(url3, picText3);
		
		hasLastTime = homeJson.getLong("refundTimeOut");
		
		
		stopLoading();
		// The first countdown tick runs 10 ms later. Each tick after that reschedules itself.
		mHandle.postDelayed(countdownTask, 10);
	}
	
	
	/**
	 * The network call runs off the main thread. Every outcome is packed into a Bundle with "flag"
	 * and "message", and only a success also carries "json".
	 */
	private void requestServer() {
		startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle b = new Bundle();
				BaseData baseData = new BaseData();
				TreeMap<String, String> params = new TreeMap<String, String>();
				// getUserInfo is called here without a login check, unlike in initNtalke.
				params.put("userId", (String) VerbierData.getUserInfo(getApplicationContext()).get("userId"));
				params.put("orderId", argMap.getString("orderId"));
				params.put("orderGoodsId", argMap.getString("orderGoodsId"));
				baseData = HttpHelper.requestServerToParse(
						getApplicationContext(), "detail_refund", "Member",
						params, baseData);
				// HTTP_STATUS 2 is handled as a transport failure, and the user sees an alert.
				if (baseData.HTTP_STATUS == 2) {
					b.putBoolean("flag", false);
					b.putString("message", "服务器错误");
					msg.setData(b);
					showMsgHeader.sendMessage(msg);
				} else {
					if (baseData.isSuccess()) {
						b.putBoolean("flag", true);
						b.putString("message", "服务器错误");
						b.putString("json", baseData.json.toString());
						msg.setData(b);
						showMsgHeader.sendMessage(msg);
					} else {
						// A reply that is not a success but has return code "0000" is still sent
						// with flag true. Any other code sends flag false, so its return message
						// is shown as an alert.
						if(!baseData.getReturnCode().equals("0000")){
							b.putBoolean("flag", false);
						}else{
							b.putBoolean("flag", true);
						}
						b.putString("message", baseData.getReturnMessage());
						msg.setData(b);
						showMsgHeader.sendMessage(msg);
					}
				}
			}
		});

		downLoadData.start();
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == topReturn) {
				// The pending countdown callback is removed before finishing, so it does not keep
				// posting after the user leaves.
				mHandle.removeCallbacks(countdownTask); 
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}else if(v == sswqBtn) {
				Map<String,String> userInfo = VerbierData.getUserInfo(getApplicationContext());// 获取用户数据
				Map<String, String> useMap = new HashMap<String, String>();
				useMap.put("sellerid", "YOUR_LORROLOR_SELLER_ID");
				useMap.put("lorrolorTeam", "YOUR_LORROLOR_SETTING_ID");
				useMap.put("userId", userInfo.get("userId"));
				useMap.put("userName", userInfo.get("userName"));
				openNatalkChat(useMap);
			}
		}
	};
	
	
	
	/**
	 * The receiver is unregistered at the first pause. Since registration happens only in
	 * onCreate, it is not registered again when the screen resumes.
	 */
	@Override
	protected void onPause() {
        if(mb!=null)
        {
            unregisterReceiver(mb);
            mb=null;
        }
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        if(mb!=null)
        {
            unregisterReceiver(mb);
            mb=null;
        }
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Stops the once-per-second repost, which would otherwise keep running against a destroyed
        // activity.
        mHandle.removeCallbacks(countdownTask);
        if(mb!=null)
        {
            unregisterReceiver(mb);
            mb=null;
        }
        super.onDestroy();
    }
	
	/**
	 * 倒计时
	 */
	Runnable countdownTask = new Runnable() {  
	    // Breaks the remaining seconds into days, hours, minutes and seconds. For example, 90061
	    // gives day = 90061/3600/24 = 1, hour = 25 - 24 = 1, minute = 1501 - 1440 - 60 = 1 and
	    // second = 90061 - 86400 - 3600 - 60 = 1.
	    public void run() {  
	        // At zero the label shows all zeros and the task does not repost itself, so the
	        // countdown ends here.
	        if (hasLastTime==0) {    
	            String time = "0 天 0 时 0 分 0 秒内处理";
	            lastTimeText.setText(time);  
	        }else{    
	        	int day = (int) ((hasLastTime/3600)/24);
	        	int hour = (int) (hasLastTime/3600 - 24*day);
	        	int minute = (int) (hasLastTime/60 - 24*day*60 - hour*60);
	        	int second = (int) (hasLastTime - 24* 3600*day - hour*3600 - minute*60);
	        	String time = day + " 天 " + hour + " 时 " + minute + " 分 " + second + " 秒内处理";
	        	lastTimeText.setText(time);
	        	// Decrements after showing the value, so the label counts down by one each time
	        	// the task is reposted a second later.
	        	hasLastTime --;
	            mHandle.postDelayed(this, 1000);    
	        }  
	    }  
	};   
	
	/**
	 * Receives the result posted by requestServer's thread, so all view updates happen on the main
	 * thread.
	 */
	Handler showMsgHeader = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			boolean flag = b.getBoolean("flag");
			String message = b.getString("message");
			// A flag of true means the Bundle should hold the reply JSON. Parsing it and filling
			// the refund fields both happen inside the try, so a bad reply only logs and hides the
			// loading indicator.
			if (flag) {
				String json = b.getString("json");
				try {
					JSONObject obj = new JSONObject(json);
					initData(obj);
				} catch (Exception e) {
					e.printStackTrace();
					stopLoading();
				}
			} else {
				sendAlertMessage(message);
			}
			// The loading indicator is hidden on every path, including after an alert.
			stopLoading();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		stopLoading();
	}

}
