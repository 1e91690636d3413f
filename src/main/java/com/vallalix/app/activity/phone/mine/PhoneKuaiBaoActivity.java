/*
 * Lists news items. requestServer fetches "newsflash" on a background thread, and showMsgHeader on
 * the UI thread parses the JSON and passes it to initData. initData appends one string map per
 * item and sets a new adapter. Tapping an item puts its map into PhoneMainActivity's static
 * argument store under "wenzhang" and opens PhoneKuaiBaoInfoActivity with no intent extras.
 */
package com.vallalix.app.activity.phone.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.adapter.PhoneKuaiBaoListAdapter;
import com.vallalix.app.common.data.BaseData;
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

public class PhoneKuaiBaoActivity extends BaseActivity {

	// top
	private LinearLayout topReturn;
	private TextView titleText;
	/**
	 * Created up front and only ever appended to by initData; it is never replaced.
	 */
	private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	private ListView listview;
	private PhoneKuaiBaoListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_accout_addr);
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
		listview = (ListView) findViewById(R.id.shan_setting_address_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes listData directly, which stays in step with the rows because
				// initData gives the adapter this same list object.
				Map<String, String> map = listData.get(position);
				// The row's map reaches the next screen through PhoneMainActivity's static
				// argument calls rather than through the intent.
				PhoneMainActivity.initArgMap();
				PhoneMainActivity.addArgStr("wenzhang", map);
				mAdapter.setMySelection(position);
				Intent intent = new Intent();
				intent.setClass(PhoneKuaiBaoActivity.this, PhoneKuaiBaoInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

			}
		});

	}

	private void initValues() {
		titleText.setText("山山快报");
	}

	/**
	 * Every field of each news item is stored as its string form, whatever its JSON type.
	 */
	private void initData(JSONObject resjson) throws JSONException {
		JSONArray addressArr = resjson.getJSONArray("list");
		for (int i = 0; i < addressArr.length(); i++) {
			JSONObject json = addressArr.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String key = String.valueOf(it.next());
				// For {"id":12,"top":true} this stores "12" and "true"; a JSON null becomes
				// "null", and nested objects become their JSON text.
				String value = String.valueOf(json.get(key));
				map.put(key, value);
			}
			listData.add(map);
		}
		// A new adapter is set on each call, over the whole accumulated list.
		mAdapter = new PhoneKuaiBaoListAdapter<Map<String, String>>(PhoneKuaiBaoActivity.this, listData);
		listview.setAdapter(mAdapter);
	}

	@Override
	protected void locationSuccessful() {

	}

	@SuppressWarnings({ "rawtypes" })
	private void requestServer() {
		startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				BaseData baseData = new BaseData();
				// This request sends no parameters.
				TreeMap<String, String> map = new TreeMap<String, String>();
				baseData = (BaseData) HttpHelper.requestServerToParse(getApplicationContext(), "newsflash",
						"App", map, baseData);
				if (baseData.HTTP_STATUS == 2) {// host
												// is down ..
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
						// A non-success result with return code "0000" still sets flag true,
						// though no json is added here.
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
			}
		});
		downLoadData.start();
	}

	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			if (flag) {

				String jsonStr = data.getString("json");
				try {
					JSONObject json = new JSONObject(jsonStr);
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				sendAlertMessage(message);
			}
			// Runs on both branches, ending the loading indicator started in requestServer.
			stopLoading();
		};
	};
	// 返回首页
	View.OnClickListener gotoHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only closes this screen, with the same exit animation as the return button.
			PhoneKuaiBaoActivity.this.finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

		}
	};
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == topReturn) {

				// 返回
				finish();
				// 默认退出动画
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}

	};

}
