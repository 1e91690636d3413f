/*
 * Fetches group-buy data from the server on a background thread and shows it in an XListView.
 * requestServer starts the loading state and runs HttpHelper with "get_tuangou" and "Gbuy". It
 * packs the result into a Bundle ("flag", "message", "json") and posts it to the showMsgHeader
 * Handler. On the main thread, the Handler either parses the JSON and calls initData or stops
 * loading and shows the message. initData uses the goods list only to count rows, filling each
 * TuanGouData with a random number of empty product maps.
 */
package com.vallalix.app.activity.phone.huodong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.adapter.PhoneTuanListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.TuanGouData;
import com.vallalix.app.componse.listview.XListView;
import com.vallalix.app.tools.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneHuoDongStyleTuanActivity extends BaseActivity implements XListView.IXListViewListener{


	private XListView listview;

	private LinearLayout topReturn;
	private TextView titleText;
	
	/**
	 * Holds the last parsed goods array. Nothing in this class reads it again.
	 */
	private JSONArray goodsArr;//商品数据
	
	private List<TuanGouData> listData;
	private PhoneTuanListAdapter<TuanGouData> mAdpter;

	/**
	 * Opens the product screen with no extras, whichever row was tapped.
	 */
	View.OnClickListener productClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PhoneHuoDongStyleTuanActivity.this, PhoneProductInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}
	};
	
	View.OnClickListener gotoHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.phone_huodon_style_product);
		initComponse();
		
		initValues();
		
		requestServer();

	}
	
	private void initComponse() {
		
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		
		topReturn.setOnClickListener(gotoHome);
		
		listview = (XListView) findViewById(R.id.huodong_product_list_listview);
	}

	private void initValues() {
		titleText.setText("优选团");
	}
	
	/* 服务器返回信息 */
	Handler showMsgHeader = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// "flag" picks the branch, "json" is read only on success, and on failure "message" is
			// shown in a toast.
			Bundle data = msg.getData();
			// On a failed request the loading state is stopped and the "message" value is shown.
			boolean isSuccess = data.getBoolean("flag");
			String message = data.getString("message");

			if (isSuccess) {
				String string = data.getString("json");
				JSONObject json = null;
				try {
					json = new JSONObject(string);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// initData builds the adapter, so the list stays empty until a successful response
				// arrives.
				initData(json);

			} else {
				stopLoading();
				Toast.makeText(PhoneHuoDongStyleTuanActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void initData(JSONObject homeJson) {

		listData = new ArrayList<TuanGouData>();
		try {
			JSONArray goodsArray = homeJson.getJSONObject("goods").getJSONArray("list");
			goodsArr = goodsArray;
			List<Map<String, String>> goodsList = getGoodsList(goodsArray);
			
			
			for (int i = 0; i < goodsList.size(); i++) {
				// Only even indices create a row, so 5 goods give 3 rows (i = 0, 2, 4). The goods
				// maps themselves are never put into a row.
				if (i % 2 == 0) {
					TuanGouData model = new TuanGouData();
					// Math.random() is in [0, 1), so the value lies in [1, 5) and the cast gives 1
					// to 4. Example: 0.6 gives 3.4, which becomes 3.
					int num = (int) (Math.random() * 4 + 1);//随机产生1~4个
					for (int j = 0; j < num; j++) {
						Map<String, String> map = new HashMap<String, String>();
						
						// Each added map is empty, so the row only holds that many blank product
						// entries.
						model.getListProduct().add(map);
					}
					listData.add(model);
				} 

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		mAdpter = new PhoneTuanListAdapter<TuanGouData>(this, listData, productClick);
		listview.setAdapter(mAdpter);
		// 设置listview不允许刷新
		listview.setPullRefreshEnable(false);
		// Both pull-to-refresh and load-more are turned off.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);

		stopLoading();
	}
	
	/**
	 * A bad entry is skipped inside its own try block without dropping the rest.
	 */
	private List<Map<String, String>> getGoodsList(JSONArray goodsArray) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (int i = 0 ; i < goodsArray.length(); i++) {
			try {
				JSONObject binner = goodsArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("goods_id", binner.getString("goods_id"));
				map.put("goods_name", binner.getString("goods_name"));
				map.put("price", binner.getString("price"));
				map.put("default_image", binner.getString("default_image"));
				
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

	/** 请求数据 */
	private void requestServer() {
		// Loading starts here and is stopped either by initData or by the failure branch of the
		// Handler.
		startLoading();

		Thread downLoadData = new Thread(new Runnable() {

			@Override
			public void run() {
				// A fresh Message and Bundle are made for each request, because a Message cannot
				// be sent twice.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The request goes out with an empty parameter map.
				TreeMap<String,String> map = new TreeMap<String,String>();

				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(
						getApplicationContext(), "get_tuangou",
						"Gbuy", map, baseData);

				// HTTP_STATUS 2 is reported as a server error. Otherwise isSuccess sends the JSON.
				// Failing both, "flag" is true only when the return code is "0000", and the
				// server's return message is passed on.
				if (baseData.HTTP_STATUS == 2) {
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				} else if (baseData.isSuccess()) {
					bundle.putBoolean("flag", true);
					// The success bundle still carries the error text under "message", but the
					// Handler reads "message" only when "flag" is false.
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
		// The network call runs off the main thread, and its result comes back only through
		// showMsgHeader.
		downLoadData.start();
	}

	@Override
	public void onRefresh() {
		//请求数据
		requestServer();
		// stopRefresh runs right after the thread starts, not when the response arrives.
		listview.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// 停止加载更多
		listview.stopLoadMore();
	}

	/**
	 * 定位成功的回调方法
	 */
	@Override
	protected void locationSuccessful() {

	}
}
