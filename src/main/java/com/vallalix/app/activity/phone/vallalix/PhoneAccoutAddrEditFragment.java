/*
 * Creates or edits a shipping address made of name, phone, street text, a default flag and a
 * province, city and district. The three regions are chosen on three linked wheels whose rows come
 * from CityDbOpter. onCreateView runs initSize, initComponse, initValues and initData in that
 * order. initData must follow initValues because it preselects the wheels from the region ids that
 * edit mode derives. Changing the province wheel reloads cities and then districts, and the city
 * wheel reloads districts. Submitting posts the form from a worker thread and hands the outcome to
 * showMsgHeader, which reports it and, after a successful add, returns to the address list.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.common.sqlite.CityDbOpter;
import com.vallalix.app.componse.pickervew.ArrayWheelAdapter;
import com.vallalix.app.componse.pickervew.OnWheelChangedListener;
import com.vallalix.app.componse.pickervew.WheelView;
import com.vallalix.app.tools.HttpHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhoneAccoutAddrEditFragment extends Fragment {

	private View mView;
	private PhoneMainActivity main;
	private TextView titleText;
	private LinearLayout topReturn;
	private RelativeLayout rootLayout;
	private Button submitBtn;
	// 地址
	private EditText nameEdit, phoneEdit, addrEdit;
	private TextView provText, cityText, areaText;
	private WheelView provinceView, cityView, areaView;
	private LinearLayout areaLayout;

	private Button cancelBtn, okBtn;
	private ImageView defImg, selectBtn;
	private RelativeLayout defBtn;
	/**
	 * Feeds the wheel lists and, in edit mode, walks regionId up to its city and province ids.
	 */
	private CityDbOpter db;
	private String[] provinceArray, cityArray;
	private String[] areaArray;
	private List<Map<String, String>> cityList, provinceList;
	private List<Map<String, String>> areaList;
	/**
	 * otype "add" means a new address; any other value edits addrMap. When adding, regionId,
	 * cityId and shengId stay null, so every wheel starts at index 0.
	 */
	private String otype, regionId, cityId, shengId;
	private Map<String, String> addrMap;
	/**
	 * Sent to the server as "1" or "0"; it starts at 1, so a new address is default unless
	 * toggled.
	 */
	private int isDefault = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_shan_accout_addr_edit, null);
		main = (PhoneMainActivity) getActivity();
		db = new CityDbOpter(main);
		initSize();
		initComponse();
		initValues();
		initData();
		return mView;
	}

	// 设置触控事件
	View.OnTouchListener funTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v != nameEdit || v != phoneEdit || v != addrEdit) {
				InputMethodManager inputManager = (InputMethodManager) main
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Action 0 is ACTION_DOWN, so the keyboard of all three fields is hidden as a
				// touch lands on the root layout; returning false lets the touch carry on.
				if (event.getAction() == 0) {
					inputManager.hideSoftInputFromWindow(
							nameEdit.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(
							phoneEdit.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(
							addrEdit.getWindowToken(), 0);
				}
			}
			return false;
		}
	};
	// 添加响应事件
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click hides the keyboard of all three fields before it is handled.
			InputMethodManager inputManager = (InputMethodManager) main
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			inputManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			inputManager.hideSoftInputFromWindow(addrEdit.getWindowToken(), 0);
			if (v == topReturn) {
				main.phoneMainFragment
						.hideVallaLixFragment(new PhoneAccoutAddrFragment());
			} else if (v == submitBtn) {
				requestServer();
			} else if (v == defBtn) {
				// Toggles between 1 and 0 and swaps the check image to match.
				if (isDefault == 1) {
					isDefault = 0;
					defImg.setImageDrawable(main.getResources().getDrawable(
							R.drawable.product_filter_select_n));
				} else {
					isDefault = 1;
					defImg.setImageDrawable(main.getResources().getDrawable(
							R.drawable.product_filter_select_y));
				}
			} else if (v == cancelBtn) {
				// Cancel hides the picker and keeps the labels as they were.
				areaLayout.setVisibility(View.INVISIBLE);
			} else if (v == okBtn) {
				// The labels take full names from the lists at the wheel positions, not the
				// shortened wheel text.
				int provIndex = provinceView.getCurrentItem();
				int cityIndex = cityView.getCurrentItem();
				int areaIndex = areaView.getCurrentItem();
				provText.setText(provinceList.get(provIndex).get("name"));
				cityText.setText(cityList.get(cityIndex).get("name"));
				areaText.setText(areaList.get(areaIndex).get("name"));
				areaLayout.setVisibility(View.INVISIBLE);
			} else if (v == selectBtn) {
				if (areaLayout.getVisibility() == View.INVISIBLE) {
					areaLayout.setVisibility(View.VISIBLE);
				} else {
					areaLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	// --Function------------------------------------------------------------
	@SuppressLint("NewApi")
	private void initComponse() {
		// 头部按钮
		topReturn = (LinearLayout) mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView) mView.findViewById(R.id.common_title);
		rootLayout = (RelativeLayout) mView.findViewById(R.id.root_layout);
		rootLayout.setOnTouchListener(funTouch);
		submitBtn = (Button) mView.findViewById(R.id.addr_edit_sumbit_btn);
		submitBtn.setOnClickListener(click);

		// 选择
		areaLayout = (LinearLayout) mView.findViewById(R.id.shan_select_area);
		defBtn = (RelativeLayout) mView
				.findViewById(R.id.shan_address_edit_default);
		cancelBtn = (Button) mView.findViewById(R.id.shan_address_select_cancel);
		okBtn = (Button) mView.findViewById(R.id.shan_address_select_ok);
		selectBtn = (ImageView) mView.findViewById(R.id.shan_address_select_btn);
		defImg = (ImageView) mView.findViewById(R.id.shan_address_select_img);
		provinceView = (WheelView) mView.findViewById(R.id.picker_provice);
		cityView = (WheelView) mView.findViewById(R.id.picker_city);
		areaView = (WheelView) mView.findViewById(R.id.picker_area);
		provText = (TextView) mView.findViewById(R.id.shan_address_area_sheng);
		cityText = (TextView) mView.findViewById(R.id.shan_address_area_shi);
		areaText = (TextView) mView.findViewById(R.id.shan_address_area_qu);
		// 输入
		nameEdit = (EditText) mView
				.findViewById(R.id.shan_address_username_value);
		phoneEdit = (EditText) mView.findViewById(R.id.shan_address_tel_value);
		addrEdit = (EditText) mView.findViewById(R.id.shan_address_info_value);

		// 设置按钮响应
		defBtn.setOnClickListener(click);
		cancelBtn.setOnClickListener(click);
		okBtn.setOnClickListener(click);
		selectBtn.setOnClickListener(click);
	}

	@SuppressWarnings("deprecation")
	private void initSize() {
		int width = main.getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("width:" + width);
		// A width of 480 keeps WheelView's current sizes; 1080 sets 40 and 45; any other width
		// sets 20 and 30. These are static fields, so they apply to every WheelView, and they are
		// set before initData builds the wheels.
		if (width != 480) {
			if (width == 1080) {
				WheelView.ADDITIONAL_ITEM_HEIGHT = 40;
				WheelView.TEXT_SIZE = 45;
			} else {
				WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
				WheelView.TEXT_SIZE = 30;
			}
		}
	}

	// 初始化一些值
	@SuppressWarnings("unchecked")
	private void initValues() {
		otype = (String) main.getArgsMap("type");
		if (otype.equals("add")) {
			titleText.setText("新建地址");
		} else {
			// In edit mode addrMap supplies the field values and the ids used later by submit.
			addrMap = (Map<String, String>) main.getArgsMap("info");
			titleText.setText("修改地址");
			nameEdit.setText(addrMap.get("consignee"));
			phoneEdit.setText(addrMap.get("mobile"));
			addrEdit.setText(addrMap.get("address"));
			regionId = addrMap.get("regionId");
			// Walks the tree upward: the district id's parent is the city and the city's parent is
			// the province, so the wheels can preselect all three levels.
			cityId = db.getParentId(regionId);
			shengId = db.getParentId(cityId);

			// "0" means not default and any other value means default; a missing "isDefault" key
			// throws.
			if (addrMap.get("isDefault").equals("0")) {
				isDefault = 0;
				defImg.setImageDrawable(main.getResources().getDrawable(
						R.drawable.product_filter_select_n));
			} else {
				isDefault = 1;
				defImg.setImageDrawable(main.getResources().getDrawable(
						R.drawable.product_filter_select_y));
			}
		}
	}

	// 初始化数据
	private void initData() {
		// The top level is asked for with parent id "0". Each list must be non-empty, since
		// get(index) on an empty list throws.
		provinceList = db.getList("0");
		provinceArray = getArray(provinceList);
		// shengId is null when adding, so this resolves to 0, the first province.
		int index = getCurrentIndex(provinceList, shengId);
		provText.setText(provinceList.get(index).get("name"));
		provinceView.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
		provinceView.setCurrentItem(index);
		provinceView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changeCityView(newValue);
			}
		});
		// 城市的区县列表由 changeCityView 一并加载
		changeCityView(index);
	}

	private void changeCityView(int index) {
		// cityId still holds the edited address's city, so after a switch to a province without
		// it, the lookup falls back to the first city.
		String cid = provinceList.get(index).get("id");
		cityList = db.getList(cid);
		cityArray = getArray(cityList);
		int cd = getCurrentIndex(cityList, cityId);
		cityText.setText(cityList.get(cd).get("name"));
		cityView.setAdapter(new ArrayWheelAdapter<String>(cityArray));
		cityView.setCurrentItem(cd);
		// Districts are loaded before the listener is attached, so this call does not depend on
		// the wheel's change event.
		changeAreaView(cd);
		cityView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changeAreaView(newValue);
			}
		});
	}

	private void changeAreaView(int index) {
		String aid = cityList.get(index).get("id");
		areaList = db.getList(aid);
		areaArray = getArray(areaList);
		// regionId selects the stored district; if it is absent from this list, the first district
		// is shown.
		int cd = getCurrentIndex(areaList, regionId);
		areaText.setText(areaList.get(cd).get("name"));
		areaView.setAdapter(new ArrayWheelAdapter<String>(areaArray));
		areaView.setCurrentItem(cd);
	}

	// 获取数组
	private String[] getArray(List<Map<String, String>> list) {
		int size = list.size();
		String[] args = new String[size];
		for (int i = 0; i < size; i++) {
			String name = list.get(i).get("name");
			// Names of 5 or more characters are cut to 4 characters plus "...", for example
			// "ABCDEF" becomes "ABCD...". The labels are filled from the full names in the
			// lists, so regionName is sent with the complete text.
			if (name.length() >= 5) {
				name = name.substring(0, 4) + "...";
			}
			args[i] = name;
		}
		return args;
	}

	// 获取位置
	private int getCurrentIndex(List<Map<String, String>> list, String argId) {
		// Returns the first position whose "id" equals argId, or 0 if none matches or argId is
		// null. For example, ids "11", "12", "13" with argId "13" give 2.
		int index = 0;
		int cd = 0;
		Map<String, String> map;
		for (Iterator<Map<String, String>> iterator = list.iterator(); iterator
				.hasNext();) {
			map = iterator.next();
			String id = map.get("id");
			if (id.equals(argId)) {
				cd = index;
				break;
			}
			index++;
		}
		return cd;
	}

	// -Server-------------------------------------------------------------------------
	private void requestServer() {
		// The loading indicator shown here is stopped in showMsgHeader for every outcome.
		main.startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				BaseData baseData = new BaseData();
				// A TreeMap keeps the request parameters sorted by key.
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("userId",
						(String) VerbierData.getUserInfo(main).get("userId"));
				map.put("consignee", nameEdit.getText().toString());
				// Province, city and district labels joined by tabs, for example "A\tB\tC".
				String str = provText.getText().toString() + "\t"
						+ cityText.getText().toString() + "\t"
						+ areaText.getText().toString();
				map.put("regionName", str);
				map.put("address", addrEdit.getText().toString());
				map.put("mobile", phoneEdit.getText().toString());
				map.put("zipcode", "");
				int areaIndex = areaView.getCurrentItem();
				// regionId is read from areaList at the district wheel's current position.
				map.put("regionId", (String) areaList.get(areaIndex).get("id"));
				map.put("isDefault", String.valueOf(isDefault));
				if (otype.equals("add")) {
					baseData = HttpHelper.requestServerToParse(main,
							"add_address", "Member", map, baseData);
				} else {
					// Edit mode also sends addressId and calls edit_address instead of
					// add_address, both under "Member".
					map.put("addressId", addrMap.get("addressId"));
					baseData = HttpHelper.requestServerToParse(main,
							"edit_address", "Member", map, baseData);
				}

				// HTTP_STATUS 2 is reported as a failure; isSuccess() is reported as success.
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
					// An unsuccessful result still counts as success when its return code is
					// "0000", and the server's message is passed on.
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

	/**
	 * Created with the fragment, so it runs on the looper of the thread that builds it and turns
	 * the worker's bundle into UI feedback.
	 */
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			boolean flag = bundle.getBoolean("flag");
			String message = bundle.getString("message");

			if (flag) {
				Toast.makeText(main, "操作成功！", Toast.LENGTH_LONG).show();
				// After a successful add, the loading indicator is stopped and the address list is
				// shown. A successful edit falls through to stopLoading and stays on the form.
				if (otype.equals("add")) {
					main.stopLoading();
					PhoneAccoutAddrFragment fragment = new PhoneAccoutAddrFragment();
					main.phoneMainFragment.hideVallaLixFragment(fragment);
					return;
				}
			} else {
				// On failure, the message from the bundle is shown as an alert.
				main.sendAlertMessage(message);
			}
			main.stopLoading();

		};
	};
}
