/*
 * Lists the user's orders filtered by status and handles the buttons on each row. onResume
 * requests both the order list (listHandler) and the per-status counts (countHandler). Each
 * request runs on a background thread in requestServer and returns a Bundle with "flag" plus
 * either "json" or "message" to a Handler on the main thread. The filter dropdown shares
 * filterIndex with the request and the title, so picking a status refetches the list. Row buttons
 * post "action_row" strings to doHandler, which opens another screen with the row passed through
 * PhoneMainActivity's argument table, or sends cart-add or ship-reminder requests whose replies go
 * to actionHandler.
 */
package com.vallalix.app.activity.phone.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.adapter.PhoneOrderListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.config.MC_Mapi;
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

/**
 * 我的订单：按状态（extra "status"：1待付款 2待发货 3待收货 4待评价，无则全部）列出订单，
 * 标题下拉切换状态并显示各状态数量；行内按钮付款、物流、评价、重新购买、提醒发货、确认收货，点行进入详情。
 */
public class PhoneOrderListActivity extends BaseActivity {

	private LinearLayout topReturn, filterLayout;
	private TextView titleText;
	private ListView orderListView, filterListView;
	private PhoneOrderListAdapter<Map<String, Object>> adapter;
	private List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
	private FilterAdapter filterAdapter;

