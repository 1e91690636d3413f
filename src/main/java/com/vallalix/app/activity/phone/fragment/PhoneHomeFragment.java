/*
 * Builds a shopping home screen from server data and routes taps on it to other screens.
 * requestServer fetches the index data on a worker thread and posts the result to showMsgHeader.
 * On the main thread that handler parses the JSON and calls initData, which turns it into a list
 * of HomeData rows (banner, floors, recommendation title, goods pairs) for an XListView.
 * Pull-to-refresh resets the page to 1 and repeats the fetch; load-more fetches the next page of
 * goods and appends them through showMsgMoreHeader. A search overlay lists stored keyword history
 * and opens the product list, while messages reaching handler from the list adapter pick the
 * target activity by their type.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.PhoneProductListActivity;
import com.vallalix.app.activity.phone.huodong.PhoneHuoDongActivity;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;
import com.vallalix.app.adapter.PhoneHomeListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.listview.XListView;
import com.vallalix.app.config.MC_Config;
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

public class PhoneHomeFragment extends Fragment implements XListView.IXListViewListener {
	private PhoneMainActivity main;
	private View mView;
	/**
	 * Page number sent as "p". It starts at 1, refresh sets it back to 1, and each load-more
	 * worker increments it before its request.
	 */
	private int pagePromotionIndex = 1;
	private XListView listview;

	/**
	 * Rows shown by mAdpter. initData replaces the list and showMsgMoreHeader appends to it, so
	 * both must run on the main thread.
	 */
	private  List<HomeData> listData;

	private PhoneHomeListAdapter<HomeData> mAdpter;
	private RelativeLayout zhankaiLayout;
	private View backView;
	private EditText searchEdit;
	private RelativeLayout searchLayout;
	private Button clearHistorySearchBtn;
	private ListView historyListView;
	private Button cancelSearchBtn;
	private List<Map<String,String>> historyList;
	private SimpleAdapter historyAdapter;
	/**
	 * Holds the recommended goods array from the last index response; here it is only stored and
	 * checked for length.
	 */
	private JSONArray goodsArr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The host activity must be a PhoneMainActivity, otherwise this cast throws
		// ClassCastException.
		main = (PhoneMainActivity) getActivity();
		mView = inflater.inflate(R.layout.phone_home_main,null);
		main.changeSlider(false, false);
		initComponse();

		// Runs after initComponse because the response path (showMsgHeader then initData) uses
		// listview.
		requestServer();
		return mView;
	}
    
	private void initComponse() {
		listview = (XListView) mView
				.findViewById(R.id.phone_home_listview);
		zhankaiLayout = (RelativeLayout) mView.findViewById(R.id.home_item_top);//展开
		zhankaiLayout.setOnClickListener(click);
		
		backView = mView.findViewById(R.id.home_back);
		searchEdit = (EditText) mView.findViewById(R.id.home_item_top_search);
		searchLayout = (RelativeLayout) mView.findViewById(R.id.phone_home_search_layout);
		clearHistorySearchBtn = (Button) mView.findViewById(R.id.search_clear_history);

		historyListView = (ListView) mView.findViewById(R.id.phone_home_search_listview);
		cancelSearchBtn = (Button) mView.findViewById(R.id.search_cancel_history);

		// Touching the back view closes the overlay and clears the text. Returning false lets the
		// touch carry on to other handlers.
		backView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchLayout.setVisibility(View.INVISIBLE);
				searchEdit.setFocusable(false);//设置输入框不可点击
				searchEdit.setText("");
				return false;
			}
		});
		// A tapped history row opens the product list with that row's keyword and hides the
		// overlay and keyboard first.
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				searchLayout.setVisibility(View.INVISIBLE);
				searchEdit.setFocusable(false);//设置输入框不可点击
				InputMethodManager inputManager = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
          	 	inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
				// position indexes historyList directly because the same list object was given to
				// the SimpleAdapter in the searchEdit click branch.
				Map<String, String> map = historyList.get(position);
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("type", "keywords");
				bundle.putString("value", map.get("title"));
				intent.setClass(main,PhoneProductListActivity.class);
				intent.putExtras(bundle);
				main.startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		});
		
		// Keeps the soft keyboard in step with focus: shown when the field gains focus, hidden
		// when it loses it.
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputManager = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					inputManager.showSoftInput(searchEdit, 4);
				} else {
					inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
				}
			}
		});
		searchEdit.setOnClickListener(click);
		clearHistorySearchBtn.setOnClickListener(click);
		cancelSearchBtn.setOnClickListener(click);
		
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
				
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				String keywords = searchEdit.getText().toString();
				// Only key code 66 is acted on, and every other key returns false so normal typing
				// goes through.
				if (keyCode == 66) {
					// Empty input consumes the key by returning true, so nothing is opened.
					if (Tools.isNull(keywords)) {
						result = true;
					} else {
						searchLayout.setVisibility(View.INVISIBLE);
						searchEdit.setFocusable(false);//设置输入框不可点击
						backView.setVisibility(View.INVISIBLE);
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("type", "keywords");
						bundle.putString("value", keywords);
						intent.setClass(main,PhoneProductListActivity.class);
						intent.putExtras(bundle);
						main.startActivity(intent);
						main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					}
				}
				return result;
			}
		});
		
	}
	
	/**
	 * One listener is shared by four views and tells them apart by object identity.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == zhankaiLayout) {
				main.showLeftMenu();
			} else if (v == searchEdit) {
				backView.setVisibility(View.VISIBLE);
				searchEdit.setFocusable(true);//设置输入框可点击
			    searchEdit.setFocusableInTouchMode(true);//设置触摸聚焦
			    searchEdit.requestFocus();//请求焦点
			    searchLayout.setVisibility(View.VISIBLE);
				// History is reloaded from storage and a new adapter is built each time the field
				// is clicked, so the overlay always reflects the stored keywords.
				historyList = getData();
				historyAdapter = new SimpleAdapter(main, historyList, R.layout.phone_home_search_item, new String[]{"title","num"}, new int[]{R.id.history_search_text, R.id.history_search_num_text});
				historyListView.setAdapter(historyAdapter);
			} else if (v == clearHistorySearchBtn) {
				// Clears the shown list, then the stored keywords through VerbierData, so the next
				// open of the overlay is empty too.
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
	 * The stored string is read as a JSON object whose keys are keywords and whose values are
	 * counts. For example {"shoes":"12"} gives title "shoes" and num "12件商品". Rows follow
	 * json.keys() order. If the string does not parse, the list comes back empty.
	 */
	private List<Map<String, String>> getData() {
		String searchStr = VerbierData.getSearchKeyword(main);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>(); 
		try {
			JSONObject json = new JSONObject(searchStr);
			
			for(Iterator iterator = json.keys(); iterator.hasNext();){
				StringBuffer sb = new StringBuffer();
				String skey = String.valueOf(iterator.next());
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", skey);
				map.put("num", json.getString(skey) + "件商品");
				list.add(map);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 初始化数据
	 * @param homeJson
	 */
	private void initData(JSONObject homeJson) throws Exception {
		listData = new ArrayList<HomeData>();
		
		
		HomeData binner = new HomeData();
		binner.setPostion(0);
		try {
			binner.setBinnerMap(getBinner(homeJson.getJSONArray("banner")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listData.add(binner);
		//楼层
		JSONArray floorArr = homeJson.getJSONArray("floor");
		for (int i = 0; i < floorArr.length(); i++) {
			JSONObject json = floorArr.getJSONObject(i);
			HomeData floor = new HomeData();
			// layoutType values 1 to 5 are copied through. Any other value leaves the floor type
			// unset but still adds the row.
			int type = json.getInt("layoutType");
			if (type == 1) {
				floor.setFloorType(1);
			} else if (type == 2) {
				floor.setFloorType(2);
			} else if (type == 3) {
				floor.setFloorType(3);
			} else if (type == 4) {
				floor.setFloorType(4);
			} else if (type == 5) {
				floor.setFloorType(5);
			}
			floor.initFloorData(json);
			floor.setPostion(i + 1);
			listData.add(floor);
		}
		//为你推荐

		try {
			JSONObject goods = homeJson.getJSONObject("goods");
			HomeData floor = new HomeData();
			floor.setPostion(120);
			floor.argtMap.put("title", goods.getString("title"));
			listData.add(floor);
			
			JSONArray listArray = goods.getJSONArray("list");
			goodsArr = listArray;
			if (goodsArr.length() > 0) {
				List<Map<String, String>> goodsList = getGoodsList(listArray);
				HomeData data = new HomeData();
				data.setPostion(121);
				
				// Goods are paired two per row. An even index starts a new row with a left item,
				// and an odd index fills the right item and adds the row. With 5 goods this gives
				// rows (0,1), (2,3) and (4); the last row holds only a left item because the
				// last-item check adds it. The row built before the loop is replaced at i = 0 and
				// never added.
				for (int i = 0; i < goodsList.size(); i++) {
					if (i % 2 == 0) {
						data = new HomeData();
						data.setPostion(121);
						data.setGoodsLeftMap(goodsList.get(i));
						if (i == goodsList.size() - 1) {//如果是最后一个
							listData.add(data);
						}
					} else {
						data.setGoodsRightMap(goodsList.get(i));
						listData.add(data);
					}
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

        listview.setHeaderString("刷新首页......");

        listview.setFooterString("上拉获取更多推荐商品......", "正在获取更多推荐商品......");
		// The adapter receives handler, so clicks inside rows come back through
		// handler.handleMessage.
		mAdpter = new PhoneHomeListAdapter<HomeData>(main, listData,handler);
		listview.setAdapter(mAdpter);

        // 设置可以刷新
        listview.setPullRefreshEnable(true);

        // 设置可以上拉
        listview.setPullLoadEnable(true);

        // 设置监听器
        listview.setXListViewListener(this);
		// Ends the loading indicator started in requestServer.
		main.stopLoading();
	}
	/**
	 * 广告位数据
	 * @param binnerArray
	 * @return
	 */
	private List<Map<String, String>> getBinner(JSONArray binnerArray) {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for (int i = 0; i < binnerArray.length(); i++) {
			try {
				JSONObject binner = binnerArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("head_banner", binner.getString("head_banner"));
				map.put("type", binner.getString("type"));
				map.put("target_id", binner.getString("target_id"));
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Renames the server keys (goodsId, goodsName, defaultImage) to the keys stored in the row
	 * maps. isFavorite is copied only when present, and an item missing a required key is skipped.
	 */
	private List<Map<String, String>> getGoodsList(JSONArray goodsArray) {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for (int i = 0; i < goodsArray.length(); i++) {
			try {
				JSONObject binner = goodsArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("goods_id", binner.getString("goodsId"));
				map.put("goods_name", binner.getString("goodsName"));
				map.put("price", binner.getString("price"));
				map.put("default_image", binner.getString("defaultImage"));
				if (binner.has("isFavorite")) {
					map.put("isFavorite", binner.getString("isFavorite"));
				}
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Reads type and value from the message data and copies both into the bundle. The branches
	 * below then pick the target activity and add or overwrite keys; for example "goods" adds
	 * goodsId and opens PhoneProductInfoActivity.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			String type = bd.getString("type");
			String value = bd.getString("value");
			System.out.println("=======type:" + type);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			bundle.putString("value", value);
			if (type.equals("goods")) {//&&&&&&&&商品
				bundle.putString("goodsId", value);
				intent.setClass(main, PhoneProductInfoActivity.class);
			} else if (type.equals("moreGoods") || type.equals("keywords") || type.equals("search")) {//&&&&&&&&更多商品
				if (type.equals("moreGoods")) {
					// For moreGoods the value is split on underscores into id, title and kind, and
					// arr[2] picks the target. For example "15_Shoes_store" puts storeId 15 and
					// opens PhoneStoreActivity. The value needs at least three parts or arr[2]
					// throws ArrayIndexOutOfBoundsException.
					String[] arr = value.split("_");
						if (arr[2].equals("moreGoods")) {
							bundle.putString("value", arr[0]);
							bundle.putString("title", arr[1]);
							intent.setClass(main, PhoneProductListActivity.class);
						} else if (arr[2].equals("goods")) {
							bundle.putString("goodsId", arr[0]);
							intent.setClass(main, PhoneProductInfoActivity.class);
						} else if (arr[2].equals("store")) {
							bundle.putString("storeId", arr[0]);
							intent.setClass(main, PhoneStoreActivity.class);
						} else if (arr[2].equals("search")) {//&&&&&&&&三级目录
							// This moreGoods kind is sent on as a category query: type becomes
							// cate_id and the id becomes the value.
							bundle.putString("type", "cate_id");
							bundle.putString("value", arr[0]);
							bundle.putString("title", arr[1]);
							intent.setClass(main, PhoneProductListActivity.class);
						} else if (arr[2].equals("keywords")) {//&&&&&&&&关键字
							bundle.putString("type", "keywords");
							bundle.putString("value", arr[0]);
							intent.setClass(main, PhoneProductListActivity.class);
						} else if (arr[2].equals("gbuy")) {//&&&&&&&&抢购
							bundle.putString("type", "gbuy");
							bundle.putString("value", arr[0]);
							intent.setClass(main, PhoneHuoDongActivity.class);
						} else if (arr[2].equals("gbuy")) {//&&&&&&&&抢购
							bundle.putString("type", "gbuy");
							bundle.putString("value", arr[0]);
							intent.setClass(main, PhoneHuoDongActivity.class);
						} else if (arr[2].equals("mSpecial")) {//&&&&&&&&普通活动
							bundle.putString("type", "mSpecial");
							bundle.putString("value", arr[0]);
							intent.setClass(main, PhoneHuoDongActivity.class);
						} else if (arr[2].equals("pcSpecial")) {//&&&&&&&&专题产品
							bundle.putString("type", "pcSpecial");
							bundle.putString("value", arr[0]);
							intent.setClass(main, PhoneHuoDongActivity.class);
						}
					
				} else if (type.equals("search")) {//&&&&&&&&三级目录
					bundle.putString("type", "cate_id");
					bundle.putString("title", "专题产品");
					intent.setClass(main, PhoneProductListActivity.class);
				} else if (type.equals("keywords")) {//&&&&&&&&关键字
					intent.setClass(main, PhoneProductListActivity.class);
				}
				
			} else if (type.equals("gbuy")) {//&&&&&&&&抢购
				intent.setClass(main, PhoneHuoDongActivity.class);
			} else if (type.equals("mSpecial")) {//&&&&&&&&普通活动
				intent.setClass(main, PhoneHuoDongActivity.class);
			} else if (type.equals("pcSpecial")) {//&&&&&&&&专题产品
				intent.setClass(main, PhoneHuoDongActivity.class);
			} else if (type.equals("store")) {//&&&&&&&&店铺
				bundle.putString("storeId", value);
				intent.setClass(main, PhoneStoreActivity.class);
			}
			
			// Whatever branch ran, the bundle is attached and the activity is started with the
			// right-to-left slide animation.
			intent.putExtras(bundle);
			main.startActivity(intent);
			main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		};
	};
	
	
	/**
	 * Fetches the home page on a new thread because HttpHelper does network work. Parameters go in
	 * a TreeMap (sorted keys): p always, and userId only when logged in. The endpoint is "index"
	 * under "App".
	 */
	private void requestServer() {
		main.startLoading();
		
		Thread downLoadData = new Thread(new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("p", String.valueOf(pagePromotionIndex));
				if (VerbierData.isLogin(main)) {
					map.put("userId", (String) VerbierData.getUserInfo(main).get("userId"));
				}
				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(main, "index", "App", map, baseData);
				// There are three outcomes, each sent to showMsgHeader because UI changes must
				// happen on the thread that created it. HTTP_STATUS 2 sends flag false with a
				// fixed error text. A successful parse sends flag true with the JSON. Otherwise
				// flag is true only for return code "0000", and the server's message is sent.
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
	
	/**
	 * On success it stores SESS_ID into MC_Config.HTTP_SESSION_ID and then builds the list. A
	 * missing SESS_ID throws before initData, so the list is not rebuilt and an alert is shown. On
	 * failure it stops the loader and alerts with the sent message.
	 */
	Handler showMsgHeader = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean success = data.getBoolean("flag");
			if (success) {
				String jsonStr = data.getString("json");
				try {
					JSONObject json = new JSONObject(jsonStr);
					MC_Config.HTTP_SESSION_ID = json.getString("SESS_ID");

					initData(json);
				} catch (Exception e) {
					main.sendAlertMessage("服务错误！");
					e.printStackTrace();
				}
			} else {
				main.stopLoading();
				main.sendAlertMessage(data.getString("message"));
			}
		}
	};

	// 下拉刷新
    @Override
    public void onRefresh() {
       // Refresh starts again from page 1. The refresh indicator stops at once, and requestServer
       // then rebuilds the list with a new adapter.
       System.out.println("刷新更新");

       pagePromotionIndex = 1;
       listview.stopRefresh();

      requestServer();

    }

    @Override
    public void onLoadMore() {
    	// Load-more is passed to requestMoreServer, which fetches the next page of goods.
    	System.out.println("加载更新");
    	requestMoreServer();
    }
	
    /**
     * Appends the next page of goods using the same pairing as initData: an even index starts a
     * row and an odd index completes it. When "goods" is missing, the toast shows, then
     * getJSONArray throws into the catch, which stops the indicators again. In every case the
     * adapter is given the list and refreshed afterwards.
     */
    Handler showMsgMoreHeader = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			boolean success = bd.getBoolean("flag");
			if (success) {
				String jsonStr = bd.getString("json");
				try {
					JSONObject json = new JSONObject(jsonStr);
					if (!json.has("goods")) {
						main.stopLoading();
						listview.stopLoadMore();
						main.showToast("没有推荐商品了~~~");
					}
					JSONArray goodsArr = json.getJSONArray("goods");
					List<Map<String, String>> goodsList = getGoodsList(goodsArr);
					HomeData data = new HomeData();
					data.setPostion(121);
					
					for (int i = 0; i < goodsList.size(); i++) {
						if (i % 2 == 0) {
							data = new HomeData();
							data.setPostion(121);
							data.setGoodsLeftMap(goodsList.get(i));
							if (i == goodsList.size() - 1) {//如果是最后一个
								listData.add(data);
							}
						} else {
							data.setGoodsRightMap(goodsList.get(i));
							listData.add(data);
						}
					}
					main.stopLoading();
					listview.stopLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
					main.stopLoading();
					listview.stopLoadMore();
				}
				try {
					// Runs even after a parse failure, so the adapter is handed whatever listData
					// currently holds.
					mAdpter.changeDataList(listData);
					mAdpter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}
	};
    /**
     * Fetches the next goods page from the "goodsList" endpoint on a worker thread. Only p is
     * sent, never userId.
     */
    private void requestMoreServer() {
		main.startLoading();
		
		Thread downLoadData = new Thread(new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The page number rises on every load-more, even if the request then fails, so the
				// next attempt asks for the page after.
				pagePromotionIndex ++;
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("p", String.valueOf(pagePromotionIndex));
				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(main, "goodsList", "App", map, baseData);

				// flag is always true here, so showMsgMoreHeader only takes its success path and
				// relies on its JSON checks.
				bundle.putBoolean("flag", true);
				bundle.putString("message", "服务器错误");
				bundle.putString("json", baseData.json.toString());
				msg.setData(bundle);
				showMsgMoreHeader.sendMessage(msg);
			}
			
		});
		
		downLoadData.start();
		
	}
}
