/*
 * Pays one order from the account balance or through Alipay. loadIndex chooses which cashier call
 * requestServer makes and how showMsgHeader reads the reply. Step 1 loads the amount, balance,
 * coupon and status. Step 2 pays from the balance with the password and an optional coupon. Step 3
 * fetches the notify URL and subject, after which pay() signs the order string and runs the Alipay
 * PayTask off the main thread. The order id comes from PhoneMainActivity's "orderInfo" argument,
 * which the previous screen must store first. A successful Alipay result repeats step 1, and the
 * success layout appears only when the cashier reports a status other than "1".
 */
package com.vallalix.app.activity.phone.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.vallalix.app.R;
import com.vallalix.app.activity.BasePayActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.alipay.Result;
import com.vallalix.app.config.MC_Mapi;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 订单支付：余额（支付密码）、支付宝、微信
 */
public class PhoneOrderPayActivity extends BasePayActivity {
	
	private LinearLayout topReturn;
	private TextView titleText;
	
	private ScrollView mRoot;
	private TextView priceText;		//订单金额
	private TextView lastPriceTitle, lastPriceText;	//账户余额
	private EditText payPwdEdit;	//支付密码
	private TextView couponTitle, couponInfoText;	//优惠券
	private RelativeLayout couponBtn, yueeBtn, alipayBtn, weixinBtn;
	private ImageView yueeImg, alipayImg, weixinImg;
	private Button submitBtn;
	private LinearLayout successLayout;
	
	/**
	 * Starts at 1, so Alipay is selected on open; only 0 and 1 lead to a request.
	 */
	private int payType = 1; // 0余额，1支付宝，2微信
	private String orderId = "";
	private String orderSn = "";
	/**
	 * orderSn and orderAmount keep these defaults until the step-1 reply arrives; pay() uses them
	 * as the trade number and fee.
	 */
	private String orderAmount = "0";
	private String userId = "";
	private String couponId = "";	//可用的平台优惠券
	private String couponPrice = "0";
	private boolean useCoupon = false;
	
	/**
	 * Set just before requestServer and read both by the worker thread and by showMsgHeader, so it
	 * must not change while a request is pending.
	 */
	private int loadIndex = 1; // 1收银台信息，2余额支付，3支付宝订单
	
