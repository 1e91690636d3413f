/*
 * Shows a store's home page as a scrolling list, with a category filter panel that slides in from
 * the right. On creation it asks the server for the store home data. Only after that succeeds does
 * it ask for the store's categories, because the field loadIndex both picks which request the
 * worker thread makes and picks how showMsgHeader handles the reply. Taps on home rows come back
 * through the handler as a type and value pair. Each pair either opens another screen or sets
 * loadIndex and handValue and reruns requestServer to claim a coupon or change the favorite state.
 * Results always return to the main thread through Handler messages.
 */
package com.vallalix.app.activity.phone.store;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrolor.cache.MyMethod;
import com.lorrolor.menu.Chat;
import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.adapter.PhoneProductFilterListAdapter;
import com.vallalix.app.adapter.PhoneStoreHomeListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.ProductFilterData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.listview.XListView;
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

/**
 * Implements the XListView listener only so it can register itself in initData; pull refresh and
 * load more are both turned off there.
 */
public class PhoneStoreActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private View selectBackView;
	private LinearLayout topReturn;
	private TextView titleText;
	private TextView selectText;
	
	private PhoneProductFilterListAdapter filterAdapter;
	private Animation animTableLeft, animTableRight;
	private RelativeLayout filterLayout;
	
	/**
	 * Mirrors whether filterLayout is visible; the select button and the touch on the back view
	 * both read or reset it so the two stay in step.
	 */
	private boolean filterIsOpen = false;
	
	
	private String storeId;
	/**
	 * Starts empty so that a category tap made before initCate runs still passes a non-null
	 * string; initCate replaces it with the raw categoryList JSON array text, which is forwarded
	 * to PhoneStoreListActivity.
	 */
	private String cateJsonStr="";
	private String storeName;
	
	/**
	 * Request state shared between the UI thread and the worker thread in requestServer: 1 is the
	 * store home, 2 the category list, 3 a coupon claim and 4 a favorite change. showMsgHeader
	 * reads it again to decide how to use the reply.
	 */
	private int loadIndex = 1;
	/**
	 * Set only at the end of initData, so onResume hides the loading indicator only once the home
	 * list has been built.
	 */
	private boolean isLoad =false;
	

	private XListView listview;
	private PhoneStoreHomeListAdapter<HomeData> mAdpter;
	private List<HomeData> listData;
	private ListView filterListView;
	private List<ProductFilterData> filterList;
	
	/**
	 * Carries the value of the last tapped row to the worker thread: a coupon id when loadIndex is
	 * 3, or the favorite flag when it is 4, where "1" selects add_favorite and anything else
	 * selects delete_favorite.
	 */
	private String handValue;
	
	public MyBroadcastReciver mb;
	
	AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		/**
		 * 跳转到选中的子分类
		 */
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// Each filter row's view carries its ProductFilterData as its tag, and signStr holds
			// the cate_id; the "全部分类" row has an empty signStr, so the list screen gets an empty
			// cateId.
			ProductFilterData obj = (ProductFilterData)view.getTag();
			String cateId = obj.getSignStr();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("storeId", storeId);
			bundle.putString("cateId", cateId);
			bundle.putString("cateJsonStr", cateJsonStr);
			bundle.putString("storeName", storeName);
			intent.setClass(PhoneStoreActivity.this, PhoneStoreListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
		};
	};
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A second tap on the select button closes the panel, so the button toggles it on and
			// off.
			if(v == selectText){
				if(filterIsOpen){
					filterLayout.setVisibility(View.GONE);
					filterIsOpen = false;
					filterLayout.startAnimation(animTableLeft);
				}
				else{
					filterLayout.setVisibility(View.VISIBLE);
					filterLayout.startAnimation(animTableRight);
					filterIsOpen = true;
				}
			}
		}
	};
	
	/**
	 * 点击首页各个板块跳转到对应的商品详情和分类商品页面
	 */
	Handler handler = new Handler(){
		// Rows built by PhoneStoreHomeListAdapter send a Bundle holding "type" and "value". For
		// example, type "2" with value "37" opens PhoneStoreListActivity with cateId "37", the
		// store id and the category JSON. Branches that call requestServer or the login handler
		// return early and skip the common start of an activity at the end.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			String type = bd.getString("type");
			String value = bd.getString("value");
			System.out.println("=======type:"+type+";======value:"+value);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			bundle.putString("value", value);
			if(type.equals("1")){
				bundle.putString("goodsId", value);
				intent.setClass(PhoneStoreActivity.this, PhoneProductInfoActivity.class);
			}else if(type.equals("2")){
				bundle.putString("storeId", storeId);
				bundle.putString("cateId", value);
				bundle.putString("cateJsonStr", cateJsonStr);
				intent.setClass(PhoneStoreActivity.this, PhoneStoreListActivity.class);
			}else if(type.equals("3")){
				// The login check for a coupon claim is made here on the UI thread and made again
				// in the worker thread before the request is sent.
				if(VerbierData.isLogin(getApplicationContext())==false){
					intent.setClass(PhoneStoreActivity.this, PhoneLoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_from_bottom,R.anim.anim_to_top);
					return;
				}else{
					// Overwrites the home and category request state, so any later reply is
					// handled as a coupon claim.
					loadIndex = 3;
					handValue = value;
					requestServer();
					return;
				}
			}else if(type.equals("4")){
				loadIndex = 4;
				handValue = value;
				requestServer();
				return;
			}else if(type.equals("5")){
				// Sends an empty message so the login screen opens through the same handler that
				// the worker thread uses.
				loginHeader.sendMessage(new Message());
				return;
			}else if(type.equals("moreClick")){
				bundle.putString("storeId", storeId);
				bundle.putString("storeName", storeName);
				bundle.putString("cateJsonStr",cateJsonStr);
				intent.setClass(PhoneStoreActivity.this, PhoneStoreListActivity.class);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
		};
	};
	
	/**
	 * Launching the login screen through this Handler lets the background thread in requestServer
	 * ask for it as well; the Handler posts the work back to the UI thread because the Handler was
	 * created during activity construction.
	 */
	Handler loginHeader = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.setClass(PhoneStoreActivity.this, PhoneLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_bottom,R.anim.anim_to_top);
		};
	};

	/**
	 * Views must be bound and storeId read before requestServer runs, because the worker thread
	 * reads storeId and the replies fill listview and filterListView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_store_index);
		initComponse();
		initValues();
		initAnim();
		initNtalke();
		requestServer();
	}
	
	/**
	 * Binds the views and wires up the top return button, the filter toggle, the list row tap and
	 * the touch on the area behind the panel.
	 */
	private void initComponse() {
		selectBackView = findViewById(R.id.select_back);
		topReturn = (LinearLayout)findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(gotoHome);
		titleText = (TextView)findViewById(R.id.common_title);
		selectText = (TextView)findViewById(R.id.common_right_title);
		listview = (XListView)findViewById(R.id.store_list_listview);
		filterListView = (ListView)findViewById(R.id.product_list_filter_listview);
		filterLayout = (RelativeLayout)findViewById(R.id.product_filter_layout);
		
		selectText.setOnClickListener(click);
		// Every row of the store list opens PhoneStoreCouponActivity for this store, whatever its
		// position; the adapter's own views send the finer-grained clicks through the handler.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PhoneStoreActivity.this, PhoneStoreCouponActivity.class);
				intent.putExtra("storeId", storeId);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
				
				
			}
		});
		// Returns true for every touch so nothing behind the panel's back area receives it; only
		// ACTION_UP closes the panel.
		selectBackView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					filterLayout.setVisibility(View.GONE);
					filterIsOpen = false;
					filterLayout.startAnimation(animTableLeft);
				}
				return true;
			}
		});
	}
	
	/**
	 * Registers mb for the "com.lorrolor.broadcast" action, then passes MyMethod.mRMsg the
	 * logged-in user's id, or an empty string when no one is logged in.
	 */
	private void initNtalke() {
		IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.lorrolor.broadcast");
        mb = new MyBroadcastReciver();
        registerReceiver(mb, iFilter);
        String userId = "";
        if(VerbierData.isLogin(this)){
			Map<String, String> userInfoMap = VerbierData.getUserInfo(this);
        	userId = userInfoMap.get("userId");
		}
        MyMethod.mRMsg(this,userId);
	}

	//接受nt包的未读消息广播
    private class MyBroadcastReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.lorrolor.broadcast")){
                intent.getStringExtra("total");//未读消息数量
            }
        }
    }
	
	/**
	 * Builds the Chat intent from argMap's userName, sellerid, userId and lorrolorTeam keys. It
	 * uses storeName as the group, so it depends on initData having run.
	 */
	public void openNatalkChat(Map<String, String> argMap) {
		Intent it = new Intent(this, Chat.class);
		it.putExtra("username",argMap.get("userName"));
		it.putExtra("sellerid",argMap.get("sellerid"));
		it.putExtra("userid",argMap.get("userId"));
		it.putExtra("settingid",argMap.get("lorrolorTeam"));
		it.putExtra("group", storeName);
		it.putExtra("itemparam", "");
		it.putExtra("useridup", "0");
		startActivity(it);
	}

	/**
	 * Requires the launching intent to carry extras with storeId; getExtras returns null when
	 * there are none, and the next call would then throw.
	 */
	private void initValues() {
		titleText.setText("店铺首页");
		storeId = getIntent().getExtras().getString("storeId");
	}

	/**
	 * 初始化动画
	 */
	private void initAnim(){
		animTableLeft = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_weather_table_from_left);
		animTableRight = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_weather_table_from_right);
	}
	
	private void initData(JSONObject homeJson) throws JSONException {
		// Makes a new row list on every call, so the adapter created below never shares rows with
		// an earlier load.
		listData = new ArrayList<HomeData>();
		// Adds a banner row only when the banner array is non-empty; a missing banner key throws
		// JSONException to the caller.
		if(homeJson.getJSONArray("banner").length()>0){
			HomeData binner = new HomeData();
			binner.setPostion(0);
			binner.setBinnerMap(getBinner(homeJson.getJSONArray("banner")));
			listData.add(binner);
		}
		
		// Also fills the storeName field here, which later category taps, the "moreClick" branch
		// and the chat intent all read.
		HomeData store = new HomeData();
		storeName = homeJson.getString("storeName");
		store.argtMap.put("storeName", homeJson.getString("storeName"));
		store.argtMap.put("storeId", homeJson.getString("storeId"));
		store.argtMap.put("isFavorite", homeJson.getString("isFavorite"));
		store.argtMap.put("lorrolorId",homeJson.getString("lorrolorId"));
		store.setPostion(201);
		store.setFloorType(202);
		listData.add(store);
		
		JSONArray floorArr = homeJson.getJSONArray("floor");
		
		for(int i=0;i<floorArr.length();i++){
			JSONObject json = floorArr.getJSONObject(i);
			HomeData floor = new HomeData();
			// Maps the server layoutType to a floor type: 1 gives 4, 2 gives 6, 3 gives 5 and 4
			// gives 3. Any other value leaves setFloorType uncalled for that floor.
			int type = json.getInt("layoutType");
			if(type == 1){
				floor.setFloorType(4);
			}else if(type == 2){
				floor.setFloorType(6);
			}else if(type==3){
				floor.setFloorType(5); 
			}else if(type == 4){
				floor.setFloorType(3);
			}
			floor.initFloorData(json);
			// Floors take positions 1, 2, 3 and so on in server order, after the banner at
			// position 0.
			floor.setPostion(i+1);
			listData.add(floor);
		}
		if(homeJson.getJSONArray("customGoodsList").length()>0){
			HomeData newGoods = new HomeData();
			newGoods.setPostion(130);
			newGoods.argtMap.put("title", homeJson.getString("customGoodsTitle"));
			listData.add(newGoods);
			
			JSONArray listArray = homeJson.getJSONArray("customGoodsList");
			
			List<Map<String, String>> goodsList = getGoodsList(listArray);
			HomeData data = new HomeData();
			data.setPostion(121);
			// Packs the goods two per row. With 5 goods, i=0 starts a row with a left map and i=1
			// fills its right map and adds it; the same happens for 2 and 3. Then i=4 is even and
			// last, so its row is added with only a left map. The row made before the loop is
			// replaced at i=0 and never added.
			for(int i=0;i<goodsList.size();i++){
				if(i%2==0){
					data = new HomeData();
					data.setPostion(121);
					data.setGoodsLeftMap(goodsList.get(i));
					if(i==goodsList.size()-1){
						listData.add(data);
					}
				}else{
					data.setGoodsRightMap(goodsList.get(i));
					listData.add(data);
				}
			}
		}
		// Same header and two-per-row packing as above, fed from newGoodsList with a fixed title.
		if(homeJson.getJSONArray("newGoodsList").length()>0){
			HomeData newGoods = new HomeData();
			newGoods.setPostion(130);
			newGoods.argtMap.put("title", "新鲜上市");
			listData.add(newGoods);
			
			JSONArray listArray = homeJson.getJSONArray("newGoodsList");
			
			List<Map<String, String>> goodsList = getGoodsList(listArray);
			HomeData data = new HomeData();
			data.setPostion(121);
			for(int i=0;i<goodsList.size();i++){
				if(i%2==0){
					data = new HomeData();
					data.setPostion(121);
					data.setGoodsLeftMap(goodsList.get(i));
					if(i==goodsList.size()-1){
						listData.add(data);
					}
				}else{
					data.setGoodsRightMap(goodsList.get(i));
					listData.add(data);
				}
			}
		}
		// Builds the "热卖美食" section from newGoodsList as well, using the same packing.
		if(homeJson.getJSONArray("newGoodsList").length()>0){
			HomeData hotGoods = new HomeData();
			hotGoods.setPostion(130);
			hotGoods.argtMap.put("title", "热卖美食");
			listData.add(hotGoods);
			
			JSONArray listArray = homeJson.getJSONArray("newGoodsList");
			
			List<Map<String, String>> goodsList = getGoodsList(listArray);
			HomeData data = new HomeData();
			data.setPostion(121);
			for(int i=0;i<goodsList.size();i++){
				if(i%2==0){
					data = new HomeData();
					data.setPostion(121);
					data.setGoodsLeftMap(goodsList.get(i));
					if(i==goodsList.size()-1){
						listData.add(data);
					}
				}else{
					data.setGoodsRightMap(goodsList.get(i));
					listData.add(data);
				}
			}
		}
		// Last goods section, from allGoodsList; like the others it is skipped entirely when the
		// array is empty.
		if(homeJson.getJSONArray("allGoodsList").length()>0){
			HomeData hotGoods = new HomeData();
			hotGoods.setPostion(130);
			hotGoods.argtMap.put("title", "全部商品");
			listData.add(hotGoods);
			
			JSONArray listArray = homeJson.getJSONArray("allGoodsList");
			
			List<Map<String, String>> goodsList = getGoodsList(listArray);
			HomeData data = new HomeData();
			data.setPostion(121);
			for(int i=0;i<goodsList.size();i++){
				if(i%2==0){
					data = new HomeData();
					data.setPostion(121);
					data.setGoodsLeftMap(goodsList.get(i));
					if(i==goodsList.size()-1){
						listData.add(data);
					}
				}else{
					data.setGoodsRightMap(goodsList.get(i));
					listData.add(data);
				}
			}
		}
		
		// Closes the list with a row at position 124.
		HomeData lastData = new HomeData();
		lastData.setPostion(124);
		listData.add(lastData);
		mAdpter = new PhoneStoreHomeListAdapter<HomeData>(this, listData,handler);
		listview.setAdapter(mAdpter);
		
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		// Hides the loading indicator here even though the category request that showMsgHeader
		// starts next will show it again.
		isLoad = true;
		stopLoading();
	}
	
	
	
	
	/**
	 * Fills the slide-in filter panel and saves the category JSON for later navigation. Any
	 * missing key throws JSONException, which showMsgHeader catches and then hides the loading
	 * indicator.
	 */
	private void initCate(JSONObject cateJson) throws JSONException {
		JSONArray cateArr = cateJson.getJSONArray("categoryList");
		cateJsonStr = cateArr.toString();
		// Parents are added with tag true and their children with tag false, straight after each
		// parent, so each child sits under its parent in the flat list.
		List<ProductFilterData> list = new ArrayList<ProductFilterData>();
		ProductFilterData data = new ProductFilterData();
		data.setTag(true);
		data.setChecked(false);
		data.setStore(true);
		data.setTitle("全部分类");
		data.setSignStr("");
		list.add(data);
		int size = cateArr.length();
		// Both the categories and their children are walked from the last index down to 0, so the
		// filter list shows them in reverse server order. It starts with a "全部分类" entry whose
		// signStr "" asks for an empty cateId.
		for(int i=size-1;i>=0;i--){
			JSONObject cate = cateArr.getJSONObject(i);
			ProductFilterData data1 = new ProductFilterData();
			data1.setTag(true);
			data1.setStore(true);
			data1.setChecked(true);
			data1.setTitle(cate.getString("cate_name"));
			data1.setSignStr(cate.getString("cate_id"));
			list.add(data1);
			JSONArray childArr = cate.getJSONArray("child");
			int csize = childArr.length();
			for(int j=csize-1;j>=0;j--){
				JSONObject child = childArr.getJSONObject(j);
				ProductFilterData data2 = new ProductFilterData();
				data2.setTag(false);
				data2.setStore(true);
				data2.setChecked(true);
				data2.setTitle(child.getString("cate_name"));
				data2.setSignStr(child.getString("cate_id"));
				list.add(data2);
			}
		}
		// The filter item listener is attached only here, so the panel's rows do nothing until the
		// category request has succeeded.
		filterList = list;
		filterAdapter = new PhoneProductFilterListAdapter<ProductFilterData>(this,filterList,null);
		filterListView.setAdapter(filterAdapter);
		filterListView.setOnItemClickListener(listItemClick);
		stopLoading();
	}
	
	/**
	 * Returns one map per banner, keeping the server key names head_banner, type and target_id.
	 */
	private List<Map<String, String>> getBinner(JSONArray binnerArray){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(int i=0;i<binnerArray.length();i++){
			// An entry that fails to parse is logged and skipped, so the result can be shorter
			// than the input array.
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
	 * Copies each goods entry into snake_case keys for the adapter; entries missing any field are
	 * logged and left out.
	 */
	private List<Map<String, String>> getGoodsList(JSONArray goodsArray){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(int i=0;i<goodsArray.length();i++){
			try {
				JSONObject binner = goodsArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// Renames camelCase server keys, for example goodsId to goods_id and defaultImage
				// to default_image.
				map.put("goods_id", binner.getString("goodsId"));
				map.put("goods_name", binner.getString("goodsName"));
				map.put("price", binner.getString("price"));
				map.put("default_image", binner.getString("defaultImage"));
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 按 loadIndex 请求店铺首页、分类、领取优惠券或收藏店铺的接口
	 */
	private void requestServer(){
		// Shows the loading indicator on the UI thread before the network call starts on a new
		// thread.
		startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// Every request carries storeId; the TreeMap keeps its keys in sorted order.
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("storeId", storeId);
				BaseData baseData = new BaseData();
				// loadIndex is read once inside the worker thread, so whatever value it holds when
				// the thread runs decides the endpoint.
				if(loadIndex==1){
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), "store",
							"App", map, baseData);
				}else if(loadIndex==2){
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), "get_store_category",
							"App", map, baseData);
				}else if(loadIndex==3){
					// Checks login again on the worker thread; when no one is logged in it asks
					// loginHeader to open the login screen and sends nothing to showMsgHeader.
					if(VerbierData.isLogin(getApplicationContext())==false){
						loginHeader.sendMessage(new Message());
						return;
					}else{
						Map<String, String> userInfoMap = VerbierData.getUserInfo(getApplicationContext());
						String userId = userInfoMap.get("userId");
						map.put("userId", userId);
						map.put("couponId", handValue);
						baseData = HttpHelper.requestServerToParse(getApplicationContext(), "add_coupon",
								"Member", map, baseData);
					}
				}else if(loadIndex==4){
					Map<String, String> userInfoMap = VerbierData.getUserInfo(getApplicationContext());
					String userId = userInfoMap.get("userId");
					map.put("userId", userId);
					map.put("type", "1");
					map.put("favoriteValue", storeId);
					// handValue "1" calls add_favorite and any other value calls delete_favorite,
					// both with type "1" and the store id as favoriteValue.
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), handValue.equals("1") ? "add_favorite" : "delete_favorite",
							"Member", map, baseData);
				}
				// Three outcomes are sent back: HTTP status 2 gives flag false with a fixed
				// message, isSuccess gives flag true with the JSON, and anything else gives a flag
				// from whether the return code equals "0000", along with the server's message.
				if(baseData.HTTP_STATUS == 2){
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
					return;
				} else if (baseData.isSuccess()) {
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
					return;
				}else{
					// On this path no "json" is put in the bundle, so a "0000" code here reaches
					// showMsgHeader with flag true but no JSON string.
					if(!baseData.getReturnCode().equals("0000")){
						bundle.putBoolean("flag", false);
					}else{
						bundle.putBoolean("flag", true);
					}
					bundle.putString("message", baseData.getReturnMessage());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
					return;
				}
			}
		});
		downLoadData.start();
	}
	
	/**
	 * Runs on the UI thread and moves the request state forward. On a successful home load it
	 * builds the list, sets loadIndex to 2 and calls requestServer again, which chains the
	 * category request after the home request. Each other state ends by hiding the loading
	 * indicator.
	 */
	Handler showMsgHeader = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			JSONObject json = null;
			if(flag){
				String jsonStr = data.getString("json");
				try {
					// A parse failure is only logged, which leaves json null for the branch below.
					json = new JSONObject(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if(loadIndex ==1){
						initData(json);
						// loadIndex must change before requestServer runs, or the worker thread
						// would fetch the home page again.
						loadIndex = 2;
						requestServer();
					}else if(loadIndex==2){
						initCate(json);
					}else if(loadIndex==3){
						sendAlertMessage("获取优惠券成功！");
						stopLoading();
					}else if(loadIndex==4){
						stopLoading();
						Toast.makeText(PhoneStoreActivity.this, "操作成功！", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					stopLoading();
				}
			}else{
				// When flag is false, the server or fixed error message is shown instead.
				sendAlertMessage(message);
				stopLoading();
			}
		};
	};
	
	/**
	 * Left empty because initData disables both pull refresh and load more on the list.
	 */
	@Override
	public void onRefresh() {
		

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void locationSuccessful() {

	}

	/**
	 * Closes this screen with the reverse of the slide animation used when opening the child
	 * screens.
	 */
	View.OnClickListener gotoHome = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
			overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
		}
	};
	
	/**
	 * Unregisters the chat broadcast receiver and nulls mb, so the checks in onStop and onDestroy
	 * skip a receiver that is already gone.
	 */
	@Override
	protected void onPause() {
		if(mb!=null){
            unregisterReceiver(mb);//主要是解注册
            mb = null;//最后清空
        }
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if(mb!=null){
            unregisterReceiver(mb);//主要是解注册
            mb = null;//最后清空
        }
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(mb!=null){
            unregisterReceiver(mb);//主要是解注册
        }
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Hides a loading indicator that may still be showing when the user returns from a child
		// screen, but only after the home list has loaded once.
		if(isLoad){
			stopLoading();
		}
		super.onResume();
	}
}
