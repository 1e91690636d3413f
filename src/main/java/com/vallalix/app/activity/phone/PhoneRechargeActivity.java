/*
 * Runs the account top-up screen. It shows the member's profile and balance, applies a
 * server-supplied discount to a preset or typed amount, and pays the discounted sum through the
 * Alipay SDK. Server calls run on worker threads and report to showMsgHeader, where loadIndex
 * picks the stage: stage 1 fills the profile and, while no payment has succeeded, switches to
 * stage 2, which loads the discount and notify URL. Submit only proceeds when rechargePrice is
 * positive and Alipay is selected. A pay result of 9000 sets isSuccess and reruns stage 1 to
 * refresh the balance without reloading the discount.
 */
package com.vallalix.app.activity.phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.alipay.Result;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Uses getOrderInfo, sign, getSignType, notifyUrl, startLoading/stopLoading, sendAlertMessage and
 * loadImageSys, none of which this class declares, so they come from BasePayActivity.
 */
public class PhoneRechargeActivity extends BasePayActivity {
	/** 支付 */
    private RelativeLayout alipayBtn, weixinBtn;
    private ImageView alipayImg, weixinImg;
    
    private LinearLayout topReturn;
    private TextView titleText;
    private TextView rebateTitleText, rechargeText, userNameText, jifenText, yuerText;
    private ImageView userHead, rchBack;
    private ScrollView mRoot;
    private EditText rechargeEdit;
    private Button reChBtn1, reChBtn2, reChBtn3, reChBtn4, reChBtn5, reChBtn6;
    private Button submitBtn;
    
    /**
     * Holds the six preset buttons, filled by initListView; changeLayoutBackColor walks it so that
     * at most one preset is highlighted.
     */
    private List<Button> listLayout = new ArrayList<Button>();
    private int payType = 1; // 1支付宝，2微信 
    /**
     * Holds the server's discount in 折 units (e.g. 9.5) until initData turns it into a multiplier
     * (0.95); it stays 0 before stage 2 finishes, so any amount prices to 0 and submit is refused.
     */
    private double rebates = 0;
    /**
     * Selects the request: 1 loads the member profile, 2 loads the discount; requestServer and
     * showMsgHeader both read it.
     */
    private int loadIndex = 1;
    private DecimalFormat df = new DecimalFormat("0.0");
    private DecimalFormat dfPrice = new DecimalFormat("0.00");
    private double rechargePrice = 0; // 充值金额
    private String userId = "";
    /**
     * Set only after a successful payment, so the profile reload that follows does not chain into
     * a second discount load.
     */
    private boolean isSuccess;
    
