/*
 * Fetches the news flash list from the server on a worker thread and shows it in a list view. The
 * worker posts flag, message and json to showMsgHeader, which parses the json and calls initData
 * to fill listData and bind the adapter, or alerts the message. Tapping an item stores its map as
 * the wenzhang argument on PhoneMainActivity and opens PhoneKuaiBaoInfoFragment.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.fragment.PhoneMineFragment;
import com.vallalix.app.adapter.PhoneKuaiBaoListAdapter;
import com.vallalix.app.common.data.BaseData;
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
 * 
 * 山山快报
 *
 */
public class PhoneKuaiBaoFragment extends Fragment {

	private LinearLayout topReturn;
	private ListView listview;
	private PhoneMainActivity main;
	private View mView;
	private TextView titleText;
	
	/**
	 * Created once with the fragment and only appended to, so each successful response adds its
	 * items after any already held.
	 */
	private List<Map<String, String>> listData=new ArrayList<Map<String,String>>();
	private PhoneKuaiBaoListAdapter mAdapter;
	
	private int ctype=0;
	private String currentAddressId="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_shan_accout_addr, null);
		
		main = (PhoneMainActivity) getActivity();
		
		initComponse();
		initValues();	
		requestServer();
		return mView;
	}

	@SuppressLint("NewApi")
	private void initComponse() {
		topReturn = (LinearLayout) mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView) mView.findViewById(R.id.common_title);
		listview=(ListView)mView.findViewById(R.id.shan_setting_address_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Map<String ,String> map=listData.get(position);
				// The tapped item's map is handed over under the key wenzhang before the detail
				// fragment is shown, so the position must index listData as bound to the adapter.
				PhoneMainActivity.initArgMap();
				PhoneMainActivity.addArgStr("wenzhang", map);
				mAdapter.setMySelection(position);
				main.phoneMainFragment.showVallaLixFragment(new PhoneKuaiBaoInfoFragment());
			}
		});
	}
	
	private void initValues() {
		titleText.setText("山山快报");
	}
	
	private void initData(JSONObject resjson) throws JSONException{
	
			// Throws when the response has no list array; the handler catches that and shows the
			// alert.
			JSONArray addressArr=resjson.getJSONArray("list");	
			for(int i=0;i<addressArr.length();i++){
				JSONObject json=addressArr.getJSONObject(i);
				Map<String, String> map=new HashMap<String, String>();
				Iterator<String> it = json.keys(); 
			    while (it.hasNext()) { 
			    	String key=String.valueOf(it.next());
			    	// Every value is stored as its string form, whatever its JSON type.
			    	String value=String.valueOf(json.get(key));
			    	map.put(key, value);
			   }
			   listData.add(map);
			}
		
		mAdapter=new PhoneKuaiBaoListAdapter<Map<String,String>>(main, listData);
		listview.setAdapter(mAdapter);
		
	}
	
	/**
	 * Sends the newsflash request with no parameters and reports through showMsgHeader in the same
	 * flag, message and json layout as the history screen.
	 */
	private void requestServer() {
		main.startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			public void run() {
			    Message msg = new Message();
				Bundle bundle = new Bundle();
				BaseData baseData = new BaseData();
				TreeMap<String, String> map = new TreeMap<String, String>();	
				baseData = HttpHelper.requestServerToParse(main, "newsflash", "App", map, baseData);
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
						// Return code 0000 is posted with flag true but without json.
						if(!baseData.getReturnCode().equals("0000")){							
							bundle.putBoolean("flag", false);
						}else{							
							bundle.putBoolean("flag", true);
						}	
						bundle.putString("message",baseData.getReturnMessage());					
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}
				}
			}
		});
		downLoadData.start();
	}
	
	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==topReturn){
				main.phoneMainFragment.changeMainFragment(new PhoneMineFragment(), 4);
			}
		}
	}; 
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");				
			if (flag) {		
				String jsonStr=data.getString("json");
				// Any failure while parsing or filling the list, including a missing list array,
				// falls back to alerting the worker's message.
				try {
					JSONObject json=new JSONObject(jsonStr);
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					main.sendAlertMessage(message);
				}
				
			} else {
				main.sendAlertMessage(message);
			}
			// Loading stops on every outcome, success or failure.
			main.stopLoading();				
		}
	};
}
