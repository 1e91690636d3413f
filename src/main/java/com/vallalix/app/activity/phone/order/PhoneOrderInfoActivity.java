/*
 * Shows one order's details and actions. initValues first fills the views from an order map handed
 * over through PhoneMainActivity.getArgsMap. requestServer then fetches order_detail on a
 * background thread, and showMsgHeader hands the reply to initJson. initJson turns the reply into
 * a new orderInfo through getGoodsList, sets the status text, rebuilds the product rows in
 * initData and sets the action buttons in initStatus. orderStatus is state that getOrderStatus
 * writes and initData and initStatus read, so getOrderStatus has to run before them. Button tags
 * carry action codes that the click listener dispatches on, and a broadcast receiver registered
 * for chat messages is unregistered in onPause, onStop or onDestroy.
 */
package com.vallalix.app.activity.phone.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrolor.cache.MyMethod;
import com.lorrolor.menu.Chat;
import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneOrderInfoActivity extends BaseActivity{
	
	private LayoutInflater inflater;
	private LinearLayout productListLayout;
	private Button orderBtn;
	private Button expressBtn;
	private ImageView connectBtn;
	private LinearLayout fapiaoLayout;
	
	private TextView titleText;
	private TextView storeTitleText;
	private TextView orderSnText;
	private TextView statusText;
	private TextView payTimeText;
	private TextView createTimeText;
	 
	private TextView orderAmoutText;
	private TextView productPriceText;
	private TextView skipFeeText;
	private TextView couponText;
	private TextView consigneeText;
	private TextView mobileText;
	private TextView regionText;
	private TextView addressText;
	
	private TextView paymentText;
	private TextView skipNameText;
	private TextView skipNoText;
	private TextView invoiceText;
	private TextView invoiceHeadText;
	private TextView invoiceContentText;
	private LinearLayout payTypeLayout;
	private LinearLayout skipLayout;
	private RelativeLayout payTimeLayout;
	
	/**
	 * Starts as the map from getArgsMap and is replaced by each order_detail reply in initJson.
	 * Its values are Strings, except "orderGoods", which holds a List of per-product maps.
	 */
	private Map<String,Object> orderInfo;
	/**
	 * Set once a notice_ship request succeeds; after that requestServer with requestIndex 1 only
	 * shows the toast and sends nothing.
	 */
	private boolean isNotifyMechantSendGoods = false;
	/**
	 * Holds the single-digit status written by getOrderStatus; initData and initStatus branch on
	 * it.
	 */
	private int orderStatus = 0;
	/**
	 * The product count from the last initData run; the re-buy handler compares its success count
	 * against it.
	 */
	private int orderProdcutSize = 0;
	/**
	 * Counts successful cart additions since the last re-buy tap, which resets it to 0.
	 */
	private int reBuySendNumber = 0;
	
	/**
	 * Chooses the request that requestServer sends: 1 for the ship notice, anything else for the
	 * order details.
	 */
	private int requestIndex = 0;
	
	private String ntalkId;
	public MyBroadcastReciver mb;
	/**
	 * Static, so one value is shared by every instance; while it is true, each onResume fetches
	 * the order again.
	 */
	public static boolean ischange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the calls below matters: initValues writes into views that initComponse
		// looks up, and it sets orderInfo, whose orderId the request thread reads.
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_order_info);
		initComponse();
		initValues();
		requestIndex = 0;
		requestServer();
		initNtalke();
	}
	 
	private void initComponse(){
		topReturn = (LinearLayout)findViewById(R.id.top_common_return);
		titleText = (TextView)findViewById(R.id.common_title);
		// topReturn is declared as a package field further down the class.
		topReturn.setOnClickListener(gotoHome);
		
		inflater = LayoutInflater.from(this);
		productListLayout = (LinearLayout)findViewById(R.id.order_info_product_listvew);
		orderBtn = (Button)findViewById(R.id.order_info_right_btn1);
		expressBtn = (Button)findViewById(R.id.order_info_express_btn);
		connectBtn = (ImageView)findViewById(R.id.order_info_merchant_connect);
		fapiaoLayout = (LinearLayout)findViewById(R.id.order_info_fapiao_layout);
		// All three views share one listener, which tells them apart by identity.
		orderBtn.setOnClickListener(click);
		expressBtn.setOnClickListener(click);
		connectBtn.setOnClickListener(click);
		
		payTimeLayout = (RelativeLayout)findViewById(R.id.order_info_paytime);
		payTypeLayout = (LinearLayout)findViewById(R.id.order_info_payType_layout);
		skipLayout = (LinearLayout)findViewById(R.id.order_info_skip_layout);
		
		orderSnText = (TextView)findViewById(R.id.order_info_id_value);
		statusText = (TextView)findViewById(R.id.order_info_status_value);
		payTimeText = (TextView)findViewById(R.id.order_info_paytime_value);
		createTimeText = (TextView)findViewById(R.id.order_info_createtime_value);
		storeTitleText = (TextView)findViewById(R.id.order_info_merchant_name);
		
		orderAmoutText = (TextView)findViewById(R.id.order_info_total_price_value);
		productPriceText = (TextView)findViewById(R.id.order_info_total_product_value);
		skipFeeText = (TextView)findViewById(R.id.order_info_yunfee_value);
		couponText = (TextView)findViewById(R.id.order_info_coupon_fee_value);
		consigneeText = (TextView)findViewById(R.id.order_info_address_username);
		mobileText = (TextView)findViewById(R.id.order_info_address_phone);
		regionText = (TextView)findViewById(R.id.order_info_address_area);
		addressText = (TextView)findViewById(R.id.order_info_address_content);
		 
		
		paymentText = (TextView)findViewById(R.id.order_info_paytype_value);
		skipNameText = (TextView)findViewById(R.id.order_info_express_name_value);
		skipNoText = (TextView)findViewById(R.id.order_info_express_no_value);
		invoiceText = (TextView)findViewById(R.id.order_info_invoice_value);
		invoiceHeadText = (TextView)findViewById(R.id.order_info_invoice_name_value);
		invoiceContentText = (TextView)findViewById(R.id.order_info_invoice_content_value);
		
	}
	/**
	 * Registers the receiver for the chat action, then passes the current user id to
	 * MyMethod.mRMsg.
	 */
	private void initNtalke()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorrolor.broadcast");
		mb = new MyBroadcastReciver();
        registerReceiver(mb, intentFilter);
        // Stays empty when nobody is logged in, so mRMsg still receives a non-null id.
        String userId = "";
        if(VerbierData.isLogin(this))
        	userId = (String) VerbierData.getUserInfo(this).get("userId");
        MyMethod.mRMsg(this, userId);
	}
		/**
	* 跳转至对话界面
	* 
	* 参数：Map中必须包含有：userName、userId、lorrolorTeam
	*/
	public void openNatalkChat(Map<String, String> argMap) 
	{
		// Depends on initValues having set ntalkId and orderInfo. A missing storeName or orderId
		// throws NullPointerException at toString.
		Intent it = new Intent(this, Chat.class);
		 
	    it.putExtra("username",argMap.get("userName"));
	    // The seller id is the order's lorrolorId with an "ss_" prefix, so "123" becomes "ss_123".
	    it.putExtra("sellerid", "ss_"+ntalkId);
	    it.putExtra("userid",argMap.get("userId"));
	    it.putExtra("settingid", argMap.get("lorrolorTeam"));
	    it.putExtra("group",orderInfo.get("storeName").toString()); 
	    it.putExtra("itemparam", ""); 
	    it.putExtra("useridup","0"); 
	    it.putExtra("orderid", orderInfo.get("orderId").toString());
	    startActivity(it);
	}
	/**
	 * Every key read here with get().toString() must be present in the handed-over map, or a
	 * NullPointerException follows; "phone" is the only optional one.
	 */
	private void initValues(){
	  titleText.setText("订单详情");
	  orderInfo = (Map<String,Object>) PhoneMainActivity.getArgsMap("orderInfo");
	  ntalkId = orderInfo.get("lorrolorId").toString();
	  orderSnText.setText(orderInfo.get("orderSn").toString());
	  payTimeText.setText(orderInfo.get("payTime").toString());
	  createTimeText.setText(orderInfo.get("addTime").toString());
	  storeTitleText.setText(orderInfo.get("storeName").toString());

	  orderAmoutText.setText("¥ "+orderInfo.get("orderAmount").toString());
	  productPriceText.setText("¥ "+orderInfo.get("goodsAmount").toString());
	  skipFeeText.setText("¥ "+orderInfo.get("shippingFee").toString());
	  couponText.setText("¥ -"+orderInfo.get("couponPrice").toString());
	  consigneeText.setText(orderInfo.get("consignee").toString());
	  String moble = orderInfo.get("mobile").toString();
	  String phone = "";
	  if(orderInfo.containsKey("phone"))
		  phone = orderInfo.get("phone").toString();
	  // How the contact line is built, assuming Tools.isNull accepts an empty string: mobile "138"
	  // with phone "010" gives "138  010", an empty mobile gives "010", and no phone key gives
	  // "138" followed by two spaces.
	  if(Tools.isNull(moble)){
		  moble = phone;
	  }else{
			moble = moble+"  "+phone;
	  }
	  mobileText.setText(moble);
	  regionText.setText(orderInfo.get("regionName").toString());
	  addressText.setText(orderInfo.get("address").toString());
	  paymentText.setText(orderInfo.get("paymentName").toString());
	  skipNameText.setText(orderInfo.get("shippingName").toString());
	  skipNoText.setText(orderInfo.get("invoiceNo").toString());
	  // Codes "1", "2" and "3" map to the three invoice-type labels. Any other value hides the
	  // invoice block, but the head and content fields below are still filled.
	  String invoice = orderInfo.get("invoice").toString();
	  if(invoice.equals("1")){
		  invoiceText.setText("企业"); 
	  }else if(invoice.equals("2")){
		  invoiceText.setText("机构"); 
	  }else if(invoice.equals("3")){
		  invoiceText.setText("个人"); 
	  }else{
		  fapiaoLayout.setVisibility(View.GONE);
	  }
	  invoiceHeadText.setText(orderInfo.get("invoiceHead").toString());
	  invoiceContentText.setText(orderInfo.get("invoiceHead").toString());
	}
	
	/**
	 * Reads orderStatus, so getOrderStatus must have run first. The tags written here are the
	 * codes that click dispatches on: "1" pay, "5" notify the seller to ship, "6" confirm receipt,
	 * "3" evaluate, "4" buy again, and "2" on expressBtn for tracking.
	 */
	private void initStatus()
	{
		switch(orderStatus){
		case 1: 
		   orderBtn.setVisibility(View.VISIBLE);
		   orderBtn.setText("立即付款");
		   orderBtn.setTag("1");
		   // Before payment there is no pay time or pay type to show.
		   payTimeLayout.setVisibility(View.GONE);
		   payTypeLayout.setVisibility(View.GONE);
			break;
		case 2: 
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setText("提醒发货");
			orderBtn.setTag("5");
			payTimeLayout.setVisibility(View.VISIBLE);
			// While waiting for shipment there are no shipping details yet.
			skipLayout.setVisibility(View.GONE);
			break;
		case 3: 
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setText("确认收货");
			orderBtn.setTag("6");
			expressBtn.setVisibility(View.VISIBLE);
			expressBtn.setTag("2");
			break;
		case 4: 
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setText("立即评价");
			orderBtn.setTag("3");
			expressBtn.setVisibility(View.VISIBLE);
			expressBtn.setTag("2");
			break;
		// Same buttons as case 4.
		case 5: 
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setText("立即评价");
			orderBtn.setTag("3");
			expressBtn.setVisibility(View.VISIBLE);
			expressBtn.setTag("2");
			break;
		case 0: 
		case 6: 
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setText("重新购买");
			orderBtn.setTag("4");
			payTypeLayout.setVisibility(View.GONE);
			break;
		// Anything above 6 lands here. evaluationStatus must then hold an integer string, and 1
		// shows re-buy in place of evaluate.
		default:
			String evalStatu = orderInfo.get("evaluationStatus").toString();
			if(Integer.parseInt(evalStatu) == 1){
				orderBtn.setText("重新购买");
				orderBtn.setTag("4");
			}else{
				orderBtn.setText("立即评价");
				orderBtn.setTag("3");
			}
			orderBtn.setVisibility(View.VISIBLE);
			expressBtn.setVisibility(View.VISIBLE);
			expressBtn.setTag("2");
			break;
		}
	}
	/**
	 * Besides returning the label, this writes the orderStatus field, and sqClick and readClick
	 * call it again. Values above 9 keep only their tens digit: "41" becomes 4, and "100" becomes
	 * 10, which falls to the default label. A non-numeric string throws NumberFormatException.
	 */
	private String getOrderStatus(String orderStatuStr){
		String status = "";
		orderStatus = Integer.parseInt(orderStatuStr);
		if(orderStatus>9){
			orderStatus =  orderStatus/10;
		}
		switch(orderStatus){
		case 0:status="已取消";break;
		case 1:status="待付款";break;
		case 2:status="待发货";break;
		case 3:status="待收货";break;
		case 4:status="待评价";break;
		case 5:status="退款中";break;
		case 6:status="已取消";break;
		default:status="交易成功";break;
		}
		return status;
	}
	/**
	 * Clears the product rows first so that a second reply replaces them instead of adding
	 * duplicates. Each row's button is tagged with its goods map for the refund listeners, and the
	 * image is tagged with goodsId for productClick.
	 */
	private void initData(){
		List<Map<String,String>> list = (List<Map<String,String>>)orderInfo.get("orderGoods");
		orderProdcutSize = list.size();
		
		productListLayout.removeAllViews();
		for(int i=0;i<list.size();i++){
			Map<String,String> map = list.get(i);
			View convertView = inflater.inflate(R.layout.phone_shan_order_info_product_item, null);
			TextView titleText = (TextView)convertView.findViewById(R.id.phone_shan_order_product_title);
			TextView priceText = (TextView)convertView.findViewById(R.id.phone_shan_order_phone_price_value);
			TextView numberText = (TextView)convertView.findViewById(R.id.phone_shan_order_product_number_value);
			ImageView showImage = (ImageView)convertView.findViewById(R.id.phone_shan_order_product_imm);
			Button dealBtn = (Button)convertView.findViewById(R.id.phone_shan_order_product_btn);
			
			titleText.setText(map.get("goodsName"));
			priceText.setText("¥ "+map.get("price"));
			numberText.setText(map.get("quantity"));
			//1待付款 0已经关闭  不可退款 ,2待发货已经付款的显示申请退款按钮
			if(orderStatus == 1 || orderStatus == 0){
				dealBtn.setVisibility(View.INVISIBLE);
			}else{
				dealBtn.setTag(map);
				String goodsStatus = map.get("orderGoodsStatus");
				if(goodsStatus.equals("1")){
					 dealBtn.setText("退款中");
					 dealBtn.setOnClickListener(readClick);
				}else if(goodsStatus.equals("2")){
					 dealBtn.setText("卖家同意退款");
					 dealBtn.setOnClickListener(readClick);
				}else if(goodsStatus.equals("3")){
					 dealBtn.setText("卖家拒绝退款");
					 dealBtn.setOnClickListener(readClick);
				}else if(goodsStatus.equals("6")){
					 dealBtn.setText("完成退款");
					 dealBtn.setOnClickListener(readClick);
				}else if(goodsStatus.equals("0")){
					 dealBtn.setText("退款关闭");
					 dealBtn.setOnClickListener(readClick);
				}else if(goodsStatus.equals("99")){
					 dealBtn.setText("申请退款");
					 dealBtn.setOnClickListener(sqClick);
				 }
			}
			showImage.setTag(map.get("goodsId"));
			showImage.setOnClickListener(productClick);
			loadImageSys(map.get("defaultImage"), showImage);
			
			productListLayout.addView(convertView);
		}
		// The loading indicator is stopped only after the rows are built.
		stopLoading();
	}
	private void initJson(JSONObject json) throws JSONException {
		// Wraps the single order object in a one-element array so that getGoodsList can convert
		// it. If that conversion skips the element, get(0) throws IndexOutOfBoundsException.
		JSONObject order = json.getJSONObject("orderInfo");
		JSONArray arr = new JSONArray();
		arr.put(order);
		List<Map<String,Object>> list = getGoodsList(arr);
		orderInfo = list.get(0);
		
		// The status is parsed before initData and initStatus because both read the orderStatus it
		// sets.
		statusText.setText(getOrderStatus(orderInfo.get("status").toString()));
		initData();
		initStatus();
	}
	/**
	 * Converts each JSON object into a map. The "order_goods" array is converted recursively and
	 * stored under the renamed key "orderGoods"; every other value must be a JSON string for the
	 * cast. An element that throws JSONException is logged and left out, so the result can be
	 * shorter than the input.
	 */
	private List<Map<String,Object>> getGoodsList(JSONArray orderArray){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>(); 
		for(int i=0;i< orderArray.length();i++){
			try {
				JSONObject order = orderArray.getJSONObject(i);
				Map<String,Object> orderMap = new HashMap<String, Object>();
				Iterator<String> it = order.keys();
				while (it.hasNext()) {
					String key = String.valueOf(it.next());
					if(key.equals("order_goods")){
						JSONArray goodsArr = order.getJSONArray(key);
						List<Map<String,Object>> goodslist = getGoodsList(goodsArr);
						orderMap.put("orderGoods", goodslist);
					}else{
						String value = (String)order.get(key);
						orderMap.put(key, value);
					}
				}
				list.add(orderMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	private void requestServer()
	{
		// The seller has already been reminded, so only the toast is shown and no network call is
		// made.
		if(isNotifyMechantSendGoods && requestIndex == 1){
			Toast.makeText(getApplicationContext(), "已经提醒卖家发货",Toast.LENGTH_LONG).show();
		}else{
			// Copied into a final local so that a later change to requestIndex cannot alter a
			// request that is already running.
			final int index = requestIndex;
			Thread downLoadData = new Thread(new Runnable(){
				public void run() {
					Message msg = new Message();
					msg.arg1 = index;
					Bundle bundle = new Bundle();
					TreeMap<String,String> map = new TreeMap<String,String>();
					// Fetched even for order_detail, where only orderId is sent.
					Map<String,String> user = VerbierData.getUserInfo(getApplicationContext());
					BaseData baseData = new BaseData();
					// requestIndex picks the endpoint: 1 sends notice_ship with "userId", anything
					// else sends order_detail with "orderId". Its value is captured when the
					// request starts and carried in the message's arg1.
					if(index == 1){
						map.put("userId", user.get("userId"));
						map.put("orderId",orderInfo.get("orderId").toString());
						baseData = HttpHelper.requestServerToParse(PhoneOrderInfoActivity.this.getApplicationContext(),
								"notice_ship",
								"Member", 
								map,
								baseData);
					}else{
						map.put("orderId",orderInfo.get("orderId").toString());
						baseData = HttpHelper.requestServerToParse(PhoneOrderInfoActivity.this.getApplicationContext(),
								"order_detail",
								"Member", 
								map,
								baseData);
					}
					// An HTTP_STATUS of 2 is reported as a server error, and the thread stops
					// here.
					if(baseData.HTTP_STATUS ==2){
						bundle.putBoolean("flag", false);
						bundle.putString("message", "服务器错误");
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
						return;
					}else {
						if (baseData.isSuccess()) {
							bundle.putBoolean("flag", true);
							bundle.putString("message","服务器错误");
							bundle.putString("json", baseData.json.toString());
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
						} else {
							// A reply that isSuccess rejects but whose return code is "0000" is
							// still flagged true; any other code is flagged false, and its message
							// is shown by the handler.
							if(!baseData.getReturnCode().equals("0000")) 
								bundle.putBoolean("flag", false);
								else 
									bundle.putBoolean("flag", true);
							bundle.putString("message",baseData.getReturnMessage());
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
						}
						}
				}				
		
			});
			downLoadData.start();
		}
	}
	
	/**
	 * Adds one unit of a single product to the cart on its own thread. The reply goes to
	 * showMsgBuyHeader, which does not read arg1.
	 */
	private void requestBuyServer(final String goodsId){
		Thread downLoadData = new Thread(new Runnable(){
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				BaseData baseData = new BaseData();
					TreeMap<String,String> map = new TreeMap<String,String>();
					Map<String,String> user = VerbierData.getUserInfo(getApplicationContext());
					map.put("userId", user.get("userId"));
					map.put("goodsId",goodsId);
					map.put("quantity","1");
			
					baseData = HttpHelper.requestServerToParse(PhoneOrderInfoActivity.this.getApplicationContext(),
							"add",
							"Cart", 
							map,
							baseData);

				if(baseData.HTTP_STATUS ==2){
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgBuyHeader.sendMessage(msg);
					return;
				}else {
					if (baseData.isSuccess()) {
						bundle.putBoolean("flag", true);
						bundle.putString("message","服务器错误");
						bundle.putString("json", baseData.json.toString());
						msg.setData(bundle);
						showMsgBuyHeader.sendMessage(msg);
					} else {
						if(!baseData.getReturnCode().equals("0000")) 
							bundle.putBoolean("flag", false);
							else 
								bundle.putBoolean("flag", true);
						bundle.putString("message",baseData.getReturnMessage());
						msg.setData(bundle);
						showMsgBuyHeader.sendMessage(msg);
						}
				}
			}				
	
		});
		downLoadData.start();
	}
	
	/**
	 * Created as a field while the activity is constructed, so it binds to that thread's Looper
	 * and runs handleMessage there, which is why the background threads post to it instead of
	 * touching views.
	 */
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String msgStr = data.getString("message");
			// A false flag goes to sendAlertMessage with the server or error text.
			if (flag) {
				// The requestIndex captured for the request that produced this message decides
				// which way the reply is handled.
				if(msg.arg1 == 1){
					Toast.makeText(getApplicationContext(), "已经提醒卖家发货",Toast.LENGTH_LONG).show();
					isNotifyMechantSendGoods = true;
				}else{
					// The JSON travels as a String because the Bundle carries it across threads.
					String jsonStr = data.getString("json");
					JSONObject json = null;
					try {
						json = new JSONObject(jsonStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						initJson(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				sendAlertMessage(msgStr);
			}
		}
	};
	
	Handler showMsgBuyHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String msgStr = data.getString("message");
			if (flag) {
				// The toast appears only when the success count equals the product count exactly;
				// a single failure means it never appears. Each re-buy tap starts the count at 0.
				reBuySendNumber++;
				if(orderProdcutSize == reBuySendNumber){
					Toast.makeText(getApplicationContext(), "商品已经加入购物车！",Toast.LENGTH_LONG).show();
				}
			} else {
				sendAlertMessage(msgStr);
			}
		}
	};
	/**
	 * Tells the views apart by identity; for orderBtn, the tag set in initStatus picks the action.
	 */
	OnClickListener click = new OnClickListener(){

		public void onClick(View v) {
			if(v == orderBtn){
				String type = (String)v.getTag();
				if(type.equals("6")){
					Intent intent=new Intent();
					intent.setClass(PhoneOrderInfoActivity.this, PhoneOrderConfirmGetGoodsActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left); 
				}else if(type.equals("3")){
					Intent intent=new Intent();
					intent.setClass(PhoneOrderInfoActivity.this, PhoneEvaluateActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);  
				}else if(type.equals("5")){
					// Puts the screen into notify mode before sending; requestIndex stays 1 until
					// onResume sets it back to 0.
					requestIndex = 1 ;
					requestServer();
				}else if(type.equals("1")){
					Intent intent=new Intent();
					intent.setClass(PhoneOrderInfoActivity.this, PhoneOrderPayActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left); 
				}else if(type.equals("4")){
					// Starts one cart request per product, all at once. Replies may arrive in any
					// order, since only their count matters: with 3 products, the toast follows
					// the third success.
					List<Map<String,String>> list = (List<Map<String,String>>)orderInfo.get("orderGoods");
					reBuySendNumber = 0;
					for(int i=0;i<list.size();i++){
						String goodsId = list.get(i).get("goodsId");
						requestBuyServer(goodsId);
					}
				}
			}else if(v == expressBtn){
				Intent intent=new Intent();
				intent.setClass(PhoneOrderInfoActivity.this, PhoneOrderExpressActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left); 
			}else if(v == connectBtn){
				// Builds the userName, userId and lorrolorTeam entries that openNatalkChat reads.
				Map<String,String> user = VerbierData.getUserInfo(getApplicationContext());
				Map<String,String> map = new HashMap<String, String>();
				map.put("lorrolorTeam", "YOUR_LORROLOR_SETTING_ID");
				map.put("userId", user.get("userId")); 
				map.put("userName", user.get("userName"));
				
				openNatalkChat(map);
			}
		} 
	};
	/**
	 * Opens the product page for the goodsId that initData stored in the image's tag.
	 */
	OnClickListener productClick = new OnClickListener(){

		public void onClick(View v) {
			String goodsId = (String)v.getTag();
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("goodsId", goodsId);
			intent.putExtras(bundle);
			intent.setClass(PhoneOrderInfoActivity.this, PhoneProductInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left); 
		}
	};
	/**
	 * Opens the refund-request screen. The bundle holds the order fields first and then every
	 * field of the tapped goods map, so a goods key with the same name, such as "status",
	 * overwrites the order's value.
	 */
	OnClickListener sqClick = new OnClickListener(){

		public void onClick(View v) {
			Map<String,String> goodsMap = (Map<String,String>)v.getTag();
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderInfo.get("orderId").toString());
			bundle.putString("orderSn", orderInfo.get("orderSn").toString());
			bundle.putString("orderAmount", orderInfo.get("orderAmount").toString());
			bundle.putString("addTime", orderInfo.get("addTime").toString());
			bundle.putString("status", orderInfo.get("status").toString());
			// getOrderStatus also rewrites the orderStatus field here as a side effect.
			bundle.putString("statusStr", getOrderStatus(orderInfo.get("status").toString()));
			
			for (String key : goodsMap.keySet()) {
	            String value = goodsMap.get(key);
	            System.out.println(key+":"+value);
	            bundle.putString(key,goodsMap.get(key));
			}
			intent.putExtras(bundle);
			intent.setClass(PhoneOrderInfoActivity.this, PhoneTuiKuanActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left); 
		}
	};
	/**
	 * Builds the same bundle as sqClick but opens the refund-detail screen, for goods that already
	 * have a refund state.
	 */
	OnClickListener readClick = new OnClickListener(){

		public void onClick(View v) {
			Map<String,String> goodsMap = (Map<String,String>)v.getTag();
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderInfo.get("orderId").toString());
			bundle.putString("orderSn", orderInfo.get("orderSn").toString());
			bundle.putString("orderAmount", orderInfo.get("orderAmount").toString());
			bundle.putString("addTime", orderInfo.get("addTime").toString());
			bundle.putString("status", orderInfo.get("status").toString());
			bundle.putString("statusStr", getOrderStatus(orderInfo.get("status").toString()));
			 
			for (String key : goodsMap.keySet()) {
	            String value = goodsMap.get(key);
	            System.out.println(key+":"+value);
	            bundle.putString(key,goodsMap.get(key));
			}
			intent.putExtras(bundle);
			intent.setClass(PhoneOrderInfoActivity.this, PhoneTuiKuanInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left); 
		}
	};
	/** 返回 **/
	LinearLayout topReturn;
	/**
	 * Closes the screen with the reverse slide animation.
	 */
	OnClickListener gotoHome = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left,
					R.anim.anim_to_right);
		}
	};
	/**
	 * Reacts only to the chat action it was registered for.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.lorrolor.broadcast")){
				intent.getStringExtra("total");
			}
		}
    }

    /**
     * The receiver is unregistered here and mb is set to null, so onStop and onDestroy skip it.
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
	protected void onPause() {
		if(mb!=null)
		{	
		    unregisterReceiver(mb);
			mb = null;
		}
		super.onPause();
		
	}

	@Override
	protected void onStop() {
		if(mb!=null)
		{
			unregisterReceiver(mb);
		    mb = null;	
		}
		
		super.onStop();

		
	}
	@Override
	protected void onDestroy() {
		if(mb != null)
			unregisterReceiver(mb);
		super.onDestroy();
	}
	
	/**
	 * A fresh order_detail request with requestIndex 0 runs only while the static ischange flag is
	 * true.
	 */
	@Override
	protected void onResume() {
		stopLoading();
		if(ischange)
		{
			requestIndex = 0;
			requestServer();
		}
		super.onResume();
	}

	/**
	 * Empty, so location results have no effect on this screen.
	 */
	@Override
	protected void locationSuccessful() {
	}

}