	/**
	 * The four filter arrays are parallel and indexed by filterIndex. Position 0 means all orders
	 * and sends an empty status. filterKeys names the JSON field holding each position's count;
	 * position 0 has none, so its count stays empty.
	 */
	private String[] filterTitles = { "全部订单", "待付款", "待发货", "待收货", "待评价" };
	private String[] filterStatus = { "", "1", "2", "3", "4" };
	private String[] filterKeys = { "", "payOrderNumber", "shipOrderNumber", "receOrderNumber", "evaOrderNumber" };
	private String[] filterNumbers = { "", "", "", "", "" };
	private int filterIndex = 0;
	/** 重新购买：商品数与已加入购物车数 */
	private int reBuySize = 0, reBuyNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_order_list);
		initComponse();
		Bundle bd = getIntent().getExtras();
		String status = bd == null ? null : bd.getString("status");
		// Every entry is compared, so a missing or unknown status leaves filterIndex at 0. For
		// example, status "3" selects index 3, "待收货".
		for (int i = 0; i < filterStatus.length; i++) {
			if (filterStatus[i].equals(status)) {
				filterIndex = i;
			}
		}
		// Only the title is set here; the list itself is first loaded by onResume, which follows
		// onCreate.
		titleText.setText(filterTitles[filterIndex] + " ▼");
	}

	private void initComponse() {
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		topReturn.setOnClickListener(click);
		titleText.setOnClickListener(click);
		orderListView = (ListView) findViewById(R.id.shan_order_listview);
		// The adapter gets doHandler so row buttons can report clicks back here; listHandler later
		// hands it each new list through ChangeListData.
		adapter = new PhoneOrderListAdapter<Map<String, Object>>(this, orderList, doHandler);
		orderListView.setAdapter(adapter);
		filterLayout = (LinearLayout) findViewById(R.id.shan_order_filter_layout);
		filterLayout.setOnClickListener(click);
		filterListView = (ListView) findViewById(R.id.shan_order_filter_listview);
		filterAdapter = new FilterAdapter();
		filterListView.setAdapter(filterAdapter);
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a filter moves the check mark and reloads the list with the new status;
				// the counts are not refetched.
				filterIndex = position;
				titleText.setText(filterTitles[filterIndex] + " ▼");
				filterLayout.setVisibility(View.GONE);
				filterAdapter.notifyDataSetChanged();
				requestList();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到列表都重新加载（付款、收货、评价后状态已变）
		requestList();
		// The counts request starts with an empty map; requestServer adds userId before sending.
		requestServer("list_allorder_status", MC_Mapi.CLASS_NAME_MEMBER, new TreeMap<String, String>(), countHandler);
	}

	private void requestList() {
		startLoading();
		TreeMap<String, String> map = new TreeMap<String, String>();
		// The empty status at index 0 asks for orders of every status.
		map.put("status", filterStatus[filterIndex]);
		requestServer(MC_Mapi.METHOD_NAME_USER_MY_ORDER, MC_Mapi.CLASS_NAME_USER, map, listHandler);
	}

	/** 后台请求，结果（flag、message、json）交给 handler */
	private void requestServer(final String method, final String className, final TreeMap<String, String> map,
			final Handler handler) {
		Thread downLoadData = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// userId is written on the worker thread into the map the caller passed, so each
				// call needs its own map.
				map.put("userId", (String) VerbierData.getUserInfo(getApplicationContext()).get("userId"));
				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(getApplicationContext(), method, className, map, baseData);
				// HTTP_STATUS 2 is treated as a connection failure and is checked before
				// isSuccess; any other failure shows the server's return message.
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
				// These Handlers are fields created with the activity on the main thread, so
				// results are handled on the UI thread.
				handler.sendMessage(msg);
			}
		});
		downLoadData.start();
	}

	/** 订单数组转为 Map 列表，order_goods 存为 orderGoods（同 PhoneOrderInfoActivity） */
	private List<Map<String, Object>> getOrderList(JSONArray orderArray) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Each order becomes a map. The "order_goods" array is converted recursively and stored as
		// a nested list under "orderGoods". Every other field is expected to be a JSON string
		// because of the cast below.
		for (int i = 0; i < orderArray.length(); i++) {
			JSONObject order = orderArray.getJSONObject(i);
			Map<String, Object> orderMap = new HashMap<String, Object>();
			Iterator<String> it = order.keys();
			while (it.hasNext()) {
				String key = it.next();
				if (key.equals("order_goods")) {
					orderMap.put("orderGoods", getOrderList(order.getJSONArray(key)));
				} else {
					orderMap.put(key, (String) order.get(key));
				}
			}
			list.add(orderMap);
		}
		return list;
	}

	Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			stopLoading();
			if (data.getBoolean("flag")) {
				// A parse error is only logged, so the previous list stays on screen.
				try {
					JSONObject json = new JSONObject(data.getString("json"));
					// doHandler looks rows up by position in orderList, so this field must stay
					// the same list the adapter shows.
					orderList = getOrderList(json.getJSONArray("orderList"));
					adapter.ChangeListData(orderList);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				sendAlertMessage(data.getString("message"));
			}
		}
	};

	Handler countHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			if (data.getBoolean("flag")) {
				try {
					JSONObject json = new JSONObject(data.getString("json"));
					// Starts at 1 because "all" has no count field. A missing key ends the loop
					// through the exception, keeping counts already copied but skipping the
					// redraw.
					for (int i = 1; i < filterKeys.length; i++) {
						filterNumbers[i] = json.getString(filterKeys[i]);
					}
					filterAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/** 提醒发货、重新购买的结果 */
	Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// reBuySize tells the two request kinds apart. 0 means the reply is for a ship
			// reminder. Otherwise each successful cart-add reply counts up, and the toast shows
			// when the last one arrives; for example, three goods toast on the third success. A
			// failed add shows its message and is not counted, so that batch never reaches its
			// toast.
			if (!data.getBoolean("flag")) {
				sendAlertMessage(data.getString("message"));
			} else if (reBuySize == 0) {
				Toast.makeText(getApplicationContext(), "已经提醒卖家发货", Toast.LENGTH_LONG).show();
			} else {
				reBuyNumber++;
				if (reBuyNumber == reBuySize) {
					reBuySize = 0;
					Toast.makeText(getApplicationContext(), "商品已经加入购物车！", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/** 行内按钮：orderType 为 "动作_行号"，1付款 2物流 3评价 4重新购买 5提醒发货 6确认收货 100详情 */
	Handler doHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// orderType such as "4_2" means action 4 on row 2. Any action outside 1–6, such as 100
			// for details, falls to the default case.
			String[] type = msg.getData().getString("orderType").split("_");
			Map<String, Object> row = orderList.get(Integer.parseInt(type[1]));
			// Every action stores the tapped row under "orderInfo", including the ones that open
			// no screen; PhoneOrderPayActivity reads it there to get the order id.
			PhoneMainActivity.addArgStr("orderInfo", row);
			Class<?> next = null;
			switch (Integer.parseInt(type[0])) {
			case 1:
				next = PhoneOrderPayActivity.class;
				break;
			case 2:
				next = PhoneOrderExpressActivity.class;
				break;
			case 3:
				next = PhoneEvaluateActivity.class;
				break;
			case 4:
				// Reorder sends one cart-add request with quantity 1 per goods item. The requests
				// run on separate threads and can finish in any order, which the counter in
				// actionHandler allows.
				List<Map<String, Object>> goods = (List<Map<String, Object>>) row.get("orderGoods");
				reBuySize = goods.size();
				reBuyNumber = 0;
				for (Map<String, Object> g : goods) {
					TreeMap<String, String> map = new TreeMap<String, String>();
					map.put("goodsId", g.get("goodsId").toString());
					map.put("quantity", "1");
					requestServer(MC_Mapi.METHOD_NAME_CART_ADD, MC_Mapi.CLASS_NAME_CART, map, actionHandler);
				}
				break;
			case 5:
				// Clearing reBuySize makes actionHandler treat the reply as a ship reminder.
				reBuySize = 0;
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("orderId", row.get("orderId").toString());
				requestServer(MC_Mapi.METHOD_NAME_MEMBER_NOTICE_SHIP, MC_Mapi.CLASS_NAME_MEMBER, map, actionHandler);
				break;
			case 6:
				next = PhoneOrderConfirmGetGoodsActivity.class;
				break;
			default:
				next = PhoneOrderInfoActivity.class;
				break;
			}
			// Only the navigation cases set next; reorder and ship reminder stay on this screen.
			if (next != null) {
				Intent intent = new Intent();
				intent.setClass(PhoneOrderListActivity.this, next);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		}
	};

	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == topReturn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else if (v == titleText) {
				// The title toggles the dropdown, and tapping the surrounding layout closes it.
				filterLayout.setVisibility(filterLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			} else if (v == filterLayout) {
				filterLayout.setVisibility(View.GONE);
			}
		}
	};

	/** 状态下拉：当前状态打勾，右边为数量 */
	class FilterAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(PhoneOrderListActivity.this).inflate(
					R.layout.phone_shan_order_filter_listview_content, parent, false);
			ImageView leftImg = (ImageView) view.findViewById(R.id.shan_filter_left_img);
			// INVISIBLE rather than GONE keeps the check mark's space, so the titles line up.
			leftImg.setVisibility(position == filterIndex ? View.VISIBLE : View.INVISIBLE);
			((TextView) view.findViewById(R.id.shan_filter_title)).setText(filterTitles[position]);
			((TextView) view.findViewById(R.id.shan_filter_numbers)).setText(filterNumbers[position]);
			return view;
		}

		@Override
		public int getCount() {
			return filterTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return filterTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	@Override
	protected void locationSuccessful() {
	}
}