    /**
     * Values of Message.what that let mHandler tell a pay result from an account check.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_recharge);
		
		// initComponse must run first because initValues writes titleText and initListView adds
		// the found buttons; requestServer goes last because it sends the userId that initValues
		// reads.
		initComponse();
		initValues();
		initListView();
		
		requestServer();
	}

	private void initComponse() {
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		topReturn.setOnClickListener(click);
		
		alipayBtn = (RelativeLayout) findViewById(R.id.shan_paytype_alipay_layout);
		weixinBtn = (RelativeLayout) findViewById(R.id.shan_paytype_weixin_layout);
		alipayImg = (ImageView) findViewById(R.id.shan_paytype_alipay_checked);
		weixinImg = (ImageView) findViewById(R.id.shan_paytype_weixin_checked);
		
		userHead = (ImageView) findViewById(R.id.user_head_img);
		userNameText = (TextView) findViewById(R.id.my_vallalix_username);
		jifenText = (TextView) findViewById(R.id.my_vallalix_jifen_value);
		yuerText = (TextView) findViewById(R.id.my_vallalix_yuer_value);
		rebateTitleText = (TextView) findViewById(R.id.my_vallalix_order_title);
		rechargeText = (TextView) findViewById(R.id.shan_recharge_actual_value);
		rchBack = (ImageView) findViewById(R.id.my_vallalix_recharge_back);
		
		mRoot = (ScrollView) findViewById(R.id.recharge_back);
		rechargeEdit = (EditText) findViewById(R.id.shan_recharge_other_value);
		reChBtn1 = (Button) findViewById(R.id.shan_recharge_line_1_1btn);
		reChBtn2 = (Button) findViewById(R.id.shan_recharge_line_1_2btn);
		reChBtn3 = (Button) findViewById(R.id.shan_recharge_line_1_3btn);
		reChBtn4 = (Button) findViewById(R.id.shan_recharge_line_2_1btn);
		reChBtn5 = (Button) findViewById(R.id.shan_recharge_line_2_2btn);
		reChBtn6 = (Button) findViewById(R.id.shan_recharge_line_2_3btn);
		submitBtn = (Button) findViewById(R.id.shan_recharge_submit);
		
		reChBtn1.setOnClickListener(click);
		reChBtn2.setOnClickListener(click);
		reChBtn3.setOnClickListener(click);
		reChBtn4.setOnClickListener(click);
		reChBtn5.setOnClickListener(click);
		reChBtn6.setOnClickListener(click);
		rechargeEdit.setOnClickListener(click);
		submitBtn.setOnClickListener(click);
		alipayBtn.setOnClickListener(layoutClick);
		weixinBtn.setOnClickListener(layoutClick);
		
		// Losing focus is the point where a typed amount is priced; the Enter key and touches on
		// the scroll view both remove focusability to trigger it.
		rechargeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputManager =(InputMethodManager)getSystemService("input_method");
				if (hasFocus) {
					inputManager.showSoftInput(rechargeEdit, 4);
				}else{
					inputManager.hideSoftInputFromWindow(rechargeEdit.getWindowToken(),0);
					String priceString = rechargeEdit.getText().toString();
					if (!Tools.isNull(priceString)) {
						readOtherAmount(priceString);
					}
				}
			}
		});
		
		rechargeEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String priceString = rechargeEdit.getText().toString();
					if (!Tools.isNull(priceString)) {
						readOtherAmount(priceString);
						// Making the field unfocusable drops its focus, so the focus listener also
						// hides the keyboard and prices the amount again. Returning false lets the
						// key go on; with empty text, Enter is consumed and focus stays.
						rechargeEdit.setFocusable(false);
						return false;
					}
					return true;
				}
				return false;
			}
		});
		
		// Any ACTION_DOWN in the scroll view drops the field's focus so a typed amount gets
		// priced; returning false keeps the scroll view's own touch handling.
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v != rechargeEdit){
					int action = event.getAction();
					if(action == MotionEvent.ACTION_DOWN){
						rechargeEdit.setFocusable(false);
					}
				}
				return false;
			}
		});
		
		
		
	}

	private void initData() {
		rebateTitleText.setText("充值可享受" + df.format(rebates) + "折优惠");
		// Example: rebates 9.5 shows "充值可享受9.5折优惠" and becomes 0.95. It runs once per loaded
		// value; a second call would shrink the multiplier again.
		rebates = rebates / 10;
	}

	/** Prices the typed 其他金额; text that is not a number leaves nothing to charge. */
	private void readOtherAmount(String priceString) {
		try {
			double price = Double.parseDouble(priceString);
			rechargePrice = rebates * price;
			rechargeText.setText(dfPrice.format(rechargePrice) + "　元");
		} catch (NumberFormatException e) {
			rechargePrice = 0;
		}
	}

	private void initListView() {
		listLayout.add(reChBtn1);
		listLayout.add(reChBtn2);
		listLayout.add(reChBtn3);
		listLayout.add(reChBtn4);
		listLayout.add(reChBtn5);
		listLayout.add(reChBtn6);
	}
	
	private void initValues() {
		 titleText.setText("账户充值");
		 Map<String, String> map = VerbierData.getUserInfo(getApplicationContext());
		 userId = map.get("userId");
	}
	
