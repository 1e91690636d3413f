/*
 * Shows the user's coupons in two tabs: the first is backed by request type 1 and the second by
 * type 0, and each tab has its own list view and empty-state layout. Tapping a tab switches the
 * visible layout and sets `type`. The second tab sends a fresh request on every tap. requestServer
 * calls "list_coupon" on a background thread and posts the outcome to showMsgHeader on the UI
 * thread, which records the request's type in loadType and passes the JSON to initData to rebuild
 * that tab's adapter. Both adapters receive `handler`, whose branch depends on `type` at the
 * moment a message arrives.
 */
package com.vallalix.app.activity.phone.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;
import com.vallalix.app.adapter.PhoneCouponListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCouponActivity extends BaseActivity {
	// top
	private LinearLayout topReturn;
	private TextView titleText;
	private RelativeLayout ptLayout;
	private RelativeLayout dpLayout;
	private ListView pingListView;
	private ListView dianListView;
	private RelativeLayout ptBtn;
	private RelativeLayout dpBtn;
	/**
	 * Holds 0 while the first tab is open and 1 while the second is.
	 */
	private int selectIndex = 0; // 当前选择的
	private TextView tagPT;
	private TextView TagDP;
	private PhoneCouponListAdapter mPTAdpter;
	private List<Map<String, String>> listData;
	private PhoneCouponListAdapter mDPAdpter;
	private boolean dainIsLoad = false;
	/**
	 * 1 selects the first tab's coupons and 0 the second. It is sent as the request's type
	 * parameter and also chooses the branch taken in `handler`.
	 */
	private int type = 1;// default is zhi
	/**
	 * Copied from the reply's bundle before initData runs, so a reply is drawn into the tab of the
	 * request that produced it even if the user switched tabs meanwhile.
	 */
	private int loadType = 1;// type of the request whose data is being shown
	private JSONArray goodsArr;
	private RelativeLayout emptyPTlayout;
	private RelativeLayout emptyDPlayout;
	/**
	 * With type 1 it clears the non-bottom activities, sets PhoneMainActivity's static flag with
	 * value 0 and closes this screen with a downward animation. Otherwise it opens
	 * PhoneStoreActivity with the storeId string carried in the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (type == 1) {// zhi
				ActivityManagerTool.getActivityManager().delNotBottomActivity();
				PhoneMainActivity.fragmentIsChang = true;
				PhoneMainActivity.fragmentIsChangValue = 0;
				PhoneCouponActivity.this.finish();
				overridePendingTransition(R.anim.anim_from_top, R.anim.anim_to_bottom);
			} else {// dian
				String storeId = msg.getData().getString("storeId");
				Intent intent = new Intent();
				Bundle bund = new Bundle();
				bund.putString("storeId", storeId);
				intent.putExtras(bund);
				intent.setClass(PhoneCouponActivity.this, PhoneStoreActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		}
	};

	/**
	 * The first tab sends no request of its own, because onCreate already loaded it with the
	 * initial type 1. The second tab requests again on every tap.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == ptBtn) {
				tagPT.setTextColor(getResources().getColor(R.color.gold));
				TagDP.setTextColor(getResources().getColor(R.color.textGray));
				ptLayout.setVisibility(View.VISIBLE);
				dpLayout.setVisibility(View.GONE);
				if (selectIndex != 0) {
					selectIndex = 0;
				}
				type = 1;
			} else if (v == dpBtn) {
				TagDP.setTextColor(getResources().getColor(R.color.gold));
				tagPT.setTextColor(getResources().getColor(R.color.textGray));
				ptLayout.setVisibility(View.GONE);
				dpLayout.setVisibility(View.VISIBLE);
				if (selectIndex != 1) {
					selectIndex = 1;
				}
				// type follows the open tab, so the handler takes the branch of that tab's coupons.
				type = 0;
				// The reply goes to the second list because requestServer captures type 0 before
				// starting its thread.
				requestServer();

			} else if (v == topReturn) {
				// 返回
				finish();
				// 默认退出动画
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}

	};

	/**
	 * initComponse must run before initValues and before any reply reaches initData, since both
	 * write to the views it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_coupon);
		initComponse();
		initValues();
		requestServer();
	}

	@SuppressLint("NewApi")
	private void initComponse() {
		// 一。top
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView) findViewById(R.id.common_title);
		pingListView = (ListView) findViewById(R.id.coupon_pingtai_listview);
		dianListView = (ListView) findViewById(R.id.coupon_dianpu_listview);
		ptBtn = (RelativeLayout) findViewById(R.id.coupon_pingtai_layout);
		dpBtn = (RelativeLayout) findViewById(R.id.coupon_dian_layout);
		ptBtn.setOnClickListener(click);
		dpBtn.setOnClickListener(click);
		tagPT = (TextView) findViewById(R.id.coupon_pingtai_text);
		TagDP = (TextView) findViewById(R.id.coupon_dian_text);
		ptLayout = (RelativeLayout) findViewById(R.id.coupon_pingtai_listview_layout);
		dpLayout = (RelativeLayout) findViewById(R.id.coupon_dianpu_listview_layout);
		emptyPTlayout = (RelativeLayout) findViewById(R.id.shan_conpon_pt_layout);
		emptyDPlayout = (RelativeLayout) findViewById(R.id.shan_conpon_dp_layout);

	}

	private void initValues() {
		titleText.setText("我的优惠券");
	}

	/**
	 * Rebuilds listData from "couponList", keeping every field as its string form.
	 */
	private void initData(JSONObject homeJson) {
		// A fresh list is built on each call, so the adapter created below never shares its rows
		// with the other tab's adapter.
		listData = new ArrayList<Map<String, String>>();
		try {
			// If couponList is missing or is not an array, a JSONException is caught below,
			// listData stays empty and the tab's empty layout is shown.
			JSONArray listArray = homeJson.getJSONArray("couponList");
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject coupon = listArray.getJSONObject(i);
				Iterator<String> it = coupon.keys();
				Map<String, String> couponMap = new HashMap<String, String>();
				while (it.hasNext()) {
					String key = String.valueOf(it.next());
					// Every coupon field is kept as its string form.
					String value = coupon.optString(key);
					couponMap.put(key, value);
				}
				listData.add(couponMap);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// loadType decides which list receives the data, so it matches the request that
		// produced this JSON.
		if (loadType == 1) {
			// The empty layout is shown for an empty load and hidden for a non-empty one.
			if (listData.size() < 1) {
				emptyPTlayout.setVisibility(View.VISIBLE);
			} else {
				emptyPTlayout.setVisibility(View.GONE);
			}
			// Adapter mode 1 is used for the first tab and 2 for the second; both get the same
			// `handler`.
			mPTAdpter = new PhoneCouponListAdapter(PhoneCouponActivity.this, listData, handler, 1);
			pingListView.setAdapter(mPTAdpter);
		} else {
			if (listData.size() < 1) {
				emptyDPlayout.setVisibility(View.VISIBLE);
			} else {
				emptyDPlayout.setVisibility(View.GONE);
			}
			mDPAdpter = new PhoneCouponListAdapter(PhoneCouponActivity.this, listData, handler, 2);
			dianListView.setAdapter(mDPAdpter);
		}
		// Loading is stopped here on the success path; the alert path in showMsgHeader stops it
		// itself.
		stopLoading();
	}

	@Override
	protected void locationSuccessful() {

	}

	@SuppressWarnings({ "rawtypes" })
	private void requestServer() {
		startLoading();
		final int reqType = type;
		Thread downLoadData = new Thread(new Runnable() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The type also travels in the bundle so showMsgHeader can route the reply to the
				// list that asked for it.
				bundle.putInt("type", reqType);
				TreeMap<String, String> map = new TreeMap<String, String>();
				// The cast expects the stored user info to hold userId as a String; any other type
				// throws ClassCastException on this thread.
				map.put("userId", (String) VerbierData.getUserInfo(getApplicationContext()).get("userId"));
				// type is taken when the request was started, not when the thread runs.
				map.put("type", String.valueOf(reqType));
				BaseData baseData = new BaseData();
				baseData = (BaseData) HttpHelper.requestServerToParse(getApplicationContext(), "list_coupon",
						"Member", map, baseData);
				// No json key is added in this branch, so showMsgHeader takes its failure path and
				// shows the message.
				if (baseData.HTTP_STATUS == 2) {// host
					// is down ..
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
					// A non-success result whose return code is "0000" still sets flag true, but
					// this branch adds no json.
					if (baseData.getReturnCode().equals("0000")) {
						bundle.putBoolean("flag", true);
					} else {
						bundle.putBoolean("flag", false);
					}
					bundle.putString("message", baseData.getReturnMessage());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}

			}
		});
		downLoadData.start();
	}

	/**
	 * Created on the UI thread as a field initializer, so it handles messages there and initData
	 * may update views.
	 */
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			if (flag) {
				String jsonStr = data.getString("json");
				JSONObject json = null;
				try {
					json = new JSONObject(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This must be set before initData, which reads it to choose the list, empty
				// layout and adapter mode.
				loadType = data.getInt("type");
				initData(json);
			} else {
				stopLoading();
				sendAlertMessage(message);
			}
		};
	};
	// 返回首页
	View.OnClickListener gotoHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sets the same static pair that `handler` uses, here with value 4 instead of 0, and
			// then closes this screen.
			PhoneMainActivity.fragmentIsChang = true;
			PhoneMainActivity.fragmentIsChangValue = 4;
			PhoneCouponActivity.this.finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

		}
	};

}
