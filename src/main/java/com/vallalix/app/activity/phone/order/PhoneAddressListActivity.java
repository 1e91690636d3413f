/*
 * Shows the user's delivery addresses and lets the user add, edit, delete or make one the default,
 * sending each request to the Member service on a background thread. The int field ctype picks the
 * request: 0 lists, 1 deletes currentAddressId, 2 makes it the default. Callers set ctype and
 * currentAddressId before calling requestServer, because its thread reads them. Replies come back
 * through the showMsgHeader handler, which after a delete or default change sets ctype to 0 and
 * lists again. Row actions arrive from the adapter as messages to handler; when the screen is
 * opened with intent extras, picking an address makes it the default and closes the screen.
 */
package com.vallalix.app.activity.phone.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.adapter.PhoneAddresListAdapter;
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

public class PhoneAddressListActivity extends BaseActivity
{
	/**
	 * Each map holds one address object's keys and string values as returned by list_address; its
	 * positions match the adapter's rows and the position argument that handler receives.
	 */
	private List<Map<String, String>> listData = new ArrayList<Map<String, String>>(); // 收货地址列表集合

	/**
	 * 0 list, 1 delete, 2 set default; read by the worker thread in requestServer and by
	 * showMsgHeader, and reset to 0 after any failed reply.
	 */
	private int ctype = 0; // edit type

	private LinearLayout topReturn;
	private TextView titleText;

	private ListView listview;

	private PhoneAddresListAdapter mAdapter;
	private TextView topEditText;

	private String currentAddressId = ""; // 当前被操做的收货地址ID

	private boolean isFromOrder = false; // 是否从订单过来的

	/**
	 * Becomes true only after the first list is shown, so onResume reloads on later resumes and
	 * not right after onCreate's own request.
	 */
	private boolean isLoad = false;

	/**
	 * Receives row actions from PhoneAddresListAdapter: the Bundle carries the row position and a
	 * type, 3 to make it default, 1 to edit, 2 to delete.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			int position = msg.getData().getInt("position");
			int type = msg.getData().getInt("type");
			if (type == 3)
			{
				// Every view tagged "1" is reset to the unselected icon first, so only the tapped
				// row shows selected; views.get(position) relies on the adapter's view list being
				// indexed like listData.
				List<View> views = mAdapter.getListView();
				if (views.size() >= 1)
				{
					for (View v : views)
					{
						if (((String) v.getTag()).equals("1"))
						{
							ImageView img = (ImageView) v;
							img.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_n));
						}
					}

					ImageView img = (ImageView) views.get(position);
					img.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_y));

					Map<String, String> map = listData.get(position);
					currentAddressId = map.get("addressId");

					ctype = 2;
					requestServer();
				}
			}
			else if (type == 1)
			{
				Map<String, String> map = listData.get(position);

				// Arguments reach the edit screen through PhoneMainActivity's shared argument map.
				// initArgMap runs first so values from an earlier call are not carried over, except
				// in an order flow, whose cart reads its buy-now goodsId, cartId and storeId again.
				if (!isFromOrder)
					PhoneMainActivity.initArgMap(); // 初始化参数
				PhoneMainActivity.addArgStr("type", "update"); // 类型是编辑
				PhoneMainActivity.addArgStr("position", String.valueOf(position));
				PhoneMainActivity.addArgStr("info", map);

				Intent intent = new Intent();
				intent.setClass(PhoneAddressListActivity.this, PhoneAddressEditActivity.class);
				startActivity(intent);

				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
			else if (type == 2)
			{
				Map<String, String> map = listData.get(position);
				currentAddressId = map.get("addressId");
				showExitDialog();
			}
		}
	};
	View.OnClickListener click = new View.OnClickListener() // 新建收货地址
	{
		@Override
		public void onClick(View v)
		{
			if (!isFromOrder)
				PhoneMainActivity.initArgMap(); // 初始化参数
			PhoneMainActivity.addArgStr("type", "add"); // 类型是添加
			Intent intent = new Intent();
			// In the order flow an empty Bundle is attached, so the receiving intent's getExtras
			// is non-null, the same test initValues uses here to detect the order flow.
			if (isFromOrder)
			{
				Bundle bd = new Bundle();
				intent.putExtras(bd);
			}

			intent.setClass(PhoneAddressListActivity.this, PhoneAddressEditActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivityManagerTool.getActivityManager().add(this);

		setContentView(R.layout.phone_shan_accout_addr);

		initComponse();
		initValues();

		// First list load; ctype is still 0 at this point.
		requestServer();
	}

	private void initComponse()
	{
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);

		topReturn.setOnClickListener(gotoHome);

		topEditText = (TextView) findViewById(R.id.common_right_title);
		topEditText.setVisibility(View.VISIBLE);
		topEditText.setOnClickListener(click);

		titleText = (TextView) findViewById(R.id.common_title);

		listview = (ListView) findViewById(R.id.shan_setting_address_listview);
	}

	private void initValues()
	{
		titleText.setText("地址管理");
		topEditText.setText("新建");

		// Any extras at all mark the order flow; only then do row taps make an address the
		// default, and a successful reply closes the screen.
		Bundle bd = getIntent().getExtras();
		if (bd != null)
		{
			isFromOrder = true;

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Map<String, String> map = listData.get(position);
					currentAddressId = map.get("addressId");

					ctype = 2;
					requestServer();
				}
			});
		}
	}

	/**
	 * 初始化数据 ： 用于加载收货地址列表
	 * 
	 * @param resjson
	 * @throws JSONException
	 */
	private void initData(JSONObject resjson) throws JSONException
	{
		JSONArray addressArr = resjson.getJSONArray("addressList");
		for (int i = 0; i < addressArr.length(); i++)
		{
			JSONObject json = addressArr.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();

			Iterator<String> it = json.keys(); // 获得json里的所有key
			while (it.hasNext())
			{
				String key = String.valueOf(it.next());
				// Each value is cast to String, so a non-string JSON value makes initData throw,
				// and showMsgHeader's catch turns that into the 服务器错误 alert.
				String value = (String) json.get(key);
				map.put(key, value);
			}

			listData.add(map);
		}

		// A new adapter is built on every load so that it holds the current listData instance,
		// which each list reply replaces.
		mAdapter = new PhoneAddresListAdapter(this, listData, handler);
		listview.setAdapter(mAdapter);

		isLoad = true;
	}

