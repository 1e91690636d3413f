/*
 * Shows the help center as one flat list in which each category row is followed by its article
 * rows. requestServer calls "articleList" on a background thread and posts the outcome to
 * showMsgHeader on the UI thread, which parses the JSON and hands it to initData. initData
 * rebuilds myList and passes it to the adapter that was created earlier in initValues. Tapping an
 * article row opens PhoneHelpInfoActivity with the article id; tapping a category row only updates
 * the selection.
 */
package com.vallalix.app.activity.phone.mine;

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
import com.vallalix.app.activity.phone.PhoneHelpInfoActivity;
import com.vallalix.app.adapter.PhoneHelpListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneHelpActivity extends BaseActivity {
	// top
	private LinearLayout topReturn;
	private TextView titleText;
	private ListView listView;
	/**
	 * Flattened rows. Each map has cateName, cateId and type, where type is "cate" for a category
	 * header and "child" for an article.
	 */
	private List<Map<String, String>> myList;
	private PhoneHelpListAdapter<Object> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_help);
		initComponse();
		initValues();
		requestServer();
	}

	private void initComponse() {
		// 一。top
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		topReturn.setOnClickListener(click);
		listView = (ListView) findViewById(R.id.help_listview);
	}

	private void initValues() {
		titleText.setText("帮助中心");
		// The adapter is created before any data arrives and is refreshed later through
		// changeList, so it starts with myList as it stands before the first load.
		mAdapter = new PhoneHelpListAdapter<Object>(PhoneHelpActivity.this, myList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is recorded for every row, category headers included.
				mAdapter.setIndexSelect(position);
				Map<String, String> map = myList.get(position);
				if (!map.get("type").equals("cate")) {
					// For child rows cateId holds the article's aid, not a category id.
					String artId = map.get("cateId");
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					// The same aid is sent under both the id key and the list key.
					bd.putString("id", artId);
					bd.putString("list", artId);
					intent.putExtras(bd);
					intent.setClass(PhoneHelpActivity.this, PhoneHelpInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
				}
			}
		});
	}

	/**
	 * Example: a category with two articles yields three rows, its header followed by two
	 * children. A missing field or a non-array list throws JSONException to showMsgHeader, which
	 * shows the alert, and changeList is then never reached.
	 */
	private void initData(JSONObject resjson) throws JSONException {
		JSONArray addressArr = resjson.getJSONArray("list");
		myList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < addressArr.length(); i++) {
			Map<String, String> cateMap = new HashMap<String, String>();
			JSONObject json = addressArr.getJSONObject(i);
			cateMap.put("cateId", json.getString("cate_id"));
			cateMap.put("cateName", json.getString("cate_name"));
			cateMap.put("type", "cate");
			myList.add(cateMap);
			JSONArray list = json.getJSONArray("list");
			for (int j = 0; j < list.length(); j++) {
				JSONObject child = list.getJSONObject(j);
				Map<String, String> map = new HashMap<String, String>();
				map.put("cateName", child.getString("title"));
				map.put("cateId", child.getString("aid"));
				map.put("type", "child");
				myList.add(map);
			}
		}
		// The adapter sees the list only once every row has been built.
		mAdapter.changeList(myList);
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
				baseData = (BaseData) HttpHelper
						.requestServerToParse(getApplicationContext(), "articleList", "App", map, baseData);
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

	/**
	 * stopLoading runs after both branches, so the indicator started in requestServer ends even
	 * when parsing or initData fails.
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
				try {
					JSONObject json = new JSONObject(jsonStr);
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					// On the flag-true path, message is the fixed string set in requestServer or
					// the server's return message, so that text is what the alert shows.
					sendAlertMessage(message);
				}
			} else {
				sendAlertMessage(message);
			}
			stopLoading();
		};
	};
	// 返回首页
	View.OnClickListener gotoHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PhoneHelpActivity.this.finish();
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
