/*
 * Lists the user's coupons in two tabs, platform and shop, each with its own ListView and adapter.
 * The field type selects the tab: 1 for platform, the default fetched from onCreateView, and 0 for
 * shop. requestServer sends userId and type on a background thread and reports to showMsgHeader;
 * on success initData turns the couponList array into string maps and binds them to the list for
 * the current type. Any message an adapter sends to handler switches to the home fragment when
 * type is 1 and opens PhoneStoreActivity otherwise.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.fragment.PhoneHomeFragment;
import com.vallalix.app.activity.phone.fragment.PhoneMineFragment;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;
import com.vallalix.app.adapter.PhoneCouponListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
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

/**
 * 我的优惠券
 * 
 */
@SuppressLint("InflateParams")
public class PhoneCouponFragment extends Fragment {
	private View mView;
	private PhoneMainActivity main;
	private LinearLayout topReturn;
	private TextView titleText;
	private ListView pingListView, dianListView;
	private RelativeLayout ptLayout, dpLayout;
	private RelativeLayout ptBtn, dpBtn;
	private TextView tagPT, TagDP;
	/**
	 * Tracks the visible tab, 0 for platform and 1 for shop; the click listener keeps it in step
	 * with the two list layouts.
	 */
	private int selectIndex = 0;
	private PhoneCouponListAdapter mPTAdpter, mDPAdpter;
	private boolean dainIsLoad=false;
	/**
	 * Sent as the request's type parameter and read again in initData and handler, so it is
	 * checked when a result is handled, not when it was requested.
	 */
	private int type=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_shan_coupon, null);
		main = (PhoneMainActivity) this.getActivity();
		initComponse();
		initValues();
		// Only the platform list (type 1) is fetched on creation; the shop list is fetched from
		// the shop tab's click.
		requestServer();
		return mView;
	}

	@SuppressLint("NewApi")
	private void initComponse() {
		topReturn = (LinearLayout) mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView) mView.findViewById(R.id.common_title);

		pingListView = (ListView) mView
				.findViewById(R.id.coupon_pingtai_listview);
		dianListView = (ListView) mView
				.findViewById(R.id.coupon_dianpu_listview);
		ptBtn = (RelativeLayout) mView.findViewById(R.id.coupon_pingtai_layout);
		dpBtn = (RelativeLayout) mView.findViewById(R.id.coupon_dian_layout);

		ptBtn.setOnClickListener(click);
		dpBtn.setOnClickListener(click);

		tagPT = (TextView) mView.findViewById(R.id.coupon_pingtai_text);
		TagDP = (TextView) mView.findViewById(R.id.coupon_dian_text);

		ptLayout = (RelativeLayout) mView
				.findViewById(R.id.coupon_pingtai_listview_layout);
		dpLayout = (RelativeLayout) mView
				.findViewById(R.id.coupon_dianpu_listview_layout);

	}

	private void initValues() {
		titleText.setText("我的优惠券");
	}

	/** 事件监听代码区 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ptBtn) {
				// The selected tab's label turns gold and the other returns to expansion_text, and
				// only the matching list layout stays visible.
				tagPT.setTextColor(main.getResources().getColor(R.color.gold));
				TagDP.setTextColor(main.getResources().getColor(
						R.color.expansion_text));
				ptLayout.setVisibility(View.VISIBLE);
				dpLayout.setVisibility(View.GONE);
				if (selectIndex != 0) {
					selectIndex = 0;

				}
				// Choosing the platform tab sets type but sends no request, so pingListView keeps
				// whatever adapter it already has.
				type=1;
			} else if (v == dpBtn) {
				TagDP.setTextColor(main.getResources().getColor(R.color.gold));
				tagPT.setTextColor(main.getResources().getColor(
						R.color.expansion_text));
				ptLayout.setVisibility(View.GONE);
				dpLayout.setVisibility(View.VISIBLE);
				if (selectIndex != 1) {
					selectIndex = 1;
				}
				
				// Every tap on the shop tab fetches again; type stays 0 until the platform tab is
				// chosen.
				type=0;
				requestServer();

			}  else if (v == topReturn) {
				main.phoneMainFragment.changeMainFragment(new PhoneMineFragment(), 4);
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// type is read when the message arrives, so the tab selected at that moment decides
			// where navigation goes.
			if (type==1){
				main.phoneMainFragment.changeMainFragment(new PhoneHomeFragment(), 0);
			} else {
				Intent intent = new Intent();
				intent.setClass(main, PhoneStoreActivity.class);
				main.startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,
						R.anim.anim_to_left);
			}
		}
	};

	private List<Map<String, String>> listData;
	private JSONArray goodsArr;

	private void initData(JSONObject homeJson) {
		// A new list is built for each result, so an earlier adapter keeps its own list.
		listData = new ArrayList<Map<String, String>>();
		try {

			// A missing couponList or a non-object element throws JSONException into the catch,
			// and the maps collected before it are still bound.
			JSONArray listArray = homeJson.getJSONArray("couponList");
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject coupon = (JSONObject) listArray.getJSONObject(i);
				Iterator<String> it = coupon.keys();
				Map<String, String> couponMap = new HashMap<String, String>();
				while (it.hasNext()) {
					String key = String.valueOf(it.next());
					// Every value is stored as its string form.
					String value = String.valueOf(coupon.get(key));
					couponMap.put(key, value);
				}
				listData.add(couponMap);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// Example: with type 1 the maps go to a new mode 1 adapter on pingListView; with type 0 a
		// new mode 2 adapter replaces the one on dianListView.
		if (type==1) {
			mPTAdpter = new PhoneCouponListAdapter<Map<String, String>>(main, listData,
					handler,1);
			pingListView.setAdapter(mPTAdpter);
		} else {
			mDPAdpter = new PhoneCouponListAdapter<Map<String, String>>(main, listData,
					handler,2);
			dianListView.setAdapter(mDPAdpter);
		}
		// Ends the loading started in requestServer once a list is bound.
		main.stopLoading();
	}

	/** 获取优惠券列表数据 */
	private void requestServer() {
		main.startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = new Message();
				Bundle bundle = new Bundle();
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("userId", (String) VerbierData.getUserInfo(main).get("userId"));
				// type becomes "1" or "0" and is read on the worker thread when the map is built.
				map.put("type", String.valueOf(type));
				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(main,
						"list_coupon", "Member", map, baseData);

				// The Bundle carries flag and message, plus the serialized json only in the
				// success branch, for showMsgHeader to read on the UI thread.
				if (baseData.HTTP_STATUS == 2) {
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
					if (!baseData.getReturnCode().equals("0000")) {
						bundle.putBoolean("flag", false);
					} else {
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

	/*** 处理优惠券列表数据 */
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			if (flag) {
				JSONObject json = null;
				try {
					// The payload is parsed again here because only its string form travels in the
					// Bundle.
					json = new JSONObject(data.getString("json"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				initData(json);
			} else {
				// Failures show the carried message as an alert.
				main.sendAlertMessage(message);
			}
		}
	};

}
