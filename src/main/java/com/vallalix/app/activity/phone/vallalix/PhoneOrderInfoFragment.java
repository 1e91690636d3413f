/*
 * Shows the details of one order, read as a map from PhoneMainActivity.getArgsMap("orderInfo"),
 * and lets the user act on it. onCreateView finds the views, fills the header fields, adds one row
 * per ordered item and then sets up the action buttons for the order's numeric status. String tags
 * on the buttons decide what a tap does: orderBtn's tag picks confirm-receipt, evaluate,
 * remind-to-ship or rebuy, and each item button carries its item map to a refund screen. Network
 * calls run on background threads and post their results to Handlers, which update the reminder
 * flags and the rebuy counter.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.fragment.PhoneShopCatFragment;
import com.vallalix.app.activity.phone.order.PhoneEvaluateActivity;
import com.vallalix.app.activity.phone.order.PhoneTuiKuanActivity;
import com.vallalix.app.activity.phone.order.PhoneTuiKuanInfoActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Expects its host activity to be PhoneMainActivity, because onCreateView casts getActivity() to
 * it and every later call goes through that reference.
 */
public class PhoneOrderInfoFragment extends Fragment{

	private View mView;
	private PhoneMainActivity main;
	
	private LinearLayout topReturn;
	private TextView titleText;
	private LayoutInflater inflater;
	private LinearLayout productListLayout;
	private Button orderBtn,expressBtn;
	private ImageView connectBtn;
	private RelativeLayout payTimeLayout;
	private LinearLayout payTypeLayout,skipLayout;
	
	private TextView orderSnText,statusText,payTimeText,createTimeText,storeTitleText,orderAmoutText;
	private TextView productPriceText,skipFeeText,couponText,consigneeText,mobileText,regionText;
	private TextView addressText,paymentText,skipNameText,skipNoText,invoiceText;
	private TextView invoiceHeadText,invoiceContentText;
	
	
	/**
	 * Raw order map. Scalar values are read with toString(), so a missing key throws
	 * NullPointerException. "orderGoods" holds a list of string maps, one per item.
	 */
	private Map<String,Object> orderInfo;
	
	
	/**
	 * Set only by showMsgHeader after a positive reply; from then on requestServer only shows a
	 * toast.
	 */
	private boolean isNotifyMechantSendGoods = false;
	/**
	 * True from the moment requestServer starts a thread until showMsgHeader handles its reply.
	 * Both are used on the main thread.
	 */
	private boolean isNotifySending = false;
	/**
	 * Numeric order status written by getOrderStatus. Values 1 to 6 have their own cases, and any
	 * other value, including the initial 0, is treated as a finished trade.
	 */
	private int orderStatus = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = (PhoneMainActivity) getActivity();
		mView = inflater.inflate(R.layout.phone_shan_order_info, null);
		
		
		// The order is required: initComponse finds the views that initValues writes into.
		// initValues loads orderInfo and sets orderStatus, and both initData and initStatus read
		// those.
		initComponse();
		initValues();
		initData();
		initStatus();
		
