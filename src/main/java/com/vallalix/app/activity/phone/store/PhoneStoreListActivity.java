/*
 * Shows one store's goods in a two-column list fetched page by page from the "store_list" service,
 * with sort buttons, a category filter panel and a keyword search with stored history. Each new
 * query (launch, refresh, sort tap, category pick or search) goes through initRequest or
 * changeRequestCondation, which reset paging, bump querySeq and hand a parameter map to
 * requestServer, while onLoadMore reuses that map for the next page. requestServer runs the call
 * on a background thread and posts the result, tagged with its sequence number, to showMsgHeader
 * on the main thread. The handler drops replies from superseded queries and passes the rest to
 * initData, which appends rows and decides whether more pages can be loaded.
 */
package com.vallalix.app.activity.phone.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.adapter.PhoneProductFilterListAdapter;
import com.vallalix.app.adapter.PhoneProductListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.ProductFilterData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.listview.XListView;
import com.vallalix.app.tools.ActivityManagerTool;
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

/**
 * 店铺商品列表Activity
 */
public class PhoneStoreListActivity extends BaseActivity implements XListView.IXListViewListener {

	/** 筛选框 */
	private RelativeLayout filterLayout;

	/**
	 * Slide animations for the filter panel: animTableRight plays when it opens and animTableLeft
	 * when it closes; initAnim loads both in onCreate, before any user input can close the panel.
	 */
	private Animation animTableLeft,animTableRight;

	/** 初始化商户Id所属分类 */
	private String cateId;
	/**
	 * backView is the shade behind the search overlay and selectBackView the area outside the
	 * filter panel; touching either dismisses its panel.
	 */
	private View backView,selectBackView;
	private LinearLayout topReturn;
	private ImageView sxImg;
	private EditText searchEdit;
	private ListView filterListView,historyListView;
	/** 选择筛选的控件 */
	private RelativeLayout  rqBtn,xlBtn,jgBtn,sxBtn,searchLayout;
	
	private ImageView rqImg,xlImg,jgImg;
	private TextView rqTxt,xlTxt,jgTxt,titleText;
	/** 店铺商品列表 */
	private XListView listview;
	/** 商品筛选列表 */
	private PhoneProductFilterListAdapter<ProductFilterData> filterAdapter;
	/** 店铺商品列表 */
	private PhoneProductListAdapter<HomeData> mAdpter;
	/** 店铺商品列表Data */
	private List<HomeData> listData;
	private Button clearHistorySearchBtn,cancelSearchBtn;
	private SimpleAdapter historyAdapter;

	/** 筛选分类数据 */
	private List<ProductFilterData> filterList;
	/**
	 * Rows of the search history list, built by getData with keys "title" (the keyword) and "num"
	 * (its count text); the SimpleAdapter shows this same list, so clearing it and notifying
	 * empties the view.
	 */
	private List<Map<String,String>> historyList;
	/** 排序字段 0.人气 1.销量 2.价格 */
	private int sortType = 0;
	/** 按升序或降序排序 */
	private int orderByType = 0;
	/** 筛选框是否打开 */
	private boolean filterIsOpen = false;
	/**
	 * Search keyword, sent with requests only while sourceType is 2; set by Enter in the search
	 * box or by picking a history row.
	 */
	private String keyword;
	/**
	 * True only between an Enter search and its first reply, so initData stores the keyword once,
	 * and history taps or later pages do not store it again.
	 */
	private boolean isAddSearchkey = false;
	/** 
	 * 排序类型
	 * 人气-升序或降序 
	 * 销量-升序或降序
	 * 价格-升序或降序
	 */
	private String orderSort = ORDER_VIEW_DESC;
	/** 分页索引 */
	private int pageIndex = 1;
	/** 数据来源 1.从分类筛选进入 2.从搜索框进入 */
	private int sourceType = 1;
	/** 按商品浏览量**/
	private static final String ORDER_VIEW_DESC = "view_desc";
	private static final String ORDER_VIEW_ASC = "view_asc";
	/** 按销量 **/
	private static final String ORDER_SALES_DESC = "sales_desc";
	private static final String ORDER_SALES_ASC = "sales_asc";
	/** 按价格 **/
	private static final String ORDER_PRICE_DESC = "price_desc";
	private static final String ORDER_PRICE_ASC = "price_asc";
	
