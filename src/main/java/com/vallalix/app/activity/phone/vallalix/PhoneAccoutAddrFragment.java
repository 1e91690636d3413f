/*
 * Shows the user's address list and lets them edit a row, delete one, or choose one through the
 * "edit_default_address" action. Every server call runs on a worker thread started by
 * requestServer, which posts a Bundle to showMsgHeader on the UI thread. The field ctype chooses
 * both which action the thread sends and how showMsgHeader handles the reply. After a successful
 * delete or default change, the handler resets ctype to 0, empties listData and reloads the list.
 * The adapter reports row taps through handler, and currentAddressId carries the tapped row's id
 * into the next request.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.adapter.PhoneAddresListAdapter;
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

public class PhoneAccoutAddrFragment extends Fragment {
	private View mView;
	private PhoneMainActivity main;
	private LinearLayout topReturn;
	private TextView topEditText;
	private TextView titleText;
	
	private ListView listview;
	private PhoneAddresListAdapter mAdapter;
	private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	/**
	 * Request mode shared by the worker thread and the reply handler: 0 lists, 1 deletes, 2 sends
	 * edit_default_address. It must be set before requestServer is called, because the thread
	 * reads it when it runs, not when it is started.
	 */
	private int ctype = 0;
	/**
	 * Holds the "addressId" of the last row acted on. It is only added to the request for modes 1
	 * and 2.
	 */
	private String currentAddressId = "";
	
	/**
	 * Receives row events from PhoneAddresListAdapter as a Bundle with "position" and "type".
	 * Position indexes both listData and the adapter's view list, so the two must stay in the same
	 * order.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
		    super.handleMessage(msg);
		    int position = msg.getData().getInt("position");
		    int type = msg.getData().getInt("type");
		    
		    // Type 3 first resets every view tagged "1" to the unselected drawable, then marks
		    // only the tapped row as selected before sending the mode-2 request.
		    if (type == 3) {
		    	List<View> views = mAdapter.getListView();
		    	if (views.size() >= 1) {
		    		for (View v : views) {
		    			if (((String)v.getTag()).equals("1")) {
		    				ImageView img = (ImageView)v;
		    				img.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
		    			}
		    		}
		    		ImageView img = (ImageView)views.get(position);
		    		img.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
		    		
		    		Map<String, String> map = listData.get(position);
		    		currentAddressId = map.get("addressId");
		    		ctype = 2;
					requestServer();
		    	}
		    } else if (type == 1) {
		    	Map<String, String> map = listData.get(position);
		    	// The argument map is reset first so the edit fragment sees only these three
		    	// entries.
		    	PhoneMainActivity.initArgMap();
		    	PhoneMainActivity.addArgStr("type", "update");
		    	PhoneMainActivity.addArgStr("position", String.valueOf(position));
		    	PhoneMainActivity.addArgStr("info", map);
		    	main.phoneMainFragment.showVallaLixFragment(new PhoneAccoutAddrEditFragment());
		    } else if (type == 2) {
		    	// Type 2 only records the id; nothing is deleted unless the dialog is confirmed.
		    	Map<String, String> map = listData.get(position);
		    	currentAddressId = map.get("addressId");
		    	showExitDialog();
		    }
		   }
	  };

	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_shan_accout_addr, null);
		main = (PhoneMainActivity)getActivity();
		initComponse();
		initValues();
		// The first request lists addresses, because ctype starts at 0.
		requestServer();
		return mView;
	}
	
	@SuppressLint("NewApi")
	private void initComponse () {
		topReturn = (LinearLayout)mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		
		topEditText = (TextView)mView.findViewById(R.id.common_right_title);
		topEditText.setVisibility(View.VISIBLE);
		topEditText.setOnClickListener(click);
		
		titleText = (TextView)mView.findViewById(R.id.common_title);
		
		listview = (ListView)mView.findViewById(R.id.shan_setting_address_listview);
	}
	
	private void initValues () {
		titleText.setText("地址管理");
		topEditText.setText("新建");
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			if (v == topReturn) {
				main.phoneMainFragment.hideVallaLixFragment(new PhoneAccoutSettingFragment());
			} else if (v == topEditText) {
				PhoneMainActivity.initArgMap();
				PhoneMainActivity.addArgStr("type", "add");
				main.phoneMainFragment.showVallaLixFragment(new PhoneAccoutAddrEditFragment());
			}
		}
	};
	
	/**
	 * Copies each element of "addressList" into a String map, so {"addressId":"5","name":"A"}
	 * becomes a map with those two keys. Any value that is not a String fails the cast, and the
	 * caller's catch turns that into the server-error alert. Rows are appended to listData, so
	 * callers must clear it before reloading, and a new adapter replaces the old one each time.
	 */
	private void initData (JSONObject resjson) throws JSONException {
		JSONArray addressArr = resjson.getJSONArray("addressList");
		for (int i = 0; i < addressArr.length(); i++) {
			JSONObject json = addressArr.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			@SuppressWarnings("rawtypes")
			Iterator it = json.keys();
			while (it.hasNext()) {
				String key = String.valueOf(it.next());
				String value = (String) json.get(key);
				map.put(key, value);
			}
			listData.add(map);
		}
		mAdapter = new PhoneAddresListAdapter(main, listData, handler);
		listview.setAdapter(mAdapter);
	}
	
	
	/**
	 * Confirm switches to mode 1 and sends the delete for currentAddressId. Cancel only closes the
	 * dialog and leaves ctype unchanged.
	 */
	public void showExitDialog() {
		Dialog dialog = new AlertDialog.Builder(main).setMessage("是否删除收货地址？")
				.setTitle("山山提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ctype = 1;
						dialog.dismiss();
						requestServer();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * Runs on the UI thread. It stops the loading indicator first, so that happens for every
	 * reply, including failures.
	 */
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage (Message msg) {
		    super.handleMessage(msg);
		    main.stopLoading();
		    Bundle data = msg.getData();
		    boolean flag = data.getBoolean("flag");
		    String message = data.getString("message");
		    if (flag) {
		    	if (ctype == 0) {
		    		String jsonStr = data.getString("json");
				    JSONObject json;
					try {
						json = new JSONObject(jsonStr);
						initData(json);
					} catch (Exception e) {
						e.printStackTrace();
						main.sendAlertMessage("服务器错误");
					}
		    	} else if (ctype == 1) {
		    		// Cleared before the reload because initData appends to listData.
		    		listData.clear();
		    		main.sendAlertMessage("删除成功！");
		    		ctype = 0;
					requestServer();
		    	} else if (ctype == 2) {
		    		listData.clear();
		    		main.sendAlertMessage("修改成功！");
		    		ctype = 0;
					requestServer();
		    	}
		    } else {
		    	main.sendAlertMessage(message);
		    }
		}
	};
	
	/**
	 * The worker always sends userId, and adds addressId in modes 1 and 2. The reply maps to one
	 * of three outcomes. HTTP_STATUS 2 gives a failure with a fixed message. isSuccess gives flag
	 * true plus the response JSON. Otherwise flag is true only when the return code is "0000", and
	 * the server's message is passed along.
	 */
	private void requestServer () {
		main.startLoading();
		Thread downLoadData = new Thread(new Runnable() {
		 @Override
		 public void run() {
		  Message msg = new Message();
		  Bundle bundle = new Bundle();
		  BaseData baseData = new BaseData();
		  TreeMap<String, String> map = new TreeMap<String, String>();
		  map.put("userId", (String)VerbierData.getUserInfo(main).get("userId"));
		  if (ctype == 0) {
			  baseData = HttpHelper.requestServerToParse(main, "list_address", "Member", map, baseData);  
		  } else if (ctype == 1) {
			  map.put("addressId", currentAddressId);
			  baseData = HttpHelper.requestServerToParse(main, "delete_address", "Member", map, baseData);
		  } else if (ctype == 2) {
			  map.put("addressId", currentAddressId);
			  baseData = HttpHelper.requestServerToParse(main, "edit_default_address", "Member", map, baseData);
		  }
		  if (baseData.HTTP_STATUS == 2) {
		   bundle.putBoolean("flag", false);
		   bundle.putString("message", "服务器错误");
		   msg.setData(bundle);
		   showMsgHeader.sendMessage(msg);
		  } else if (baseData.isSuccess()){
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

}