		return mView;
	}
	
	@SuppressLint("NewApi")
	private void initComponse(){
		topReturn = (LinearLayout)mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		
		titleText = (TextView)mView.findViewById(R.id.common_title);
		// Inflater bound to the activity, used by initData to build each product row.
		inflater = LayoutInflater.from(main);
		productListLayout = (LinearLayout)mView.findViewById(R.id.order_info_product_listvew);
		
		orderBtn = (Button)mView.findViewById(R.id.order_info_right_btn1);
		expressBtn = (Button)mView.findViewById(R.id.order_info_express_btn);
		connectBtn = (ImageView)mView.findViewById(R.id.order_info_merchant_connect);
		orderBtn.setOnClickListener(click);
		expressBtn.setOnClickListener(click);
		connectBtn.setOnClickListener(click);
		
		payTimeLayout = (RelativeLayout)mView.findViewById(R.id.order_info_paytime);
		payTypeLayout = (LinearLayout)mView.findViewById(R.id.order_info_payType_layout);
		skipLayout = (LinearLayout)mView.findViewById(R.id.order_info_skip_layout);
		
		orderSnText = (TextView)mView.findViewById(R.id.order_info_id_value);
		statusText = (TextView)mView.findViewById(R.id.order_info_status_value);
		payTimeText = (TextView)mView.findViewById(R.id.order_info_paytime_value);
		createTimeText = (TextView)mView.findViewById(R.id.order_info_createtime_value);
		storeTitleText = (TextView)mView.findViewById(R.id.order_info_merchant_name);
		orderAmoutText = (TextView)mView.findViewById(R.id.order_info_total_price_value);
		
		productPriceText = (TextView)mView.findViewById(R.id.order_info_total_product_value);
		skipFeeText = (TextView)mView.findViewById(R.id.order_info_yunfee_value);
		couponText = (TextView)mView.findViewById(R.id.order_info_coupon_fee_value);
		consigneeText = (TextView)mView.findViewById(R.id.order_info_address_username);
		mobileText = (TextView)mView.findViewById(R.id.order_info_address_phone);
		regionText = (TextView)mView.findViewById(R.id.order_info_address_area);
		
		addressText = (TextView)mView.findViewById(R.id.order_info_address_content);
		paymentText = (TextView)mView.findViewById(R.id.order_info_paytype_value);
		skipNameText = (TextView)mView.findViewById(R.id.order_info_express_name_value);
		skipNoText = (TextView)mView.findViewById(R.id.order_info_express_no_value);
		
		invoiceText = (TextView)mView.findViewById(R.id.order_info_invoice_value);
		invoiceHeadText = (TextView)mView.findViewById(R.id.order_info_invoice_name_value);
		invoiceContentText = (TextView)mView.findViewById(R.id.order_info_invoice_content_value);
	}
	
	
	@SuppressWarnings("unchecked")
	private void initValues(){
		titleText.setText("订单详情");
		// Unchecked cast of the shared argument map. A null result makes the next line throw.
		orderInfo = (Map<String,Object>)PhoneMainActivity.getArgsMap("orderInfo");
		orderSnText.setText(orderInfo.get("orderSn").toString());
		// Besides returning the label, getOrderStatus stores the parsed number in orderStatus,
		// which later steps depend on.
		String status = getOrderStatus(orderInfo.get("status").toString());
		statusText.setText(status);
		payTimeText.setText(orderInfo.get("payTime").toString());
		createTimeText.setText(orderInfo.get("addTime").toString());
		storeTitleText.setText(orderInfo.get("storeName").toString());
		orderAmoutText.setText("¥ " + orderInfo.get("orderAmount").toString());
		
		productPriceText.setText("¥ " + orderInfo.get("goodsAmount").toString());
		skipFeeText.setText("¥ " + orderInfo.get("shippingFee").toString());
		couponText.setText("¥ -" + orderInfo.get("couponPrice").toString());
		consigneeText.setText(orderInfo.get("consignee").toString());
		mobileText.setText(orderInfo.get("mobile").toString());
		regionText.setText(orderInfo.get("regionName").toString());
		
		addressText.setText(orderInfo.get("address").toString());
		paymentText.setText(orderInfo.get("paymentName").toString());
		skipNameText.setText(orderInfo.get("shippingName").toString());
		skipNoText.setText(orderInfo.get("invoiceNo").toString());
		
		// Invoice codes "1", "2" and "3" each pick a label; any other code leaves the text from
		// the layout unchanged.
		String invoice = orderInfo.get("invoice").toString();
		if(invoice.equals("1")){
			invoiceText.setText("企业");
		}else if(invoice.equals("2")){
			invoiceText.setText("机构");
		}else if(invoice.equals("3")){
			invoiceText.setText("个人");
		}
		invoiceHeadText.setText(orderInfo.get("invoiceHead").toString());
		invoiceContentText.setText(orderInfo.get("invoiceHead").toString());
	}
	
	/**
	 * Maps orderStatus to the visible buttons and tags. orderBtn gets "1", "5", "6", "3" or "4",
	 * and expressBtn gets "2". The click listener acts on orderBtn tags "6", "3", "5" and "4", and
	 * on expressBtn by identity. Cases 4 and 5 set up the same buttons.
	 */
	private void initStatus(){
        switch (orderStatus) {
		case 1:
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setText("立退付款");
			orderBtn.setTag("1");
			payTimeLayout.setVisibility(View.GONE);
			payTypeLayout.setVisibility(View.GONE);
			break;
		case 2:
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setText("提醒发货");
			orderBtn.setTag("5");
			payTimeLayout.setVisibility(View.VISIBLE);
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
		case 5:
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setText("立即评价");
			orderBtn.setTag("3");
			expressBtn.setVisibility(View.VISIBLE);
			expressBtn.setTag("2");
			break;
		case 6:
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setText("重新购买");
			orderBtn.setTag("4");
			payTypeLayout.setVisibility(View.GONE);
			break;
		default:
			// Reached for status 0 and anything above 6. For example, evaluationStatus "1" gives
			// the rebuy tag "4", and "0" gives the evaluate tag "3". A non-numeric value throws
			// NumberFormatException.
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
	 * Parses the status string with Integer.parseInt, so non-numeric input throws. As a side
	 * effect the number is stored in orderStatus. Example: "3" sets orderStatus to 3 and returns
	 * the shipped label, while "0" or "9" both return the trade-success label. sqClick and
	 * readClick call it again with the same map value.
	 */
	private String getOrderStatus(String orderStatuStr){
		String status = "";
		orderStatus = Integer.parseInt(orderStatuStr);
        switch (orderStatus) {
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
		
		default:
			status = "交易成功";
			break;
		}
		
		return status;
	}
	
	
	@SuppressWarnings("unchecked")
	private void initData(){
		List<Map<String, String>> list = (List<Map<String, String>>)orderInfo.get("orderGoods");
		// Kept so showMsgBuyHeader can tell when every item of a rebuy has been added.
		orderProdcutSize = list.size();
		
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			// Inflated with a null parent; the row is attached later by addView at the end of the
			// loop.
			View convertView = inflater.inflate(R.layout.phone_shan_order_info_product_item, null);
			TextView titleText = (TextView)convertView.findViewById(R.id.phone_shan_order_product_title);
			TextView priceText = (TextView)convertView.findViewById(R.id.phone_shan_order_phone_price_value);
			TextView numberText = (TextView)convertView.findViewById(R.id.phone_shan_order_product_number_value);
			ImageView showImage = (ImageView)convertView.findViewById(R.id.phone_shan_order_product_imm);
			Button dealBtn = (Button)convertView.findViewById(R.id.phone_shan_order_product_btn);
			
			titleText.setText(map.get("goodsName"));
			priceText.setText("¥ " + map.get("price"));
			numberText.setText(map.get("quantity"));
			
			// With status 1 or 0 the item button is INVISIBLE, so it keeps its space in the row
			// but can't be tapped.
			if(orderStatus == 1 || orderStatus == 0){
				dealBtn.setVisibility(View.INVISIBLE);
			}else{
				// The whole item map rides on the button so that readClick and sqClick can copy
				// every field into the next screen's extras.
				dealBtn.setTag(map);
				String goodsStatus = map.get("orderGoodsStatus");
				// Codes "1", "2", "3", "6" and "0" open the refund-detail screen through
				// readClick, and "99" opens the refund request through sqClick. Any other code
				// leaves the button with its layout text and no listener. A missing
				// orderGoodsStatus key throws NullPointerException.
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
			
			main.loadImageSys(map.get("defaultImage"), showImage);
			
			productListLayout.addView(convertView);
		}
		
		
		// Runs once, after all rows are built, and ends the loading state of the host activity.
		main.stopLoading();
	}
	
	/**
	 * Counts successful cart-add replies in the current rebuy run. It is reset before each run and
	 * compared with orderProdcutSize.
	 */
	private int reBuySendNumber = 0;
	private int orderProdcutSize = 0;
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == topReturn){
				// Going back hands a fresh order-list fragment to the host's main fragment instead
				// of popping a back stack.
				main.phoneMainFragment.hideVallaLixFragment(new PhoneOrderListFragment());
			}else if(v == orderBtn){
				// The tag set by initStatus chooses the action. For example, status 3 gives "6",
				// which opens the confirm-receipt fragment.
				String ss = (String)v.getTag();
				if(ss.equals("6")){
					main.phoneMainFragment.showVallaLixFragment(new PhoneOrderConfirmGetFragment());
				}else if(ss.equals("3")){
					Intent intent = new Intent();
					intent.setClass(main, PhoneEvaluateActivity.class);
					main.startActivity(intent);
					main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
				}else if(ss.equals("5")){
					requestServer();
				}else if(ss.equals("4")){
					//重新购买
					@SuppressWarnings("unchecked")
					List<Map<String, String>> list = (List<Map<String, String>>)orderInfo.get("orderGoods");
					// Reset before starting, then one thread per goodsId. Replies can arrive in
					// any order, and only the count matters. For example, 3 items with 3 successes
					// show the dialog; one failure shows an alert and the count stops at 2.
					reBuySendNumber = 0;
					for (int i = 0; i < list.size(); i++) {
						String goodsId = list.get(i).get("goodsId");
						requestBuyServer(goodsId);
					}
				}
			}else if(v == expressBtn){
				main.phoneMainFragment.showVallaLixFragment(new PhoneOrderExpressFragment());
			}
		}
	};
	
	
	/**
	 * Builds extras from the order fields first, then copies every entry of the tapped item map.
	 * An item key with the same name as an order key, such as "status", replaces the order value
	 * because it is written later.
	 */
	View.OnClickListener sqClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			Map<String,String> goodsMap = (Map<String, String>)v.getTag();
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("orderId",orderInfo.get("orderId").toString());
			bundle.putString("orderSn",orderInfo.get("orderSn").toString());
			bundle.putString("orderAmount",orderInfo.get("orderAmount").toString());
			bundle.putString("addTime",orderInfo.get("addTime").toString());
			bundle.putString("status",orderInfo.get("status").toString());
			bundle.putString("statusStr",getOrderStatus(orderInfo.get("status").toString()));
			
			
			for(String key: goodsMap.keySet()){
				String value = goodsMap.get(key);
				// Prints each copied pair to standard output before adding it to the bundle.
				System.out.println(key + ":" + value);
				bundle.putString(key,goodsMap.get(key));
			}
			intent.putExtras(bundle);
			intent.setClass(main, PhoneTuiKuanActivity.class);
			main.startActivity(intent);
			main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}
	};

	/**
	 * Builds the same extras as sqClick but opens the refund-info activity.
	 */
	View.OnClickListener readClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			Map<String,String> goodsMap = (Map<String, String>)v.getTag();
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("orderId",orderInfo.get("orderId").toString());
			bundle.putString("orderSn",orderInfo.get("orderSn").toString());
			bundle.putString("orderAmount",orderInfo.get("orderAmount").toString());
			bundle.putString("addTime",orderInfo.get("addTime").toString());
			bundle.putString("status",orderInfo.get("status").toString());
			bundle.putString("statusStr",getOrderStatus(orderInfo.get("status").toString()));
			
			
			for(String key: goodsMap.keySet()){
				String value = goodsMap.get(key);
				System.out.println(key + ":" + value);
				bundle.putString(key,goodsMap.get(key));
			}
			intent.putExtras(bundle);
			intent.setClass(main, PhoneTuiKuanInfoActivity.class);
			main.startActivity(intent);
			main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}
	};
	
	
	private void requestServer(){
		// The flag is set only in showMsgHeader after a successful reply; while a request is
		// still pending, further taps start no new request.
		if(isNotifyMechantSendGoods){
			Toast.makeText(main,"已经提醒卖家发货", Toast.LENGTH_LONG).show();
		}else if(!isNotifySending){
			isNotifySending = true;
			Thread downLoadData = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg  = new Message();
					Bundle  bundle = new Bundle();					
					TreeMap<String,String> args = new TreeMap<String,String>();
					// The user id comes from the stored user info for this activity; it is sent
					// with the order id.
					args.put("userId",(String)VerbierData.getUserInfo(main).get("userId"));
					args.put("orderId", orderInfo.get("orderId").toString());
					BaseData baseData = new BaseData();
					// Sends the "notice_ship" request under "Member" and blocks this worker thread
					// until it returns.
					baseData = HttpHelper.requestServerToParse(main, "notice_ship", "Member", args, baseData);
					// HTTP_STATUS 为 2 时提示服务器错误
					if(baseData.HTTP_STATUS == 2){
						bundle.putBoolean("flag", false);
						bundle.putString("message","服务器错误");
						msg.setData(bundle);
						// The Message goes to the Handler's thread, so all UI updates happen there
						// and not on this worker.
						showMsgHeader.sendMessage(msg);
					}else if(baseData.isSuccess()){
						bundle.putBoolean("flag", true);
						bundle.putString("message","服务器错误");
						bundle.putString("json", baseData.json.toString());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}else{
						if(!baseData.getReturnCode().equals("0000")){
							bundle.putBoolean("flag", false);
						}else{
							bundle.putBoolean("flag", true);
						}
						bundle.putString("message",baseData.getReturnMessage());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}
				}
			});
			downLoadData.start();
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that builds the fragment. It always clears isNotifySending. A positive flag shows a toast
	 * and blocks further reminders; a negative flag shows an alert and allows another try.
	 */
	Handler showMsgHeader=new Handler()
    {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			boolean flag = bundle.getBoolean("flag");
			String message = bundle.getString("message");
			isNotifySending = false;
			if(flag){
				Toast.makeText(main,"已经提醒卖家发货", Toast.LENGTH_LONG).show();
				isNotifyMechantSendGoods = true;
			}else{
				main.sendAlertMessage(message);
			}
		};
    };
    
    
    /**
     * Adds one unit of the given goodsId to the cart with "add" under "Cart", whatever quantity
     * was ordered. The reply goes to showMsgBuyHeader.
     */
    private void requestBuyServer(final String goodsId){
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg  = new Message();
				Bundle  bundle = new Bundle();
				BaseData baseData = new BaseData();
				TreeMap<String,String> args = new TreeMap<String,String>();
				args.put("userId",(String)VerbierData.getUserInfo(main).get("userId"));
				args.put("goodsId", goodsId);
				args.put("quantity","1");
				
				baseData = HttpHelper.requestServerToParse(main, "add", "Cart", args, baseData);
				// HTTP_STATUS 为 2 时提示服务器错误
				if(baseData.HTTP_STATUS == 2){
					bundle.putBoolean("flag", false);
					bundle.putString("message","服务器错误");
					msg.setData(bundle);
					showMsgBuyHeader.sendMessage(msg);
				}else if(baseData.isSuccess()){
					bundle.putBoolean("flag", true);
					bundle.putString("message","服务器错误");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgBuyHeader.sendMessage(msg);
				}else{
					if(!baseData.getReturnCode().equals("0000")){
						bundle.putBoolean("flag", false);
					}else{
						bundle.putBoolean("flag", true);
					}
					bundle.putString("message",baseData.getReturnMessage());
					msg.setData(bundle);
					showMsgBuyHeader.sendMessage(msg);
				}
			}
		});
		downLoadData.start();
	}
    
    /**
     * Counts positive replies and alerts on each negative one. Every failure shows its own alert,
     * so several failed items show several alerts.
     */
    Handler showMsgBuyHeader=new Handler()
    {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			boolean flag = bundle.getBoolean("flag");
			String message = bundle.getString("message");
			if(flag){
				reBuySendNumber += 1;
				// Checks for equality, so the dialog appears once, when the last expected success
				// arrives. A run with any failure never reaches the total.
				if(orderProdcutSize == reBuySendNumber){
					showExitDialog();
				}
			}else{
				main.sendAlertMessage(message);
			}
		};
    };
	
    /**
     * Confirms that the items were added. The positive button switches the main fragment to the
     * cart at index 3; the negative button only dismisses.
     */
    public void showExitDialog(){
    	Dialog dialog = new AlertDialog.Builder(main)
    	.setMessage("商品已经添加到购物车，是否去购物车！")
		.setTitle("山山提示")
		.setPositiveButton("去购物车", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				main.phoneMainFragment.changeMainFragment(new PhoneShopCatFragment(),3);
			}
		}).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		
		dialog.show();
    }
}