	@Override
	public void showExitDialog()
	{
		Dialog dialog = new AlertDialog.Builder(this).setMessage("是否删除收货地址？").setTitle("山山提示").setPositiveButton("确认", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// ctype is set before requestServer because the worker thread reads it when it
				// runs; currentAddressId was already set by the handler's type 2 branch.
				ctype = 1;
				dialog.dismiss();

				requestServer();
			}
		})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 访问服务端
	 */
	private void requestServer()
	{
		startLoading();

		Thread downLoadData = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				Bundle bundle = new Bundle();

				BaseData baseData = new BaseData();
				TreeMap<String, String> map = new TreeMap<String, String>();
				// Every action sends userId; TreeMap keeps its keys sorted, so for a delete the
				// map holds addressId and then userId.
				map.put("userId", (String) VerbierData.getUserInfo(getApplicationContext()).get("userId"));

				if (ctype == 0)
				{// 地址列表
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), "list_address", "Member", map, baseData);
				}
				else if (ctype == 1)
				{// 删除地址
					map.put("addressId", currentAddressId);
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), "delete_address", "Member", map, baseData);
				}
				else if (ctype == 2)
				{// 设置为默认地址
					map.put("addressId", currentAddressId);
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), "edit_default_address", "Member", map, baseData);
				}

				// 首先判断，网络通信是否正常
				if (baseData.HTTP_STATUS == 2)
				{
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
				else if (baseData.isSuccess())
				{ // 处理正常数据部分
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					// Only this branch puts json, which the list branch of showMsgHeader parses.
					bundle.putString("json", baseData.json.toString());

					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
				else
				{
					// When isSuccess is false, return code "0000" still yields flag true, with no
					// json in the bundle; any other code shows the server's return message.
					if (!baseData.getReturnCode().equals("0000"))
					{
						bundle.putBoolean("flag", false);
					}
					else
					{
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

	/**
	 * Runs on the thread that created it, with the worker's result, and branches on ctype, the
	 * same field that chose the request.
	 */
	Handler showMsgHeader = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			Bundle data = msg.getData();
			boolean success = data.getBoolean("flag");
			String message = data.getString("message");

			if (success)
			{
				if (ctype == 0)
				{ // 获取地址列表
					String jsonStr = data.getString("json");

					try
					{
						JSONObject json = new JSONObject(jsonStr);

						// A fresh list is assigned before initData appends to it, so a reload
						// replaces the old rows rather than adding to them.
						listData = new ArrayList<Map<String, String>>();
						initData(json); // 加载数据

					}
					catch (Exception e)
					{
						e.printStackTrace();
						sendAlertMessage("服务器错误");
					}
				}
				else if (ctype == 1)
				{ // 删除地址
					// The shown list is emptied while it is fetched again; the reply replaces
					// listData.
					listData.clear();
					mAdapter.notifyDataSetChanged();
					sendAlertMessage("删除成功！");

					ctype = 0; // 重新获取列表
					requestServer();
				}
				else if (ctype == 2)
				{ // 编辑默认地址状态
					// In the order flow a successful default change ends the screen; the return
					// skips the stopLoading call below.
					if (isFromOrder)
					{
						finish();
						overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
						return;
					}
					else
					{
						listData.clear();
						mAdapter.notifyDataSetChanged();
						sendAlertMessage("修改成功！");

						ctype = 0; // 重新获取列表
						requestServer();
					}
				}
			}
			else
			{
				// ctype goes back to 0 so the next request, for example from onResume, lists again
				// instead of repeating the failed delete or default change.
				ctype = 0;
				sendAlertMessage(message);
			}

			stopLoading();
		}
	};

	/**
	 * Back button: closes the screen with the same reverse slide used after a default change in
	 * the order flow.
	 */
	View.OnClickListener gotoHome = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};

	@Override
	protected void locationSuccessful()
	{
	}

	@Override
	protected void onResume()
	{
		if (isLoad)
		{
			// The list is reloaded, and replaced when the reply arrives, so edits made on the edit
			// screen show up when returning here.
			requestServer();
		}
		super.onResume();
	}
}
