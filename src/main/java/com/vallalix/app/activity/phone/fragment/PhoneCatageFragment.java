/*
 * Shows a category browser: a left list of top-level categories and a right scroll view with one
 * grid section per category, followed by a recommended-brand section. onCreateView wires the views
 * and starts a background request; its result goes back through the showMsgHeader handler to
 * initData. initData fills categorylist and the left adapter, then posts initCataInfoTask, which
 * builds the right-hand sections. Tapping a left item scrolls the right side to the matching
 * section in ten timed steps of scrollStepTask. A search overlay lists stored keywords and opens
 * the product list for a typed or chosen keyword.
 */
package com.vallalix.app.activity.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.PhoneProductListActivity;
import com.vallalix.app.activity.phone.huodong.PhoneHuoDongActivity;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;
import com.vallalix.app.adapter.PhoneCatageChildListAdapter;
import com.vallalix.app.adapter.PhoneCatageListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCatageFragment extends Fragment {

	private ListView catageListview;
	private LinearLayout infoList;
	private LayoutInflater inflater;
	private PhoneCatageListAdapter mCAdapter;
	/**
	 * One map per server category, with cate_id, cate_name, advert, advert_url and child, a
	 * JSONArray. When the brand array parses, a last entry is added with cate_name, advert_url and
	 * band in place of child.
	 */
	private List<Map<String, Object>> categorylist;
	private ScrollView infoScrolView;

	/**
	 * The host activity, cast on creation; its loading indicator, sliding menu and alert are used
	 * throughout.
	 */
	private PhoneMainActivity main;
	private View mView;
	/**
	 * bandArr holds the server's brand array; initData sets it, and the last section built by
	 * initCataInfo reads it.
	 */
	private JSONArray goodsArr, bandArr;
	/** 是否存在三级分类 */
	boolean hasThreeCatage = false;
	/** fragment中的UI对象 */
	private RelativeLayout zhankaiLayout;
	private View backView;
	private EditText searchEdit;
	private RelativeLayout searchLayout;
	private Button clearHistorySearchBtn;
	private Button cancelSearchBtn;
	private ListView historyListView;
	private SimpleAdapter historyAdapter;
	private List<Map<String, String>> historyList;

	/** 记录2级分类list中每个view的高度 */
	private Map<Integer, Integer> infoMap = new HashMap<Integer, Integer>();
	/**
	 * Runs the delayed section build and every scroll step; removeCallbacks on it cancels a scroll
	 * still in progress.
	 */
	private Handler mHandle = new Handler();

	/** 记录分类切换滚动动画已执行的步数 **/
	private int changScrollIndex = 0;
	/** 记录分类切换时候前scrollTo的偏移量（前一点击位置的偏移量） **/
	private int changScrollOld = 0;
	/** 记录分类切换时候偏移量的步进数 **/
	private int changScrollSplit = 0;
	/** 记录分类切换时候的滚动方向（0向上，1向下） **/
	private int changScrollType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.phone_catage_main, null);

		main = (PhoneMainActivity) getActivity();

		// Views and listeners must be bound before requestServer, because its result is applied to
		// these views.
		initComponse();

		requestServer();

		return mView;
	}

	private void initComponse() {
		catageListview = (ListView) mView.findViewById(R.id.catage_listview);
		infoList = (LinearLayout) mView
				.findViewById(R.id.catage_info_linearLayout);
		inflater = LayoutInflater.from(main);
		infoScrolView = (ScrollView) mView.findViewById(R.id.catage_info);
		zhankaiLayout = (RelativeLayout) mView
				.findViewById(R.id.home_item_top);
		zhankaiLayout.setOnClickListener(click);
		backView = mView.findViewById(R.id.home_back);
		searchEdit = (EditText) mView.findViewById(R.id.home_item_top_search);

		searchLayout = (RelativeLayout) mView
				.findViewById(R.id.phone_home_search_layout);
		clearHistorySearchBtn = (Button) mView
				.findViewById(R.id.search_clear_history);
		historyListView = (ListView) mView
				.findViewById(R.id.phone_home_search_listview);
		cancelSearchBtn = (Button) mView.findViewById(R.id.search_cancel_history);

		// The dim back view closes the search overlay and clears the text on any touch, unless the
		// sliding menu's left side is showing. Returning true consumes every touch, so nothing
		// under it reacts.
		backView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!main.mSlidingMenu.isShowLeft()) {
					searchLayout.setVisibility(View.INVISIBLE);
					backView.setVisibility(View.INVISIBLE);
					searchEdit.setFocusable(false);
					searchEdit.setText("");
				}
				return true;
			}
		});

		historyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						searchLayout.setVisibility(View.INVISIBLE);
						searchEdit.setFocusable(false);
						Intent intent = new Intent();
						// A history row searches its keyword in the product list, as on home.
						intent.setClass(main,
								PhoneProductListActivity.class);
						intent.putExtra("type", "keywords");
						// The row position indexes historyList, which is the list backing the
						// adapter set when the overlay opened.
						intent.putExtra("value", historyList.get(arg2).get("title"));
						main.startActivity(intent);
						main.overridePendingTransition(R.anim.anim_from_right,
								R.anim.anim_to_left);
					}
				});

		// Shows the soft keyboard when the field gains focus and hides it when focus is lost.
		searchEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						InputMethodManager inputManager = (InputMethodManager) main
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (hasFocus) {
							inputManager.showSoftInput(searchEdit, 4);
						} else {
							inputManager.hideSoftInputFromWindow(
									searchEdit.getWindowToken(), 0);
						}
					}
				});

		searchEdit.setOnClickListener(click);
		clearHistorySearchBtn.setOnClickListener(click);
		cancelSearchBtn.setOnClickListener(click);

		// Returns true, consuming the key, only for Enter on a field that Tools.isNull treats as
		// empty. Enter with text hides the overlay and opens the product list with type keywords.
		// Every other key passes through.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isEntry = false;
				String keywords = searchEdit.getText().toString();
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (Tools.isNull(keywords)) {
						isEntry = true;
					} else {
						searchLayout.setVisibility(View.INVISIBLE);
						searchEdit.setFocusable(false);

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("type", "keywords");
						bundle.putString("value", keywords);
						intent.setClass(main, PhoneProductListActivity.class);
						intent.putExtras(bundle);

						main.startActivity(intent);
						main.overridePendingTransition(R.anim.anim_from_right,
								R.anim.anim_to_left);
					}
				}
				return isEntry;
			}
		});
	}

	Handler goToListHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
		};
	};

	/**
	 * Builds the history rows from the stored keyword string, read as a JSON object. Each key
	 * becomes a row titled by the key, with its value followed by the item suffix as the count.
	 * Row order follows the key iteration. If the string does not parse, an empty list is
	 * returned. A later read error keeps the rows built so far.
	 */
	private List<Map<String, String>> getData() {
		String searchStr = VerbierData.getSearchKeyword(main);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONObject json = new JSONObject(searchStr);
			Iterator<String> it = json.keys();
			StringBuffer numStr = new StringBuffer();
			while (it.hasNext()) {
				String key = String.valueOf(it.next());
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", key);
				map.put("num", json.getString(key) + "件商品");
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Shows loading, then calls the category endpoint on a new thread and reports to showMsgHeader
	 * through a Bundle. HTTP_STATUS 2 sends flag false with a fixed server-error text. Success
	 * sends flag true plus the JSON text. Otherwise the flag is true only for return code 0000,
	 * and the server's message is sent.
	 */
	private void requestServer() {
		main.startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				Map<String, String> params = new TreeMap<String, String>();
				BaseData data = new BaseData();
				data = HttpHelper.requestServerToParse(main, "category", "App",
						params, data);
				if (data.HTTP_STATUS == 2) {
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
					return;
				} else {
					if (data.isSuccess()) {
						bundle.putBoolean("flag", true);
						bundle.putString("message", "服务器错误");
						bundle.putString("json", data.json.toString());
						msg.setData(bundle);
					} else {
						if (!data.getReturnCode().equals("0000"))
							bundle.putBoolean("flag", false);
						else
							bundle.putBoolean("flag", true);
						bundle.putString("message", data.getReturnMessage());
						msg.setData(bundle);
					}
					showMsgHeader.sendMessage(msg);
				}
			}
		});
		downLoadData.start();
	}

	/**
	 * Called on the handler's thread with the parsed response. It needs a cate array and throws
	 * without one. The id and name of each category are saved as a JSON array under MAIN_category.
	 */
	public void initData(JSONObject json) throws Exception {
		JSONArray cateArr = json.getJSONArray("cate");
		categorylist = new ArrayList<Map<String, Object>>();
		JSONArray saveCate = new JSONArray();
		for (int i = 0; i < cateArr.length(); i++) {
			JSONObject obj = cateArr.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cate_id", obj.get("cate_id"));
			map.put("cate_name", obj.get("cate_name"));
			map.put("advert", obj.get("advert"));
			map.put("advert", obj.get("advert"));
			map.put("advert_url", obj.get("advert_url"));
			map.put("child", obj.get("child"));
			categorylist.add(map);

			JSONObject _obj = new JSONObject();
			_obj.put("cate_id", obj.get("cate_id"));
			_obj.put("cate_name", obj.get("cate_name"));
			saveCate.put(_obj);
		}

		VerbierData.addVerbierSetting(main, "MAIN_category", saveCate.toString());

		// A missing or malformed brand array is printed and loading is stopped. No brand entry is
		// added, but categories still show.
		try {
			bandArr = json.getJSONArray("brand");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cate_name", "推荐品牌");
			map.put("advert_url", "");
			map.put("band", bandArr);
			categorylist.add(map);
		} catch (Exception e) {
			e.printStackTrace();
			main.stopLoading();
		}

		mCAdapter = new PhoneCatageListAdapter(main, categorylist);
		catageListview.setAdapter(mCAdapter);
		catageListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Section heights are measured once, on the first click, after layout;
						// later changes are not re-measured. The target offset is the sum of the
						// heights of all sections above the tapped position.
						mCAdapter.setMySelection(position);
						// 初始化二级分类列表中各个view的高度map
						if (infoMap.size() < 1) {
							for (int i = 0; i < infoList.getChildCount(); i++) {
								View cv = infoList.getChildAt(i);
								infoMap.put(i, cv.getHeight());
							}
						}
						int changSize = 0;
						// 计算滚动偏移量
						for (int j = 0; j < position; j++) {
							changSize += infoMap.get(j);
						}
						changScrollOld = infoScrolView.getScrollY();
						if (changScrollOld > changSize) {
							changScrollType = 0;
						} else {
							changScrollType = 1;
						}
						// Example: heights 300, 200, 400; tapping position 2 gives changSize 500.
						// From scrollY 100 the direction is down, and inch is 40, so ten steps end
						// at 500. Integer division drops the remainder, so the end can fall short
						// by up to 9 pixels.
						int inch = (changSize - changScrollOld) / 10;
						mHandle.removeCallbacks(scrollStepTask);
						changScrollIndex = 0;
						changScrollSplit = Math.abs(inch);
						mHandle.postDelayed(scrollStepTask, 30);
					}
				});
		// The section build runs as a separate message on mHandle, 30 ms after initData returns.
		mHandle.postDelayed(initCataInfoTask, 30);
	}

	/**
	 * Rebuilds the right-hand content from scratch. It adds one section per category until the
	 * brand entry is reached, then a final brand section. Each section inflates a title and grid
	 * layout and fills the grid with maps holding itemname, advert and an id or link.
	 */
	private void initCataInfo() throws Exception {
		infoList.removeAllViews();

		for (int i = 0; i < categorylist.size(); i++) {
			final Map<String, Object> data = categorylist.get(i);

			View convertView = inflater.inflate(
					R.layout.phone_home_catage_right_two_item, null);

			GridView gridView = (GridView) convertView
					.findViewById(R.id.phone_catage_gridView);
			TextView titleText = (TextView) convertView
					.findViewById(R.id.phone_catage_two_name);
			titleText.setText(data.get("cate_name").toString());

			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			JSONArray childArr = (JSONArray) data.get("child");
			// The brand entry ends the loop. A category without children gets an empty section.
			if (data.containsKey("band"))
				break;
			if (childArr == null)
				childArr = new JSONArray();
			for (int j = 0; j < childArr.length(); j++) {
				JSONObject obj = childArr.getJSONObject(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemname", obj.get("cate_name"));
				map.put("cate_id", obj.get("cate_id"));
				map.put("advert", obj.get("advert"));
				list.add(map);
			}

			PhoneCatageChildListAdapter saMenuItem = new PhoneCatageChildListAdapter(
					main, list);
			gridView.setAdapter(saMenuItem);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int arg2,
						long arg3) {
					Intent intent = new Intent();
					// The tapped cell's tag is read as a string map; its cate_id is passed to the
					// product list.
					Map<String, String> data = (Map<String, String>) v.getTag();
					Bundle bd = new Bundle();
					bd.putString("cate_id", data.get("cate_id"));
					intent.setClass(main, PhoneProductListActivity.class);
					intent.putExtras(bd);
					intent.setClass(main, PhoneProductListActivity.class);
					main.startActivity(intent);
					main.overridePendingTransition(R.anim.anim_from_right,
							R.anim.anim_to_left);
				}
			});
			infoList.addView(convertView);
		}

		// This reads the last list entry, which is the brand entry when the brand array parsed;
		// its grid is filled from bandArr.
		final Map<String, Object> data = categorylist.get(categorylist.size() - 1);

		View convertView = inflater.inflate(R.layout.phone_home_catage_right_two_item, null);

		GridView gridView = (GridView) convertView
				.findViewById(R.id.phone_catage_gridView);
		TextView titleText = (TextView) convertView
				.findViewById(R.id.phone_catage_two_name);
		titleText.setText(data.get("cate_name").toString());

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		for (int j = 0; j < bandArr.length(); j++) {
			JSONObject obj = bandArr.getJSONObject(j);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemname", obj.get("title"));
			map.put("type", obj.get("type"));
			map.put("advert", obj.get("image"));
			map.put("url", obj.get("url"));
			list.add(map);
		}

		PhoneCatageChildListAdapter saMenuItem = new PhoneCatageChildListAdapter(
				main, list);
		gridView.setAdapter(saMenuItem);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int postion,
					long arg3) {
				// Routes a brand cell by its type, using url as the value. goods opens product
				// info with goodsId. search opens the product list as cate_id with a fixed title.
				// keywords opens the list with the url as keyword. gbuy, mSpecial and pcSpecial
				// open the activity screen, and store opens the store. A cell without type opens
				// the list by category_id and category_name.
				Map<String, String> data = (Map<String, String>) v.getTag();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if (data.containsKey("type")) {
					String type = data.get("type");
					String value = data.get("url");
					bundle.putString("type", type);
					bundle.putString("value", value);
					if (type.equals("goods")) {
						bundle.putString("goodsId", value);
						intent.setClass(main, PhoneProductInfoActivity.class);
					} else if (type.equals("keywords")
							|| type.equals("search") || type.equals("moreGoods")) {
						if (type.equals("moreGoods")) {
							// A moreGoods url is split on underscores as id, title and target; the
							// target picks the screen. For example 12_Shoes_search opens the
							// product list with type cate_id, value 12 and title Shoes. Fewer than
							// three parts throw an index error.
							String[] arr = value.split("_");
							if (arr[2].equals("moreGoods")) {
								bundle.putString("value", arr[0]);
								bundle.putString("title", arr[1]);
								intent.setClass(main,
										PhoneProductListActivity.class);
							} else if (arr[2].equals("goods")) {
								bundle.putString("goodsId", arr[0]);
								intent.setClass(main,
										PhoneProductInfoActivity.class);
							} else if (arr[2].equals("store")) {
								bundle.putString("storeId", arr[0]);
								intent.setClass(main, PhoneStoreActivity.class);
							} else if (arr[2].equals("search")) {
								bundle.putString("type", "cate_id");
								bundle.putString("value", arr[0]);
								bundle.putString("title", arr[1]);
								intent.setClass(main,
										PhoneProductListActivity.class);
							} else if (arr[2].equals("keywords")) {
								bundle.putString("type", "keywords");
								bundle.putString("value", arr[0]);
								intent.setClass(main,
										PhoneProductListActivity.class);
							} else if (arr[2].equals("gbuy")) {
								bundle.putString("type", "gbuy");
								bundle.putString("value", arr[0]);
								intent.setClass(main, PhoneHuoDongActivity.class);
							} else if (arr[2].equals("gbuy")) {
								bundle.putString("type", "gbuy");
								bundle.putString("value", arr[0]);
								intent.setClass(main, PhoneHuoDongActivity.class);
							} else if (arr[2].equals("mSpecial")) {
								bundle.putString("type", "mSpecial");
								bundle.putString("value", arr[0]);
								intent.setClass(main, PhoneHuoDongActivity.class);
							} else if (arr[2].equals("pcSpecial")) {
								bundle.putString("type", "pcSpecial");
								bundle.putString("value", arr[0]);
								intent.setClass(main, PhoneHuoDongActivity.class);
							}
						} else if (type.equals("search")) {
							bundle.putString("type", "cate_id");
							bundle.putString("title", "专题产品");
							intent.setClass(main, PhoneProductListActivity.class);
						} else if (type.equals("keywords")) {
							intent.setClass(main, PhoneProductListActivity.class);
						}
					} else {
						if (type.equals("gbuy")) {
							intent.setClass(main, PhoneHuoDongActivity.class);
						} else if (type.equals("mSpecial")) {
							intent.setClass(main, PhoneHuoDongActivity.class);
						} else if (type.equals("pcSpecial")) {
							intent.setClass(main, PhoneHuoDongActivity.class);
						} else if (type.equals("store")) {
							bundle.putString("storeId", value);
							intent.setClass(main, PhoneStoreActivity.class);
						}
					}
				} else {
					bundle.putString("category_id", data.get("cate_id"));
					bundle.putString("category_name", data.get("cate_name"));
					intent.setClass(main, PhoneProductListActivity.class);
				}
				intent.putExtras(bundle);
				main.startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,
						R.anim.anim_to_left);
			}
		});
		infoList.addView(convertView);
		// Loading is stopped here and again in initCataInfoTask's finally block, so it also stops
		// when the build fails.
		main.stopLoading();
	}

	/**
	 * Runs on the thread whose looper the handler was bound to when the fragment was constructed;
	 * the widget calls here depend on that being the UI thread. A true flag parses the JSON and
	 * calls initData, and any failure there only prints and stops loading. A false flag stops
	 * loading and shows the message as an alert.
	 */
	Handler showMsgHeader = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			if (flag) {
				String jsonStr = data.getString("json");
				try {
					JSONObject json = new JSONObject(jsonStr);
					// Parse and build errors are printed and loading is stopped. The screen then
					// stays without categories.
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					main.stopLoading();
				}
			} else {
				main.stopLoading();
				main.sendAlertMessage(message);
			}
		};
	};

	/**
	 * A single listener serves four views and branches on which view was clicked. The menu header
	 * opens the left menu. Tapping the search field makes it focusable, shows the overlay and
	 * reloads history each time. Clear empties the list and the stored keywords. Cancel hides the
	 * overlay and clears the text.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == zhankaiLayout) {
				main.showLeftMenu();
			} else if (v == searchEdit) {
				backView.setVisibility(View.VISIBLE);
				// The field is kept unfocusable while idle, so it can receive focus only after
				// being enabled here.
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();

				searchLayout.setVisibility(View.VISIBLE);

				historyList = getData();
				historyAdapter = new SimpleAdapter(main, historyList,
						R.layout.phone_home_search_item, new String[] { "title",
								"num" }, new int[] { R.id.history_search_text,
								R.id.history_search_num_text });
				historyListView.setAdapter(historyAdapter);
			} else if (v == clearHistorySearchBtn) {
				historyList.clear();
				historyAdapter.notifyDataSetChanged();
				searchLayout.setVisibility(View.INVISIBLE);
				backView.setVisibility(View.INVISIBLE);
				searchEdit.setFocusable(false);

				VerbierData.clearSearchKeyword(main);
			} else if (v == cancelSearchBtn) {
				searchLayout.setVisibility(View.INVISIBLE);
				backView.setVisibility(View.INVISIBLE);
				searchEdit.setFocusable(false);
				searchEdit.setText("");
			}
		}
	};

	/**
	 * Errors during the build are printed, and loading is stopped in every case.
	 */
	Runnable initCataInfoTask = new Runnable() {
		@SuppressLint("NewApi")
		public void run() {
			try {
				initCataInfo();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				main.stopLoading();
			}
		}
	};

	/**
	 * Moves the scroll position by changScrollSplit per step, up or down by changScrollType,
	 * reposting itself every 30 ms. After ten steps it resets the counter and stops. ScrollView
	 * clamps any scrollTo value that passes its content bounds.
	 */
	Runnable scrollStepTask = new Runnable() {
		@SuppressLint("NewApi")
		public void run() {
			if (changScrollIndex < 10) {
				if (changScrollType == 0) {
					changScrollOld -= changScrollSplit;
				} else
					changScrollOld += changScrollSplit;

				changScrollIndex++;
				infoScrolView.scrollTo(0, changScrollOld);

				mHandle.postDelayed(scrollStepTask, 30);
			} else {
				changScrollIndex = 0;
			}
		}
	};

}