	/**
	 * Passing a button outside listLayout, such as submitBtn, clears every highlight without
	 * touching rechargePrice. Each preset's label must parse as a number, since its text is the
	 * face value.
	 */
	private void changeLayoutBackColor(Button view){
		for(Button v : listLayout){
			if(v == view){
				v.setBackgroundColor(getResources().getColor(R.color.findpwd_text));
				v.setTextColor(getResources().getColor(R.color.white));
				String priceString = v.getText().toString();
				double price = Double.parseDouble(priceString);
				rechargePrice = rebates * price;
				rechargeText.setText(dfPrice.format(rechargePrice) + "　元");
			}else{
				v.setBackgroundColor(getResources().getColor(R.color.white));
				v.setTextColor(getResources().getColor(R.color.expansion_back));
			}
		}
	}
	
	/**
	 * Dispatches on the clicked view; the only views registered here are the back bar, the amount
	 * field, submit and the six presets.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == topReturn){
				finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}else if(v == rechargeEdit){
				rechargeEdit.setFocusable(true);     
				rechargeEdit.setFocusableInTouchMode(true);     
				rechargeEdit.requestFocus();
				// submitBtn is not a preset, so this only clears the highlights; the price is then
				// zeroed until the typed text is read on focus loss or Enter.
				changeLayoutBackColor(submitBtn);
				rechargePrice = 0;
			}else if(v == submitBtn){
				// Dropping focus here fires the focus listener, so a typed amount is priced before
				// the check below.
				if(rechargeEdit.hasFocus()){
					rechargeEdit.setFocusable(false);
				}
				if(rechargePrice > 0){
					if(payType == 1){
						pay(v);
					}else{
						sendAlertMessage("微信支付未开放！");
					}
				}else{
					sendAlertMessage("请先设置充值金额！");
				}
			}else{
				// Only the six preset buttons reach this branch, so the cast holds.
				changeLayoutBackColor((Button)v);
			}
		}
	};
	
	/**
	 * Switches payType and swaps the two check images only when the choice actually changes.
	 */
	View.OnClickListener layoutClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == alipayBtn){
				if(payType != 1){
					payType = 1;
					alipayImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_y));
					weixinImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_n));
				}
			}else if(v == weixinBtn){
				if(payType != 2){
					payType = 2;
					alipayImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_n));
					weixinImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_y));
				}
			}
		}
	};
	
	/**
	 * Runs on the main thread, reading the flag, message and optional json that requestServer's
	 * worker thread packed into the Bundle.
	 */
	Handler showMsgHeader = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopLoading();
            Bundle data = msg.getData();
            boolean success = data.getBoolean("flag");
            String message = data.getString("message");

            if (success) {
            	String jsonStr = data.getString("json");
            	try {
					JSONObject json = new JSONObject(jsonStr);
					if(loadIndex == 1){
						JSONObject userdata = json.getJSONObject("data");
						Map<String, String> userInfo = VerbierData.getUserInfo(getApplicationContext());
						 String urlHeadUrl= userInfo.get("headImg");
				         String backUrl = userdata.getString("userBgImg");
				         
				         if(!Tools.isNull(backUrl)){
		              		loadImageSys(backUrl, rchBack);
		              	 }
				         if(Tools.isNull(urlHeadUrl)){
			              		userHead.setImageDrawable(null);
			              		userHead.setImageDrawable(getResources().getDrawable(R.drawable.phone_hoem_expansion_head));
			              	 }else{
			              		loadImageSys(urlHeadUrl, userHead);
	              		 }
						userNameText.setText(userInfo.get("userName"));
						try {
							jifenText.setText(userdata.getString("jifen"));
							yuerText.setText(userdata.getString("money"));
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// A missing jifen or money field still chains to stage 2 through this
							// finally, but a missing "data" object jumps to the outer catch and
							// stage 2 never starts.
							if(!isSuccess){
								loadIndex = 2;
								requestServer();
							}
						}
						
					}else if(loadIndex == 2){
						JSONObject datadd = json.getJSONObject("data");
						String reb = datadd.getString("rebates");
						// The discount arrives as a string and is parsed, and the notify URL is
						// kept in the inherited notifyUrl field; initData then shows the discount
						// and converts it.
						rebates = Double.parseDouble(reb);
						notifyUrl = datadd.getString("notifyUrl");
						initData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else {
            	sendAlertMessage(message);
            }
            
        	stopLoading();
        }
    };
	
	@Override
	protected void locationSuccessful() {
		
	}

	/**
	 * The worker reads loadIndex when it runs, and both requests send only userId.
	 */
	private void requestServer() {
        startLoading();
        
        Thread downLoadData = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                TreeMap<String, String> map = new TreeMap<String, String>();
                BaseData baseData = new BaseData(); 
                map.put("userId", userId);
                
                if(loadIndex == 1){
                	 baseData = HttpHelper.requestServerToParse(getApplicationContext(), "userInfo", 
                                 "Member", map, baseData);
                }else if (loadIndex == 2) {
                	 baseData = HttpHelper.requestServerToParse(getApplicationContext(), "rebates", 
                               "Cashier", map, baseData);
				}
               
                // 2: 连接服务器异常
                if (baseData.HTTP_STATUS == 2) {
                    bundle.putBoolean("flag", false);
                    bundle.putString("message", "服务器错误");
                    msg.setData(bundle);
                    showMsgHeader.sendMessage(msg);
                } else {
                    if (baseData.isSuccess()) {
                        bundle.putBoolean("flag", true);
                        bundle.putString("message", "服务器错误");
                        bundle.putString("json", baseData.json.toString());
                        msg.setData(bundle);
                        showMsgHeader.sendMessage(msg);
                    } else {
                        // A return code of "0" is passed on with flag true but no json, so the
                        // handler's JSON parsing lands in its catch; other codes show the server's
                        // return message.
                        if (!baseData.getReturnCode().equals("0"))
                            bundle.putBoolean("flag", false);
                        else
                            bundle.putBoolean("flag", true);

                        bundle.putString("message", baseData.getReturnMessage());
                        msg.setData(bundle);
                        showMsgHeader.sendMessage(msg);
                    }
                }
            }
        });
        downLoadData.start();
    }
	
	/**
	 * Builds the order from a fresh trade number and the discounted price at two decimals, signs
	 * it, and hands the result to mHandler.
	 */
	public void pay(View v) { // 商品标题 // 商品介绍 // 价格
		String orderInfo = getOrderInfo(getOutTradeNo(), "山山商城账户充值", "山山商城账户充值", dfPrice.format(rechargePrice));

		System.out.println(orderInfo);
		
		String sign = sign(orderInfo);
		try {
			// The signature is URL-encoded so it sits as one value inside the quoted sign field;
			// UTF-8 is a standard Java charset, so the catch is not reached.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Resulting shape: orderInfo&sign="<encoded signature>"&<sign type>.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PhoneRechargeActivity.this);
				// PayTask.pay blocks until the Alipay flow ends, which is why it runs on its own
				// thread and posts the result string to mHandler.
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

	/**
	 * Asks the Alipay SDK whether an account exists, off the main thread, and posts the boolean to
	 * mHandler for a toast.
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(PhoneRechargeActivity.this);
				boolean isExist = payTask.checkAccountIfExist();
				
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * Unlike pay and check, this calls the SDK on the calling thread and shows the version in a
	 * toast.
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// Status 9000 marks the payment as done: the profile stage reruns to show the new
				// balance, and isSuccess stops it chaining into another discount load. 8000 shows
				// the still-being-confirmed toast; any other status is reported as failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					loadIndex = 1;
					isSuccess = true;
					requestServer();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PhoneRechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(PhoneRechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PhoneRechargeActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Produces the user id, an underscore and the local time as yyyyMMddHHmmss, so numbers for one
	 * user differ only when a second has passed.
	 */
	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		return userId + "_" + key;
	}

	
}