	/**
	 * Store whose goods are listed, read from the intent; it also keys the stored search history,
	 * so each store keeps its own keywords.
	 */
	private String storeId;
	/**
	 * Parameter map of the last request, kept so onLoadMore can post the next page with the same
	 * conditions.
	 */
	private TreeMap<String,String> currentMap;
	/** 当前查询序号 */
	private int querySeq = 0;
	
	 /**
	  * The order matters: initComponse must bind the views before initValues fills them, listData
	  * must exist before initValues builds the adapter on it, and initRequest runs last because it
	  * needs storeId and cateId from the intent. The first request uses sourceType 1, so no
	  * keyword is sent.
	  */
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ActivityManagerTool.getActivityManager().add(PhoneStoreListActivity.this);
	    setContentView(R.layout.phone_store_list);
	    listData = new ArrayList<HomeData>();
	    initComponse();
	    initValues();
	    initFilter();
	    initAnim();
	    initRequest(orderSort);
	 }
	 
	 /**
	  * Binds the views and wires their listeners; the filter list's item listener is set in
	  * initFilter, and the product list's listeners in initValues.
	  */
	 private void initComponse(){
		 selectBackView = findViewById(R.id.select_back);
		 topReturn = (LinearLayout)findViewById(R.id.top_common_return);
		 topReturn.setOnClickListener(gotoHome);
		 titleText = (TextView)findViewById(R.id.common_title);
		 listview = (XListView)findViewById(R.id.product_list_listview);
		 filterListView = (ListView)findViewById(R.id.product_list_filter_listview);
		 rqBtn = (RelativeLayout)findViewById(R.id.product_filter_renqi_btn);
		 xlBtn = (RelativeLayout)findViewById(R.id.product_filter_xl_btn);
		 jgBtn = (RelativeLayout)findViewById(R.id.product_filter_jg_btn);
		 sxBtn = (RelativeLayout)findViewById(R.id.product_filter_btn);
		 filterLayout = (RelativeLayout)findViewById(R.id.product_filter_layout);
		 backView = findViewById(R.id.home_back);
		 rqTxt = (TextView)findViewById(R.id.product_filter_renqi_text);
		 xlTxt = (TextView)findViewById(R.id.product_filter_xl_text);
		 jgTxt = (TextView)findViewById(R.id.product_filter_jg_text);
		 rqImg = (ImageView)findViewById(R.id.product_filter_renqi_img);
		 xlImg = (ImageView)findViewById(R.id.product_filter_xl_img);
		 jgImg = (ImageView)findViewById(R.id.product_filter_jg_img);
		 sxImg = (ImageView)findViewById(R.id.product_filter_img);
		 rqBtn.setOnClickListener(click);
		 xlBtn.setOnClickListener(click);
		 jgBtn.setOnClickListener(click);
		 sxBtn.setOnClickListener(click);
		 searchEdit = (EditText)findViewById(R.id.product_list_search_edit);
		 searchLayout = (RelativeLayout)findViewById(R.id.phone_home_search_layout);
		 clearHistorySearchBtn = (Button)findViewById(R.id.search_clear_history);
		 historyListView = (ListView)findViewById(R.id.phone_home_search_listview);
		 cancelSearchBtn = (Button)findViewById(R.id.product_search_cancel);
		 historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Picking a history row runs a keyword search at once with the current order;
					// isAddSearchkey stays false, so this keyword is not stored again.
					searchLayout.setVisibility(View.INVISIBLE);
					searchEdit.setFocusable(false);
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
					Map<String,String> map = historyList.get(position);
					keyword = map.get("title");
					searchEdit.setText(keyword);
					sourceType = 2;
					initRequest(orderSort);
				}
		});
		 searchEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {   
			 public void onFocusChange(View v, boolean hasFocus) {    
				 InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
	             if(hasFocus){        
	            	 inputManager.showSoftInput(searchEdit,InputMethodManager.SHOW_IMPLICIT);
	             }else{
	            	 // Losing focus also hides the cancel button, which searchcClick shows when
	            	 // the box is opened.
	            	 inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
	            	 cancelSearchBtn.setVisibility(View.GONE);
	             }       
	       }   
		 });
		 searchEdit.setOnClickListener(searchcClick);
		 clearHistorySearchBtn.setOnClickListener(searchcClick);
		 cancelSearchBtn.setOnClickListener(searchcClick);
		 searchEdit.setOnKeyListener(new View.OnKeyListener() {   
			 @Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					String keywords = searchEdit.getText().toString();
					// When Tools.isNull reports the text empty, Enter is consumed without
					// searching; other keys return false so the box still handles typing.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (Tools.isNull(keywords))
							return true;
						// A new search: hide the overlay, switch to keyword mode and mark the
						// keyword for storing once its reply brings the total count.
						backView.setVisibility(View.INVISIBLE);
						searchLayout.setVisibility(View.INVISIBLE);
						searchEdit.setFocusable(false);
						keyword = keywords;
						sourceType = 2;
						isAddSearchkey = true;
						initRequest(orderSort);
					}
					return false;
				}
	     });
		 // Touching the shade cancels the search: it hides the overlay, drops focus and clears the
		 // text, but keeps sourceType and keyword, so the list still shows the last query.
		 // Returning true keeps the touch from reaching the views below.
		 backView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	backView.setVisibility(View.INVISIBLE);
					searchLayout.setVisibility(View.INVISIBLE);
					backView.setVisibility(View.INVISIBLE);
					searchEdit.setFocusable(false);
					searchEdit.setText("");
	                return true;
	            }
		 });
		 selectBackView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	// Only ACTION_UP closes the filter panel, so a tap closes it once; every event
	            	// is consumed so the list beneath does not react.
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
	  * Reads this store's stored history, a JSON object mapping each keyword to its goods total,
	  * and turns each key into a row; for example {"phone":"12"} gives title "phone" and num
	  * "12件商品". Data that fails to parse is logged and yields the rows built so far, possibly
	  * none.
	  */
	 private List<Map<String,String>> getData() {
			String searchStr = VerbierData.getSearchKeyword(getApplicationContext(),storeId);
			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			try {
				JSONObject json = new JSONObject(searchStr);
				Iterator<String> it = json.keys();
				while(it.hasNext() ){
			        String key = String.valueOf(it.next());
			        Map<String,String> map = new HashMap<String,String>();
					map.put("title", key);
					map.put("num", json.getString(key)+"件商品");
					list.add(map);
			    } 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
	 View.OnClickListener searchcClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opening the search box first closes the filter panel if it is open, then reloads the
			// history from storage, so keywords stored since the last opening appear.
			if(v==searchEdit){
				if(filterIsOpen){
					 sxImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_right));
					 filterLayout.setVisibility(View.GONE);
					 filterIsOpen=false;
					 filterLayout.startAnimation(animTableLeft);
				 }
				backView.setVisibility(View.VISIBLE);
				cancelSearchBtn.setVisibility(View.VISIBLE);
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				searchLayout.setVisibility(View.VISIBLE);
				 //填充列表
				historyList = getData();
				historyAdapter = new SimpleAdapter(getApplicationContext(),historyList,R.layout.phone_home_search_item,new String[]{"title","num"}, new int[]{R.id.history_search_text,R.id.history_search_num_text});
				historyListView.setAdapter(historyAdapter);
			}else if(v==clearHistorySearchBtn){
				// Clears both the shown rows and the keywords stored for this store.
				historyList.clear();
				backView.setVisibility(View.INVISIBLE);
				historyAdapter.notifyDataSetChanged();
				searchLayout.setVisibility(View.INVISIBLE);
				searchEdit.setFocusable(false);
				VerbierData.clearSearchKeyword(getApplicationContext(),storeId);
			}
			else if(v==cancelSearchBtn){
				// Cancel hides the overlay and clears the text without sending a request.
				backView.setVisibility(View.INVISIBLE);
				searchLayout.setVisibility(View.INVISIBLE);
				searchEdit.setFocusable(false);
				searchEdit.setText("");
			}
		}
	 }; 
	 AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// The row view's tag carries its ProductFilterData. Items with tag set but store unset
			// are ignored; any other pick closes the panel and lists that category in category
			// mode, so a previous keyword is no longer sent.
			ProductFilterData data = (ProductFilterData)view.getTag();
			if(data.isTag()&&!data.isStore())
				return;
			sxImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_right));
			filterLayout.setVisibility(View.GONE);
			filterIsOpen = false;
			filterLayout.startAnimation(animTableLeft);
			cateId = data.getSignStr();
			sourceType = 1;
			initRequest(orderSort);
			
		}
	 };
	 private void initAnim(){
		 animTableLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_weather_table_from_left);
		 animTableRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_weather_table_from_right);
	 }
	 
	 /**
	  * Expects the launching intent to carry extras with storeId and storeName; cateId is optional
	  * and becomes "" when absent. The adapter is built on the current listData, and both
	  * pull-to-refresh and load-more start enabled until initData sees a page that is not full.
	  */
	 private void initValues(){
		 Bundle bd = this.getIntent().getExtras();
		 storeId = bd.getString("storeId");
		 if(bd.containsKey("cateId"))
			 cateId = bd.getString("cateId");
		 else
			 cateId = "";
		 String storeName = bd.getString("storeName");
		 titleText.setText(storeName);
		 mAdpter = new PhoneProductListAdapter<HomeData>(this,listData,productClick);
		 listview.setAdapter(mAdpter);
		 listview.setPullRefreshEnable(true);
		 listview.setPullLoadEnable(true);
		 listview.setXListViewListener(this);
	 }
	 
	 
	 View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tap first resets all three sort labels and arrows to their plain look; the
			// tapped one is highlighted below.
			rqTxt.setTextColor(getResources().getColor(R.color.expansion_text));
			rqImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_down));
			xlTxt.setTextColor(getResources().getColor(R.color.expansion_text));
			xlImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_down));
			jgTxt.setTextColor(getResources().getColor(R.color.expansion_text));
			jgImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_down));
			
			if(v==rqBtn){
				rqTxt.setTextColor(getResources().getColor(R.color.findpwd_text));
				 // The arrow shows the order this tap requests: up while orderByType is 0, which
				 // requests ascending order, else down.
				 if(sortType==0){
					 if(orderByType==0)
						 rqImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_up));
					 else
						 rqImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_down));
				 }else{
					 rqImg.setImageDrawable(getResources().getDrawable(orderByType==0 ? R.drawable.product_filter_select_up : R.drawable.product_filter_select_down));
				 }
				 // orderByType is shared by the three sort buttons and flips on every tap: 0
				 // requests ascending and sets 1, 1 requests descending and sets 0. Example: from
				 // launch (0, view_desc) tapping 人气 asks view_asc and leaves 1; tapping 销量 next
				 // asks sales_desc and leaves 0.
				 sortType = 0;
				 //人气
				 if(orderByType==0){
					 orderByType=1;
					 changeRequestCondation(ORDER_VIEW_ASC);
				 }else{
					 orderByType=0;
					 changeRequestCondation(ORDER_VIEW_DESC);
				 }
			}else if(v==xlBtn){
				xlTxt.setTextColor(getResources().getColor(R.color.findpwd_text));
				 // As for 人气, the arrow follows orderByType before it flips, so it matches the
				 // direction requested below.
				 if(sortType==1){
					 if(orderByType==0)
						 xlImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_up));
					 else
						 xlImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_down));
				 }else{
					 xlImg.setImageDrawable(getResources().getDrawable(orderByType==0 ? R.drawable.product_filter_select_up : R.drawable.product_filter_select_down));
				 }
				 sortType = 1;
				 
				//销量
				 if(orderByType==0){
					 orderByType=1;
					 changeRequestCondation(ORDER_SALES_ASC);
				 }else{
					 orderByType=0;
					 changeRequestCondation(ORDER_SALES_DESC);
				 }
			}else if(v==jgBtn){
				jgTxt.setTextColor(getResources().getColor(R.color.findpwd_text));
				 if(sortType==2){
					 if(orderByType==0)
						 jgImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_up));
					 else
						 jgImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_down));
				 }else{
					 jgImg.setImageDrawable(getResources().getDrawable(orderByType==0 ? R.drawable.product_filter_select_up : R.drawable.product_filter_select_down));
				 }
				 sortType = 2;
				 
				//价格
				 if(orderByType==0){
					 orderByType=1;
					 changeRequestCondation(ORDER_PRICE_ASC);
				 }else{
					 orderByType=0;
					 changeRequestCondation(ORDER_PRICE_DESC);
				 }
			}else if(v==sxBtn){
				 // The filter button toggles the panel; filterIsOpen tracks its state so the
				 // search box and outside taps can also close it.
				 if(filterIsOpen){
					 sxImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_right));
					 filterLayout.setVisibility(View.GONE);
					 filterIsOpen=false;
					 filterLayout.startAnimation(animTableLeft);
				 }else{
					 sxImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_left));
					 filterLayout.setVisibility(View.VISIBLE);
					 filterLayout.startAnimation(animTableRight);
					 filterIsOpen=true;
				 }
			}
		}
	 };
	 
	 View.OnClickListener productClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			Map<String,String> map = (Map<String,String>)v.getTag();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("goodsId", map.get("goods_id"));
			intent.putExtras(bundle ); 
			intent.setClass(PhoneStoreListActivity.this, PhoneProductInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}
	};
	
	/**
	 * Builds the category list from the cateJsonStr extra: an "all" entry first, then each
	 * category in reverse order followed by its children, also reversed. For example [A with
	 * children a1 and a2, B with none] gives 全部分类, B, A, a2, a1. Top-level rows have tag true and
	 * children false; a parse error is logged and keeps the rows added so far.
	 */
	private void initFilter(){
		String jsonStr = this.getIntent().getExtras().getString("cateJsonStr");
		List<ProductFilterData> list = new ArrayList<ProductFilterData>();
		try {
			JSONArray cateArr = new JSONArray(jsonStr);
			// The "全部分类" entry's signStr is "", so it asks for an empty cateId (all goods).
			ProductFilterData data = new ProductFilterData();
			data.setTag(true);
			data.setChecked(false);
			data.setStore(true);
			data.setTitle("全部分类");
			data.setSignStr("");
			list.add(data);
			int size = cateArr.length();
			for(int i=size-1;i>=0;i--){
				JSONObject cate = cateArr.getJSONObject(i);
				ProductFilterData cateData = new ProductFilterData();
				cateData.setTag(true);
				cateData.setStore(true);
				cateData.setChecked(true);
				cateData.setTitle(cate.getString("cate_name"));
				cateData.setSignStr(cate.getString("cate_id"));
				list.add(cateData);
				JSONArray childArr = cate.getJSONArray("child");
				int csize = childArr.length();
				for(int j=csize-1;j>=0;j--){
					JSONObject child = childArr.getJSONObject(j);
					ProductFilterData childData = new ProductFilterData();
					childData.setTag(false);
					childData.setStore(true);
					childData.setChecked(true);
					childData.setTitle(child.getString("cate_name"));
					childData.setSignStr(child.getString("cate_id"));
					list.add(childData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		filterList = list;
		filterAdapter = new PhoneProductFilterListAdapter<ProductFilterData>(this,list,null);
		filterListView.setAdapter(filterAdapter);
		filterListView.setOnItemClickListener(listItemClick);
	}
	
	/**
	 * Left empty: location results do not affect this screen.
	 */
	@Override
	protected void locationSuccessful() {
		
	}
	
	 Handler showMsgHeader = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies carry the sequence number of the query that sent them; one from a
				// superseded query is dropped before it touches the list.
				if(msg.arg1!=querySeq)
					return;
				Bundle data = msg.getData();
				boolean flag = data.getBoolean("flag");
				String message = data.getString("message");
				// flag true means there is a body to parse; otherwise the message is shown through
				// sendAlertMessage. In both cases load-more is stopped below.
				if(flag){
					String jsonStr = data.getString("json");
					JSONObject json = null;
					try {
						json = new JSONObject(jsonStr);
					} catch (JSONException e) {
						e.printStackTrace();
						listview.stopLoadMore();
					}
					initData(json);
				}else
					sendAlertMessage(message);
				listview.stopLoadMore();
			};
	 };
	 
	 private void initData(JSONObject homeJson){
		 try{
			 // Stores the keyword with the reply's total only for the first reply of an Enter
			 // search, then clears the mark.
			 if(sourceType==2&&isAddSearchkey){
				 VerbierData.setSearchKeyword(getApplicationContext(),storeId,keyword,homeJson.getString("total"),1);
				 isAddSearchkey = false;
			 }
			 JSONArray listArray = homeJson.getJSONArray("goods");
			 // An empty page keeps the rows of the current query and just reports that there
			 // are no more goods.
			 if(listArray.length()<1){
				 	 mAdpter.changeDataList(listData);
				 	 stopLoading();
					 Toast.makeText(PhoneStoreListActivity.this, "没有更多商品", Toast.LENGTH_LONG).show();
					 return;
			 }
			 	//取值
			 	List<Map<String,String>> goodsList = getGoodsList(listArray);
				//组装
			    HomeData data = new HomeData();
				data.setPostion(121);
				// Pairs goods into two-column rows: an even index starts a row on the left, an odd
				// index fills the right and adds the row, and a last even item is added alone.
				// Five goods give rows (0,1), (2,3) and (4), appended after the rows of earlier
				// pages.
				for(int i=0;i<goodsList.size();i++){
					//偶数下标 设置为左图片对象
					if(i%2==0){
						data = new HomeData();
						data.setPostion(121);
						data.setGoodsLeftMap(goodsList.get(i));
						if(i==goodsList.size()-1)
							listData.add(data);
					}
					//奇数下标 设置为右图片对象
					else{
						data.setGoodsRightMap(goodsList.get(i));
						listData.add(data);
					}
				}
				// Hands the adapter the current listData, which initRequest and
				// changeRequestCondation replace with a new list the adapter does not yet hold.
				mAdpter.changeDataList(listData);
				mAdpter.notifyDataSetChanged();
				// A page of exactly 10 goods keeps load-more on; any other count turns it off,
				// while pull-to-refresh stays enabled.
				if(listArray.length()==10){
					 listview.setPullRefreshEnable(true);
					 listview.setPullLoadEnable(true);
					 listview.setXListViewListener(this);
				}else{
					 listview.setPullRefreshEnable(true);
					 listview.setPullLoadEnable(false);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		stopLoading();
	}
	 
	/**
	 * Maps each server item to the keys the list adapter reads (goods_id, goods_name, price,
	 * default_image and, when present, isFavorite). An item missing a required field is logged and
	 * skipped, so the result can be shorter than the array.
	 */
	private List<Map<String,String>> getGoodsList(JSONArray goodsArray){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for(int i=0;i<goodsArray.length();i++){
			try {
				JSONObject binner = goodsArray.getJSONObject(i);
				Map<String,String> map = new HashMap<String,String>();
				map.put("goods_id", binner.getString("goodsId"));
				map.put("goods_name", binner.getString("goodsName"));
				map.put("price", binner.getString("price"));
				map.put("default_image", binner.getString("defaultImage"));
				if(binner.has("isFavorite"))
					map.put("isFavorite", binner.getString("isFavorite"));
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 排序条件改变后请求刷新列表
	 * @param orderSort 排序
	 */
	private void changeRequestCondation(String orderSort){
		this.orderSort = orderSort;
		pageIndex = 1;
		// Bumping querySeq makes the handler drop any reply still pending from the previous query.
		querySeq++;
		// The old rows are cleared and the adapter notified before listData is replaced, so the
		// list empties at once instead of waiting for the reply.
		listData.clear();
		mAdpter.notifyDataSetChanged();
		listData = new ArrayList<HomeData>();
		TreeMap<String,String> map = new TreeMap<String,String>();
		map.put("cateId", cateId);
		map.put("order", orderSort);
		if(sourceType==2)
			map.put("keyword", keyword);
		map.put("storeId", storeId);
		// Posts page 1 and leaves pageIndex at 2 for the first load-more.
		map.put("pageIndex", String.valueOf(pageIndex++));
		requestServer(map);
	}
	
	/**
	 * Starts a new query like changeRequestCondation but does not clear the shown rows: the
	 * adapter keeps the old list until initData hands it the new one, so the previous results stay
	 * visible while loading.
	 */
	private void initRequest(String orderSort){
		this.orderSort = orderSort;
		pageIndex = 1;
		querySeq++;
		listData = new ArrayList<HomeData>();
		TreeMap<String,String> map = new TreeMap<String,String>();
		map.put("order", orderSort);
		map.put("pageIndex", String.valueOf(pageIndex++));
		map.put("cateId", cateId);
		if(sourceType==2)
			map.put("keyword", keyword);
		map.put("storeId", storeId);
		requestServer(map);
	}
	
	/**
	 * Starts loading, remembers the map for onLoadMore and runs the call on a new thread. The
	 * sequence number is captured before the thread starts, so a later query bumping querySeq
	 * cannot change the tag this reply carries back to showMsgHeader.
	 */
	private void requestServer(final TreeMap<String,String> map){
		   startLoading();
		   currentMap = map;
		   final int seq = querySeq;
		   final TreeMap<String,String> params = new TreeMap<String,String>(map);
		   Thread downLoadData = new Thread(new Runnable(){
           public void run(){
					Message msg = new Message();
					msg.arg1 = seq;
					Bundle bundle = new Bundle();
					if(VerbierData.isLogin(getApplicationContext())){
						Map<String,String> user = VerbierData.getUserInfo(getApplicationContext());
						// userId is written into this request's own copy of the map, which no
						// other thread uses.
						params.put("userId", user.get("userId"));
					}
					BaseData baseData = new BaseData();
					baseData = HttpHelper.requestServerToParse(getApplicationContext(),"store_list", "App",params,baseData);
					// A status of 2 is reported as a failure with 服务器错误. A successful result sends
					// its JSON; otherwise return code "0000" still sets the flag true, any other
					// code sets it false, and the server's return message is passed along.
					if(baseData.HTTP_STATUS==2){
						bundle.putBoolean("flag", false);
						bundle.putString("message", "服务器错误");
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}else{
						if(baseData.isSuccess()){
							bundle.putBoolean("flag", true);
							bundle.putString("message", "服务器错误");
							bundle.putString("json", baseData.json.toString());
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
						}else{
							if(!baseData.getReturnCode().equals("0000")){
								bundle.putBoolean("flag", false);
							}else{
								bundle.putBoolean("flag", true);
							}
							bundle.putString("message", baseData.getReturnMessage());
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
						}
					}
           }});
		   downLoadData.start();
	}
	
	/**
	 * 返回按钮点击事件
	 */
	View.OnClickListener gotoHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish(); 
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};

	@Override
	public void onRefresh() {
		initRequest(orderSort);
		listview.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// This reuses the map from the last request, so cateId, order and keyword carry
		// over and only the page changes. For example, after the first page it posts "2" and
		// leaves pageIndex at 3.
		currentMap.put("pageIndex", String.valueOf(pageIndex++));
		// querySeq is not bumped here, so the reply counts as part of the current query and is
		// appended; it is dropped only if another query starts before it arrives.
		requestServer(currentMap);
	}
	
}