	/**
	 * Identifies Alipay result messages in mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_order_pay);
		
		initComponse();
		initValues();
		
		requestServer();
	}
	
	private void initComponse() {
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		topReturn.setOnClickListener(click);
		
		mRoot = (ScrollView) findViewById(R.id.recharge_back);
		priceText = (TextView) findViewById(R.id.shan_order_price_value);
		lastPriceTitle = (TextView) findViewById(R.id.shan_order_last_price_title);
		lastPriceText = (TextView) findViewById(R.id.shan_order_last_price_value);
		payPwdEdit = (EditText) findViewById(R.id.shan_order_paypwd_value);
		couponTitle = (TextView) findViewById(R.id.shan_coupone_title);
		couponInfoText = (TextView) findViewById(R.id.shan_order_tkinfo_title);
		
		couponBtn = (RelativeLayout) findViewById(R.id.shan_coupone_layout);
		yueeBtn = (RelativeLayout) findViewById(R.id.shan_paytype_yuee_layout);
		alipayBtn = (RelativeLayout) findViewById(R.id.shan_paytype_alipay_layout);
		weixinBtn = (RelativeLayout) findViewById(R.id.shan_paytype_weixin_layout);
		yueeImg = (ImageView) findViewById(R.id.shan_paytype_yuee_checked);
		alipayImg = (ImageView) findViewById(R.id.shan_paytype_alipay_checked);
		weixinImg = (ImageView) findViewById(R.id.shan_paytype_weixin_checked);
		submitBtn = (Button) findViewById(R.id.shan_recharge_submit);
		successLayout = (LinearLayout) findViewById(R.id.shan_success_layout);
		
		couponBtn.setOnClickListener(layoutClick);
		yueeBtn.setOnClickListener(layoutClick);
		alipayBtn.setOnClickListener(layoutClick);
		weixinBtn.setOnClickListener(layoutClick);
		submitBtn.setOnClickListener(click);
		
		// Any touch-down in the scroll view hides the keyboard; returning false lets the scroll
		// view still handle the touch.
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
					InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
					inputManager.hideSoftInputFromWindow(payPwdEdit.getWindowToken(), 0);
				}
				return false;
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void initValues() {
		titleText.setText("订单支付");
		lastPriceTitle.setText("账户余额");
		couponTitle.setText("平台优惠券");
		couponInfoText.setText("暂无可用优惠券");
		Map<String, String> userInfo = VerbierData.getUserInfo(getApplicationContext());
		userId = userInfo.get("userId");
		// 订单信息由购物车（提交订单）或订单详情放入参数表
		Map<String, Object> orderInfo = (Map<String, Object>) PhoneMainActivity.getArgsMap("orderInfo");
		// String.valueOf turns a missing orderId into "null" instead of throwing; the orderInfo
		// map itself must be present.
		orderId = String.valueOf(orderInfo.get("orderId"));
		// Applies the default selection to the check marks and the password field.
		changePayType(payType);
	}
	
	private void changePayType(int type) {
		payType = type;
		yueeImg.setImageDrawable(getResources().getDrawable(type == 0 ? R.drawable.product_filter_select_y : R.drawable.product_filter_select_n));
		alipayImg.setImageDrawable(getResources().getDrawable(type == 1 ? R.drawable.product_filter_select_y : R.drawable.product_filter_select_n));
		weixinImg.setImageDrawable(getResources().getDrawable(type == 2 ? R.drawable.product_filter_select_y : R.drawable.product_filter_select_n));
		// The password field appears only for balance payment, the only path that sends it.
		payPwdEdit.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
	}
	
	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == couponBtn) {
				//平台优惠券随余额支付使用
				if (!Tools.isNull(couponId)) {
					useCoupon = !useCoupon;
					// With couponPrice "5", the label reads the used or available prefix, then
					// zhY, then 5.
					couponInfoText.setText((useCoupon ? "已使用：减" : "可用：减") + zhY + couponPrice);
				}
			} else if (v == yueeBtn) {
				changePayType(0);
			} else if (v == alipayBtn) {
				changePayType(1);
			} else if (v == weixinBtn) {
				changePayType(2);
			}
		}
	};
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == topReturn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else if (v == submitBtn) {
				// Balance payment needs a non-empty password before any request. Alipay first asks
				// the server for payment data. WeChat only shows a message.
				if (payType == 0) {
					if (Tools.isNull(payPwdEdit.getText().toString())) {
						sendAlertMessage("请输入支付密码！");
						return;
					}
					loadIndex = 2;
					requestServer();
				} else if (payType == 1) {
					loadIndex = 3;
					requestServer();
				} else {
					sendAlertMessage("微信支付未开放！");
				}
			}
		}
	};
	
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean success = data.getBoolean("flag");
			String message = data.getString("message");
			
			if (success) {
				try {
					JSONObject json = new JSONObject(data.getString("json"));
					JSONObject datajson = json.getJSONObject("data");
					// Any status other than "1" counts as paid, so reopening a paid order goes
					// straight to the success layout.
					if (loadIndex == 1) {
						orderSn = datajson.getString("orderSn");
						orderAmount = datajson.getString("orderAmount");
						priceText.setText(zhY + " " + orderAmount);
						lastPriceText.setText(zhY + " " + datajson.getString("money"));
						// getString throws on a missing key; the catch below reports it as a parse
						// error.
						couponId = datajson.getString("couponId");
						couponPrice = datajson.getString("couponPrice");
						if (!Tools.isNull(couponId)) {
							couponInfoText.setText("可用：减" + zhY + couponPrice);
						}
						if (!"1".equals(datajson.getString("status"))) {	//已支付
							paySuccess();
						}
					} else if (loadIndex == 2) {
						// Step 2 success shows the success layout without reloading step 1.
						paySuccess();
					} else if (loadIndex == 3) {
						// notifyUrl must be set before pay(), because getOrderInfo reads it.
						notifyUrl = datajson.getString("notifyUrl");
						pay(datajson.getString("subject"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendAlertMessage("数据解析错误");
				}
			} else {
				sendAlertMessage(message);
			}
			// Runs on every path, ending the loading started in requestServer.
			stopLoading();
		}
	};
	
	private void paySuccess() {
		mRoot.setVisibility(View.GONE);
		successLayout.setVisibility(View.VISIBLE);
	}
	
	private void requestServer() {
		startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				TreeMap<String, String> map = new TreeMap<String, String>();
				BaseData baseData = new BaseData();
				// userId and orderId go with every step; the other fields depend on loadIndex.
				map.put("userId", userId);
				map.put("orderId", orderId);
				
				if (loadIndex == 1) {
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), MC_Mapi.METHOD_NAME_CASHIER_INDEX, 
							MC_Mapi.CLASS_NAME_CASHIER, map, baseData);
				} else if (loadIndex == 2) {
					// The password is read when the thread runs, after the submit click checked it
					// was not empty.
					map.put("payPassword", payPwdEdit.getText().toString());
					// An empty couponId is sent when the coupon is not applied.
					map.put("couponId", useCoupon ? couponId : "");
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), MC_Mapi.METHOD_NAME_CASHIER_PLAT_COUPON_PAY, 
							MC_Mapi.CLASS_NAME_CASHIER, map, baseData);
				} else if (loadIndex == 3) {
					map.put("payType", "alipay");
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), MC_Mapi.METHOD_NAME_CASHIER_GOTO_PAY, 
							MC_Mapi.CLASS_NAME_CASHIER, map, baseData);
				}
				
				// 2: 连接服务器异常
				if (baseData.HTTP_STATUS == 2) {
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
				} else if (baseData.isSuccess()) {
					bundle.putBoolean("flag", true);
					bundle.putString("json", baseData.json.toString());
				} else {
					bundle.putBoolean("flag", false);
					bundle.putString("message", baseData.getReturnMessage());
				}
				msg.setData(bundle);
				showMsgHeader.sendMessage(msg);
			}
		});
		downLoadData.start();
	}
	
	/** 支付宝支付 */
	private void pay(String subject) {
		// The trade number is the order sn, the body is "订单号：" plus the sn, and the fee is the
		// orderAmount string from step 1.
		String orderInfo = getOrderInfo(orderSn, subject, "订单号：" + orderSn, orderAmount);
		String sign = sign(orderInfo);
		try {
			// The signature is URL-encoded before it goes into the quoted sign value; if encoding
			// fails, the raw signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Result: the order pairs, then &sign="…", then &sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and
				// posts the raw result to mHandler.
				PayTask alipay = new PayTask(PhoneOrderPayActivity.this);
				String result = alipay.pay(payInfo);
				
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				// Result parses the raw string; only resultStatus is used.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				
				// 8000 leaves the screen unchanged with a pending notice; any code other than 9000
				// or 8000 shows failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					//支付结果以收银台为准，重新查询
					loadIndex = 1;
					requestServer();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PhoneOrderPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PhoneOrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	@Override
	protected void locationSuccessful() {
	}
}
