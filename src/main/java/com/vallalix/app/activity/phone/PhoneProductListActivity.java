/*
 * Shows a two-column product list that loads from the server page by page. The source comes from
 * the launch extras and is stored in sourceType: a category, a keyword search, a brand, the filter
 * panel, or a fixed set of goods ids. Sort buttons, the filter panel's confirm button, keyword and
 * history searches, and pull-to-refresh each build a TreeMap of request parameters and pass it to
 * requestServer. requestServer sends a copy on a worker thread and posts the outcome to
 * showMsgHeader on the UI thread. initData pairs the returned goods into rows, appends them to
 * listData, enables paging and rebuilds the filter panel from cached categories plus the brands in
 * the response. currentMap and pageIndex are shared state: every new query restarts at page 1, and
 * onLoadMore resends currentMap with the next page number.
 */
package com.vallalix.app.activity.phone;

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
 * Implements the XListView listener, so onRefresh and onLoadMore are called once initData
 * registers this activity with the list.
 */
public class PhoneProductListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * These values are sent as the "order" request parameter; each sort button alternates between
	 * the asc and desc value of its pair.
	 */
	private static final String ORDER_SALES_DESC = "sales_desc";
	private static final String ORDER_SALES_ASC = "sales_asc";
	private static final String ORDER_PRICE_ASC = "price_asc";
	private static final String ORDER_PRICE_DESC = "price_desc";
	private static final String ORDER_VIEW_DESC = "view_desc";
	private static final String ORDER_VIEW_ASC = "view_asc";
	private LinearLayout topReturn;
	private TextView titleText;
	private PhoneProductListAdapter<HomeData> mAdpter;
	private List<HomeData> listData = new ArrayList<HomeData>();
	private ListView filterListView;
	private XListView listview;
	private RelativeLayout rqBtn;
	private RelativeLayout xlBtn;
	private RelativeLayout jgBtn;
	private RelativeLayout sxBtn;
	private RelativeLayout showSearchLayout;
	private RelativeLayout filterLayout;
	private RelativeLayout condationLayout;
	private SimpleAdapter historyAdapter;
	private List<Map<String, String>> historyList;
	private View selectBackView;
	private int sortType = 0;// 0：人气 1：销量 2：价格
	/**
	 * A single direction toggle shared by the three sort buttons. Every press flips it, and the
	 * flipped value picks the asc (1) or desc (0) order that is sent, so switching buttons
	 * continues from the last direction.
	 */
	private int orderByType = 0;// 0:desc 1:asc
	/**
	 * Tracks whether the filter panel is shown; sxBtn, the confirm button and a touch on
	 * selectBackView set it together with the panel's visibility and arrow image.
	 */
	private boolean filterIsOpen = false;
	private TextView rqTxt;
	private TextView xlTxt;
	private TextView jgTxt;
	private TextView sxTxt;
	private ImageView rqImg;
	private ImageView xlImg;
	private ImageView jgImg;
	private ImageView sxImg;
	/**
	 * Holds the filter conditions built by the confirm button and stays null until then;
	 * initFilter hands it to the filter adapter, and the filter source (4) copies it into each
	 * request.
	 */
	private TreeMap<String, String> searchMap;
	private Button confirmBtn;
	private Button resetBtn;
	private EditText minPriceEdit;
	private EditText maxPriceEdit;
	private String brands;// 从品牌进入列表的该字段是品牌Id
	private String cateId;// 从分类进入列表的该字段是分类Id
	private String keyword;// 从搜索进入列表的该字段是关键字

	/**
	 * A launch extra that, when present with a known value, overrides the source chosen from
	 * cate_id or brands in initValues.
	 */
	private String type;
	/**
	 * Goods ids sent as goodsId when the source is 5; only requestServer reads them.
	 */
	private String goodsIds;
	/**
	 * The rows of the filter panel built by getFilterDataList; the adapter's getListView supplies
	 * the row views, whose tags hold each row's check state.
	 */
	private List<ProductFilterData> filterList;
	private PhoneProductFilterListAdapter filterAdapter;
	/**
	 * The last order chosen by a sort button; refreshes and keyword or history searches reuse it.
	 * It starts at view_desc, matching the first request in onCreate.
	 */
	private String orderSort = ORDER_VIEW_DESC;
	/**
	 * Holds the next page to request: each request map takes its value and then post-increments
	 * it, so after a first request it is 2.
	 */
	private int pageIndex = 1;// 当前请求的页索引
	private int sourceType = 1;// 列表来源类型,1：分类，2：搜索,3:品牌,4:筛选,5:更多商品
	/**
	 * Replaced from the "brand" array of every response except those for the more-goods source,
	 * before initFilter runs, because getFilterDataList lists its entries as brand rows.
	 */
	private JSONArray brandArr;// 品牌
	private EditText searchEdit;
	private Button cancelSearchBtn;
	private Button clearHistorySearchBtn;
	private RelativeLayout searchLayout;
	private ListView historyListView;
	/**
	 * Stays false until the first response of the current keyword search has been saved to the
	 * history; keyword entry and history taps reset it.
	 */
	private boolean isAddSearchkey = false;

	/**
	 * An overlay shown behind the history list; touching it closes the search UI and clears the
	 * typed text.
	 */
	private View backView;
	/**
	 * Holds the parameters of the latest query; onLoadMore changes only its "page" entry and
	 * resends it. requestServer also stores whatever map it receives here.
	 */
	private TreeMap<String, String> currentMap;

	// 筛选栏收起动画
	private Animation animTableLeft;

	// 筛选栏展开动画
	private Animation animTableRight;

	/**
	 * One click handler shared by the search box, its cancel button and the clear-history button,
	 * which it tells apart by view identity.
	 */
	View.OnClickListener searchcClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == searchEdit) {
				cancelSearchBtn.setVisibility(View.VISIBLE);
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				searchLayout.setVisibility(View.VISIBLE);
				// Re-reads the stored history on every tap, so totals saved by recent searches
				// appear; a new adapter binds title and num to the two text views of each row.
				historyList = getData();
				historyAdapter = new SimpleAdapter(getApplicationContext(),
						historyList, R.layout.phone_home_search_item,
						new String[] { "title", "num" }, new int[] {
								R.id.history_search_text,
								R.id.history_search_num_text });
				historyListView.setAdapter(historyAdapter);
				backView.setVisibility(View.VISIBLE);
			} else if (v == clearHistorySearchBtn) {
				backView.setVisibility(View.INVISIBLE);
				// Empties the shown rows before clearing the stored keywords, so the existing
				// adapter shows nothing without rebuilding.
				historyList.clear();
				historyAdapter.notifyDataSetChanged();
				searchLayout.setVisibility(View.INVISIBLE);
				searchEdit.setFocusable(false);
				VerbierData.clearSearchKeyword(getApplicationContext());
			} else if (v == cancelSearchBtn) {
				backView.setVisibility(View.INVISIBLE);
				searchLayout.setVisibility(View.INVISIBLE);
				searchEdit.setFocusable(false);
				searchEdit.setText("");
			}
		}
	};

	// List点击事件
	AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// The row view's tag carries its ProductFilterData; header rows (isTag true) ignore
			// clicks.
			ProductFilterData data = (ProductFilterData) view.getTag();
			if (!data.isTag()) {
				ImageView checkImg = (ImageView) view
						.findViewById(R.id.product_filter_listview_check);
				boolean isCheck = data.isChecked();
				// Flips the checked flag and the check image together, so the confirm handler
				// later reads the selection from the tags alone.
				if (isCheck) {
					checkImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_select_n));
					data.setChecked(false);
				} else {
					checkImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_select_y));
					data.setChecked(true);
				}
				view.setTag(data);
			}
		}
	};

	/**
	 * Handles the reset and confirm buttons of the filter panel; any other view passed in does
	 * nothing.
	 */
	View.OnClickListener filterClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == resetBtn) {
				minPriceEdit.setText("");
				maxPriceEdit.setText("");
				// Reset walks the row views the adapter kept, unchecks every non-header row and
				// clears both price fields; searchMap and the product list are left unchanged
				// until confirm.
				List<View> list = filterAdapter == null ? new ArrayList<View>()
						: filterAdapter.getListView();
				for (View view : list) {
					ProductFilterData data = (ProductFilterData) view.getTag();
					if (!data.isTag()) {
						ImageView checkImg = (ImageView) view
								.findViewById(R.id.product_filter_listview_check);
						checkImg.setImageDrawable(getResources().getDrawable(
								R.drawable.product_filter_select_n));
						data.setChecked(false);
						view.setTag(data);
					}
				}
				return;
			}
			if (v == confirmBtn) {
				List<View> listView = filterAdapter == null ? new ArrayList<View>()
						: filterAdapter.getListView();
				searchMap = new TreeMap<String, String>();
				StringBuffer cateSb = new StringBuffer();
				StringBuffer brandSb = new StringBuffer();
				// A checked row sets vd or ep to "1", while cate and brand values are joined with
				// commas; an unchecked vd or ep row sets "0". Example: checking categories 12 and
				// 15 only gives cate_id "12,15", brands "", ep "0" and vd "0".
				for (View view : listView) {
					ProductFilterData data = (ProductFilterData) view.getTag();
					if (data.isChecked()) {
						String type = data.getSignStr();
						if (type.equals("vd")) {
							searchMap.put("vd", "1");
						} else if (type.equals("ep")) {
							searchMap.put("ep", "1");
						} else if (type.equals("cate")) {
							if (cateSb.length() > 0)
								cateSb.append(",");
							cateSb.append(data.getValue());
						} else if (type.equals("brand")) {
							if (brandSb.length() > 0)
								brandSb.append(",");
							brandSb.append(data.getValue());
						}
					} else {
						String type = data.getSignStr();
						if (!Tools.isNull(type)) {
							if (type.equals("vd")) {
								searchMap.put("vd", "0");
							} else if (type.equals("ep")) {
								searchMap.put("ep", "0");
							}
						}
					}
				}
				// 如果点击了筛选条件按钮，
				pageIndex = 1;
				// Paging is reset and a new empty list and adapter are swapped in, so the old rows
				// vanish before the filtered results arrive.
				listData.clear();
				listData = new ArrayList<HomeData>();
				mAdpter = new PhoneProductListAdapter(PhoneProductListActivity.this,
						listData, productClick);
				listview.setAdapter(mAdpter);
				searchMap.put("brands", brandSb.toString());
				searchMap.put("cate_id", cateSb.toString());
				// Page "1" goes into the map, and pageIndex becomes 2 for the next load more.
				searchMap.put("page", String.valueOf(pageIndex++));
				String minprice = minPriceEdit.getText().toString();
				String maxprice = maxPriceEdit.getText().toString();
				// Empty price fields are left out of the map rather than sent as empty values.
				if (!Tools.isNull(minprice)) {
					searchMap.put("minp", minprice);
				}
				if (!Tools.isNull(maxprice)) {
					searchMap.put("maxp", maxprice);
				}
				// Filtering always starts from view_desc; a later sort button keeps these
				// conditions but overrides this order in its own map.
				searchMap.put("order", ORDER_VIEW_DESC);
				// Switches the source to filter (4), so a refresh through initRequest resends
				// searchMap. A copy is sent, so load more never writes its pages into searchMap.
				sourceType = 4;
				requestServer(new TreeMap<String, String>(searchMap));
				// Closes the panel the same way a second press on sxBtn does.
				sxImg.setImageDrawable(getResources().getDrawable(
						R.drawable.product_filter_right));
				filterLayout.setVisibility(View.GONE);
				filterIsOpen = false;
				filterLayout.startAnimation(animTableLeft);
			}
		}
	};

	// 点击事件
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every press first greys all three sort labels and arrows, then highlights only the
			// pressed button.
			rqTxt.setTextColor(getResources().getColor(R.color.expansion_text));
			rqImg.setImageDrawable(getResources().getDrawable(
					R.drawable.product_filter_down));
			xlTxt.setTextColor(getResources().getColor(R.color.expansion_text));
			xlImg.setImageDrawable(getResources().getDrawable(
					R.drawable.product_filter_down));
			jgTxt.setTextColor(getResources().getColor(R.color.expansion_text));
			jgImg.setImageDrawable(getResources().getDrawable(
					R.drawable.product_filter_down));
			if (v == rqBtn) {
				rqTxt.setTextColor(getResources()
						.getColor(R.color.findpwd_text));
				// On a repeat press the arrow matches the direction sent next (up for asc, down
				// for desc); a press on a different button always shows the down arrow.
				if (sortType == 0) {
					if (orderByType == 0) {
						rqImg.setImageDrawable(getResources().getDrawable(
								R.drawable.product_filter_select_up));
					} else {
						rqImg.setImageDrawable(getResources().getDrawable(
								R.drawable.product_filter_select_down));
					}
				} else {
					rqImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_select_down));
				}
				sortType = 0;
				// Flips the shared toggle and requests the matching order from page 1. Example:
				// with orderByType 0, a press sends view_asc and leaves orderByType at 1, so the
				// next press sends view_desc.
				if (orderByType == 0) {
					orderByType = 1;
					changeRequestCondation(ORDER_VIEW_ASC, true);
				} else {
					orderByType = 0;
					changeRequestCondation(ORDER_VIEW_DESC, true);
				}
			} else if (v == xlBtn) {
				xlTxt.setTextColor(getResources()
						.getColor(R.color.findpwd_text));
				if (sortType == 1) {
					if (orderByType == 0) {
						xlImg.setImageDrawable(getResources().getDrawable(
								R.drawable.product_filter_select_up));
					} else {
						xlImg.setImageDrawable(getResources().getDrawable(
								R.drawable.product_filter_select_down));
					}
				} else {
					xlImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_select_down));
				}
				sortType = 1;
				// Uses the same shared toggle as the popularity button, applied to sales_asc and
				// sales_desc.
				if (orderByType == 0) {
					orderByType = 1;
					changeRequestCondation(ORDER_SALES_ASC, true);
				} else {
					orderByType = 0;
					changeRequestCondation(ORDER_SALES_DESC, true);
				}
			} else if (v == jgBtn) {
				jgTxt.setTextColor(getResources()
						.getColor(R.color.findpwd_text));
				if (sortType == 2) {
					if (orderByType == 0) {
						jgImg.setImageDrawable(getResources().getDrawable(
								R.drawable.product_filter_select_up));
					} else {
						jgImg.setImageDrawable(getResources().getDrawable(
								R.drawable.product_filter_select_down));
					}
				} else {
					jgImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_select_down));
				}
				sortType = 2;
				// Uses the same shared toggle again, applied to price_asc and price_desc.
				if (orderByType == 0) {
					orderByType = 1;
					changeRequestCondation(ORDER_PRICE_ASC, true);
				} else {
					orderByType = 0;
					changeRequestCondation(ORDER_PRICE_DESC, true);
				}
			} else if (v == sxBtn) {
				// Toggles the filter panel: the collapse animation starts after the panel is
				// hidden, and the expand animation after it is shown.
				if (filterIsOpen) {
					sxImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_right));
					filterLayout.setVisibility(View.GONE);
					filterIsOpen = false;
					filterLayout.startAnimation(animTableLeft);
				} else {
					sxImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_left));
					filterLayout.setVisibility(View.VISIBLE);
					filterLayout.startAnimation(animTableRight);
					filterIsOpen = true;
				}
			}
		}
	};

	// 点击事件
	View.OnClickListener productClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each product cell carries its goods map as its tag; only goods_id is passed on to
			// the detail screen.
			Map<String, String> map = (Map<String, String>) v.getTag();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("goodsId", map.get("goods_id"));
			intent.putExtras(bundle);
			/** 设置当前view和要跳转的Activity */
			intent.setClass(PhoneProductListActivity.this,
					PhoneProductInfoActivity.class);
			startActivity(intent);
			// 设置切换动画，从右边进入，左边退出
			overridePendingTransition(R.anim.anim_from_right,
					R.anim.anim_to_left);
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// 把activity实例加入ActivityManagerTool方便管理
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_product_list);
		// The order matters: the views must exist before initValues writes into them, the
		// animations must load before any panel toggle, and initRequest needs the adapter that
		// initValues creates.
		initComponse();
		initValues();
		initAnim();
		initRequest(ORDER_VIEW_DESC);
	}

	/** 组件初始化 */
	private void initComponse() {
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		topReturn.setOnClickListener(gotoHome);
		selectBackView = findViewById(R.id.select_back);
		listview = (XListView) findViewById(R.id.product_list_listview);
		filterListView = (ListView) findViewById(R.id.product_list_filter_listview);
		// 按钮事件初始化
		rqBtn = (RelativeLayout) findViewById(R.id.product_filter_renqi_btn);
		xlBtn = (RelativeLayout) findViewById(R.id.product_filter_xl_btn);
		jgBtn = (RelativeLayout) findViewById(R.id.product_filter_jg_btn);
		sxBtn = (RelativeLayout) findViewById(R.id.product_filter_btn);
		showSearchLayout = (RelativeLayout) findViewById(R.id.product_search_layout);
		condationLayout = (RelativeLayout) findViewById(R.id.poduct_condation_layout);
		filterLayout = (RelativeLayout) findViewById(R.id.product_filter_layout);
		searchEdit = (EditText) findViewById(R.id.product_list_search_edit);
		cancelSearchBtn = (Button) findViewById(R.id.product_search_cancel);
		searchLayout = (RelativeLayout) findViewById(R.id.phone_home_search_layout);
		clearHistorySearchBtn = (Button) findViewById(R.id.search_clear_history);
		historyListView = (ListView) findViewById(R.id.phone_home_search_listview);
		// 排序文字初始化
		rqTxt = (TextView) findViewById(R.id.product_filter_renqi_text);
		xlTxt = (TextView) findViewById(R.id.product_filter_xl_text);
		jgTxt = (TextView) findViewById(R.id.product_filter_jg_text);
		sxTxt = (TextView) findViewById(R.id.product_filter_text);
		// 箭头方向初始化
		rqImg = (ImageView) findViewById(R.id.product_filter_renqi_img);
		xlImg = (ImageView) findViewById(R.id.product_filter_xl_img);
		jgImg = (ImageView) findViewById(R.id.product_filter_jg_img);
		sxImg = (ImageView) findViewById(R.id.product_filter_img);
		confirmBtn = (Button) findViewById(R.id.product_filter_yesbtn);
		resetBtn = (Button) findViewById(R.id.product_filter_resetbtn);
		confirmBtn.setOnClickListener(filterClick);
		resetBtn.setOnClickListener(filterClick);
		minPriceEdit = (EditText) findViewById(R.id.product_filter_min_price);
		maxPriceEdit = (EditText) findViewById(R.id.product_filter_max_price);
		// 控件点击事件
		rqBtn.setOnClickListener(click);
		xlBtn.setOnClickListener(click);
		jgBtn.setOnClickListener(click);
		sxBtn.setOnClickListener(click);

		// Picking a history entry hides the list and the keyboard, then starts a new keyword
		// search for its title with the current sort order; clearing isAddSearchkey makes the
		// result total get saved again.
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				searchLayout.setVisibility(View.INVISIBLE);
				searchEdit.setFocusable(false);
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						searchEdit.getWindowToken(), 0);
				Map<String, String> map = historyList.get(arg2);
				keyword = map.get("title");
				searchEdit.setText(keyword);
				sourceType = 2;
				isAddSearchkey = false;
				initRequest(orderSort);
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					inputManager.showSoftInput(searchEdit, 4);
				} else {
					inputManager.hideSoftInputFromWindow(
							searchEdit.getWindowToken(), 0);
					// Losing focus hides the keyboard and the cancel button.
					cancelSearchBtn.setVisibility(View.GONE);
				}
			}
		});
		searchEdit.setOnClickListener(searchcClick);
		cancelSearchBtn.setOnClickListener(searchcClick);
		clearHistorySearchBtn.setOnClickListener(searchcClick);
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter with non-empty text starts a keyword search and still returns false. Enter
				// on an empty box returns true, which consumes it; every other key returns false.
				boolean isEnd = false;
				String keywords = searchEdit.getText().toString();
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (Tools.isNull(keywords))
						return true;
					searchLayout.setVisibility(View.INVISIBLE);
					searchEdit.setFocusable(false);
					keyword = keywords;
					sourceType = 2;
					isAddSearchkey = false;
					initRequest(orderSort);
				}
				return isEnd;
			}
		});

		backView = (View) findViewById(R.id.home_back);
		backView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				// Only the release of a touch on the dim area closes the filter panel, but every
				// touch event is consumed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sxImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_right));
					filterLayout.setVisibility(View.GONE);
					filterIsOpen = false;
					filterLayout.startAnimation(animTableLeft);
				}
				return true;
			}
		});
	}

	private void initValues() {
		titleText.setText("搜索结果");
		// Assumes the activity was started with extras; if none of the keys match, the source
		// stays at its default, category (1).
		Bundle bd = getIntent().getExtras();
		if (bd.containsKey("cate_id")) {
			cateId = bd.getString("cate_id");
			sourceType = 1;
		} else if (bd.containsKey("brands")) {
			brands = bd.getString("brands");
			sourceType = 3;
		}
		// A "type" extra is checked after cate_id and brands and overrides them; "value" then
		// carries the goods ids, the keyword or the category id. moreGoods also hides the search
		// and sort bars and takes its heading from "title".
		if (bd.containsKey("type")) {
			type = bd.getString("type");
			if (type.equals("moreGoods")) {
				sourceType = 5;
				goodsIds = bd.getString("value");
				titleText.setText(bd.getString("title"));
				showSearchLayout.setVisibility(View.GONE);
				condationLayout.setVisibility(View.GONE);
			} else if (type.equals("keywords")) {
				keyword = bd.getString("value");
				sourceType = 2;
			} else if (type.equals("cate_id")) {
				cateId = bd.getString("value");
				sourceType = 1;
			}
		}
		// The adapter is created once here because initRequest only swaps its data list.
		mAdpter = new PhoneProductListAdapter(this, listData, productClick);
		listview.setAdapter(mAdpter);
	}

	private List<Map<String, String>> getData() {
		// Reads the stored history as a JSON object that maps each keyword to its result total,
		// and makes one title/num row per entry, with a fixed suffix after the count. If the
		// stored text is not JSON the list is empty; a bad value stops the loop but keeps the rows
		// built so far.
		String searchStr = VerbierData
				.getSearchKeyword(getApplicationContext());
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONObject json = new JSONObject(searchStr);
			Iterator iterator = json.keys();
			while (iterator.hasNext()) {
				String key = (String) String.valueOf(iterator.next());
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", key);
				map.put("num", new StringBuilder().append(json.getString(key))
						.append("件商品").toString());
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void initRequest(String orderSort) {
		// Starts a fresh query from page 1 for the current source, keeping the adapter but giving
		// it a new empty list.
		pageIndex = 1;
		listData.clear();
		listData = new ArrayList<HomeData>();
		mAdpter.changeDataList(listData);
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("order", orderSort);
		// Sends page "1" and leaves pageIndex at 2 for load more.
		map.put("page", String.valueOf(pageIndex++));
		if (sourceType == 1) {
			map.put("cate_id", cateId);
		} else if (sourceType == 2) {
			map.put("keyword", keyword);
		} else if (sourceType == 3) {
			map.put("brands", brands);
		} else if (sourceType == 4) {
			// For a filter source (4), a copy of the filter map built by the confirm button
			// replaces this map, so load more never writes its pages into searchMap. It already
			// holds its own "order" and "page" ("1"), so the orderSort passed in does not apply.
			map = new TreeMap<String, String>(searchMap);
		}
		currentMap = map;
		requestServer(map);
	}

	/** 初始化动画 */
	private void initAnim() {
		// 收起动画
		animTableLeft = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_weather_table_from_left);
		// 展开动画
		animTableRight = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_weather_table_from_right);
	}

	/** 初始化筛选条件 */
	private void initFilter() {
		// Categories are cached under MAIN_category. When the cache is empty they are fetched, and
		// showMsgCategoryHeader calls this method again after saving them.
		String cateStr = VerbierData.getSetting(getApplicationContext(),
				"MAIN_category");
		if (Tools.isNull(cateStr)) {
			// 分类还没有缓存在本地 去请求
			requestCategoryServer();
		} else {
			// 分类已缓存
			try {
				JSONArray cateArr = new JSONArray(cateStr);
				filterList = getFilterDataList(cateArr);
				// A new adapter is built after every successful goods response, using searchMap as
				// it stands at that moment, which is null before the first confirm.
				filterAdapter = new PhoneProductFilterListAdapter(
						PhoneProductListActivity.this, filterList, searchMap);
				filterListView.setAdapter(filterAdapter);
				filterListView.setOnItemClickListener(listItemClick);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the list for a new sort order. It carries the cate_id, keyword or brands condition
	 * of the current source, or for a filter source (4) the filter conditions of searchMap. The
	 * adapter is recreated so the old rows disappear at once, before the response arrives.
	 */
	private void changeRequestCondation(String orderSort, boolean changeIndex) {
		// Every call shown passes true, so each sort change restarts at page 1.
		if (changeIndex)
			pageIndex = 1;
		listData.clear();
		listData = new ArrayList<HomeData>();
		mAdpter = new PhoneProductListAdapter(PhoneProductListActivity.this,
				listData, productClick);
		listview.setAdapter(mAdpter);
		TreeMap<String, String> map = new TreeMap<String, String>();
		if (sourceType == 1) {
			map.put("cate_id", cateId);
		} else if (sourceType == 2) {
			map.put("keyword", keyword);
		} else if (sourceType == 3) {
			map.put("brands", brands);
		} else if (sourceType == 4) {
			map.putAll(searchMap);
		}
		// Stores the order so that refreshes and new searches reuse it.
		this.orderSort = orderSort;
		map.put("order", orderSort);
		map.put("page", String.valueOf(pageIndex++));
		currentMap = map;
		requestServer(map);
	}

	/** 获取筛选数据源 */
	private List<ProductFilterData> getFilterDataList(JSONArray cateArr)
			throws Exception {
		// Builds the rows in a fixed order: a title header, the free-shipping (ep) and discount
		// (vd) toggles, a category header with one row per cached category, a brand header with
		// one row per brandArr entry, then three empty headers. Example: 3 categories and 2 brands
		// give 13 rows. Headers have no signStr, which the confirm handler checks.
		List<ProductFilterData> list = new ArrayList<ProductFilterData>();
		// 标题
		ProductFilterData data = new ProductFilterData();
		data.setTag(true);
		data.setTitle("请选择筛选条件");
		list.add(data);

		// 是否包邮
		data = new ProductFilterData();
		data.setTag(false);
		data.setTitle("包邮");
		data.setSignStr("ep");
		data.setValue("0");
		list.add(data);
		// 是否折扣
		data = new ProductFilterData();
		data.setTag(false);
		data.setTitle("折扣");
		data.setSignStr("vd");
		data.setValue("0");
		list.add(data);
		// 类目
		data = new ProductFilterData();
		data.setTag(true);
		data.setTitle("类目");
		list.add(data);

		// A category or brand entry without its expected keys throws out to initFilter, which then
		// keeps the previous panel.
		for (int i = 0; i < cateArr.length(); i++) {
			JSONObject obj = cateArr.getJSONObject(i);
			data = new ProductFilterData();
			data.setTag(false);
			data.setTitle(obj.getString("cate_name"));
			data.setSignStr("cate");
			data.setValue(obj.getString("cate_id"));
			list.add(data);
		}
		data = new ProductFilterData();
		data.setTag(true);
		data.setTitle("品牌");
		list.add(data);
		for (int i = 0; i < brandArr.length(); i++) {
			JSONObject obj = brandArr.getJSONObject(i);
			data = new ProductFilterData();
			data.setTag(false);
			data.setTitle(obj.getString("brandName"));
			data.setSignStr("brand");
			data.setValue(obj.getString("brandId"));
			list.add(data);
		}
		data = new ProductFilterData();
		data.setTag(true);
		data.setTitle("");
		list.add(data);
		data = new ProductFilterData();
		data.setTag(true);
		data.setTitle("");
		list.add(data);
		data = new ProductFilterData();
		data.setTag(true);
		data.setTitle("");
		list.add(data);
		return list;
	}

	/** 数据处理 */
	private void initData(JSONObject homeJson) {
		try {
			// 初始化列表
			JSONArray listArray = homeJson.getJSONArray("goods");
			// Only the first successful response for a keyword search is written to the search
			// history, together with the server's "total". A new keyword search resets
			// isAddSearchkey, so each keyword searched here is recorded once.
			if (sourceType == 2 && !isAddSearchkey) {
				VerbierData.setSearchKeyword(getApplicationContext(), keyword,
						homeJson.getString("total"), 1);
				isAddSearchkey = true;
			}
			// An empty goods array stops here. By then the history may already be updated, but
			// paging and the filter panel are left as they were.
			if (listArray.length() < 1) {
				stopLoading();
				Toast.makeText(this, "没有更多商品~~", 2000).show();
				return;
			}
			List<Map<String, String>> goodsList = getGoodsList(listArray);
			// Goods are paired two per row: an even index starts a new HomeData with a left cell,
			// and an odd index fills the right cell and adds the row. With an odd count the last
			// row holds only a left cell. Example: five goods give three rows, the third holding
			// only the fifth item.
			HomeData data = new HomeData();
			data.setPostion(121);
			for (int i = 0; i < goodsList.size(); i++) {
				if (i % 2 == 0) {
					data = new HomeData();
					data.setPostion(121);
					data.setGoodsLeftMap(goodsList.get(i));
					if (i == goodsList.size() - 1) {
						listData.add(data);
					}
				} else {
					data.setGoodsRightMap(goodsList.get(i));
					listData.add(data);
				}
			}
			// Rows are appended to listData, so load more extends the pages already shown; only
			// new queries empty it first.
			mAdpter.changeDataList(listData);
			mAdpter.notifyDataSetChanged();
			// For every source except more-goods, each response refreshes the cached brands, turns
			// on both pull gestures with this activity as listener and rebuilds the filter panel.
			// The more-goods source keeps pull-to-refresh enabled but turns load more off.
			if (sourceType != 5) {
				// 品牌数据缓存
				brandArr = homeJson.getJSONArray("brand");
				listview.setPullRefreshEnable(true);
				// 开启上拉加载，然后设置监听器
				listview.setPullLoadEnable(true);
				listview.setXListViewListener(this);
				initFilter();
			} else {
				listview.setPullRefreshEnable(true);
				// 关闭上拉加载
				listview.setPullLoadEnable(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached when parsing throws, so the loading indicator stops in that case too.
		stopLoading();
	}

	private List<Map<String, String>> getGoodsList(JSONArray goodsArray) {
		// Maps each goods object's camel-case fields to the snake-case keys read later, such as
		// goods_id in productClick. An item missing a required field is skipped, and isFavorite is
		// copied only when present.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < goodsArray.length(); i++) {
			try {
				JSONObject binner = goodsArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("goods_id", binner.getString("goodsId"));
				map.put("goods_name", binner.getString("goodsName"));
				map.put("price", binner.getString("price"));
				map.put("default_image", binner.getString("defaultImage"));
				if (binner.has("isFavorite"))
					map.put("isFavorite", binner.getString("isFavorite"));
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	// 请求商品列表
	private void requestServer(TreeMap<String, String> map) {
		// The loading indicator is shown before the thread starts; initData or the handler stops
		// it.
		startLoading();
		currentMap = map;
		// The worker sees only this copy, so onLoadMore can change currentMap's page while a
		// request is still in flight.
		final TreeMap<String, String> sendMap = new TreeMap<String, String>(map);
		Thread downLoadData = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				BaseData baseData = new BaseData();
				// Runs on the worker thread. It writes only into sendMap, a copy taken on the UI
				// thread, so the "type" and "userId" entries are added again for every page.
				sendMap.put("type", "1");
				if (VerbierData.isLogin(getApplicationContext())) {
					Map<String, String> user = VerbierData
							.getUserInfo(getApplicationContext());
					sendMap.put("userId", user.get("userId"));
				}
				// The more-goods source ignores the built map and sends only userId and goodsId to
				// search_goods_id. Every other source sends sendMap with empty strings for the two
				// name arguments.
				if (sourceType == 5) {
					TreeMap<String, String> mapss = new TreeMap<String, String>();
					if (VerbierData.isLogin(getApplicationContext())) {
						Map<String, String> user = VerbierData
								.getUserInfo(getApplicationContext());
						mapss.put("userId", user.get("userId"));
					}
					mapss.put("goodsId", goodsIds);
					baseData = (BaseData) HttpHelper.requestServerToParse(
							getApplicationContext(), "search_goods_id",
							"Goods", mapss, baseData);
				} else {
					baseData = (BaseData) HttpHelper.requestServerToParse(
							getApplicationContext(), "", "", sendMap, baseData);
				}
				// Status 2 is reported as a server error. A parsed success sends flag true with
				// the response JSON; any other result carries the server's return message.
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
						// A return code of "0000" sets flag true even without a successful parse,
						// so the handler must cope with a missing json string.
						if (!baseData.getReturnCode().equals("0000"))
							bundle.putBoolean("flag", false);
						else
							bundle.putBoolean("flag", true);
						bundle.putString("message", baseData.getReturnMessage());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}
				}
			}
		});
		downLoadData.start();
	}

	// 请求分类列表
	private void requestCategoryServer() {
		// Maps results the same way as requestServer, but for the category list with no
		// parameters, and reports to showMsgCategoryHeader.
		Thread downLoadData = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				TreeMap<String, String> map = new TreeMap<String, String>();
				BaseData baseData = new BaseData();
				baseData = (BaseData) HttpHelper.requestServerToParse(
						getApplicationContext(), "category", "App", map,
						baseData);
				if (baseData.HTTP_STATUS == 2) {
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgCategoryHeader.sendMessage(msg);
				} else {
					if (baseData.isSuccess()) {
						bundle.putBoolean("flag", true);
						bundle.putString("message", "服务器错误");
						bundle.putString("json", baseData.json.toString());
						msg.setData(bundle);
						showMsgCategoryHeader.sendMessage(msg);
					} else {
						if (!baseData.getReturnCode().equals("0000"))
							bundle.putBoolean("flag", false);
						else
							bundle.putBoolean("flag", true);
						bundle.putString("message", baseData.getReturnMessage());
						msg.setData(bundle);
						showMsgCategoryHeader.sendMessage(msg);
					}
				}
			}
		});
		downLoadData.start();
	}

	// 刷新数据
	public void onRefresh() {
		// Reloads page 1 with the current order; stopRefresh is called at once, not when the
		// response arrives.
		initRequest(orderSort);
		listview.stopRefresh();
	}

	// 加载更多数据
	public void onLoadMore() {
		// Puts the next page into currentMap and resends it. Example: after the first load
		// pageIndex is 2, so this sends page 2 and leaves pageIndex at 3.
		currentMap.put("page", String.valueOf(pageIndex++));
		requestServer(currentMap);
	}

	/** 处理商品列表返回 */
	Handler showMsgHeader = new Handler() {
		// Created with the activity on the UI thread, so it runs there and may update views.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			JSONObject json = null;
			// flag true leads to initData. If json is missing or parsing fails, json stays null and
			// only the loading indicator is stopped.
			if (flag) {
				String jsonStr = data.getString("json");
				if (jsonStr != null) {
					try {
						json = new JSONObject(jsonStr);
					} catch (JSONException e) {
						e.printStackTrace();
						listview.stopLoadMore();
					}
				}
				if (json != null)
					initData(json);
				else
					stopLoading();
			} else {
				// A failure only shows the message; rows already in the list stay.
				sendAlertMessage(message);
			}
			// stopLoadMore runs for every message, whichever branch was taken.
			listview.stopLoadMore();
		}
	};

	Handler showMsgCategoryHeader = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			// 分类
			if (flag) {
				// Keeps only cate_id and cate_name of each category, caches them under
				// MAIN_category and calls initFilter again, which now finds the cache. A false
				// flag, or json that is missing or unparsable, leaves the filter panel unbuilt.
				String jsonStr = data.getString("json");
				try {
					JSONObject json = new JSONObject(jsonStr);
					JSONArray cateArr = json.getJSONArray("cate");
					JSONArray saveCate = new JSONArray();
					for (int i = 0; i < cateArr.length(); i++) {
						JSONObject obj = cateArr.getJSONObject(i);
						JSONObject cateobj = new JSONObject();
						cateobj.put("cate_id", obj.get("cate_id"));
						cateobj.put("cate_name", obj.get("cate_name"));
						saveCate.put(cateobj);
					}
					VerbierData.addVerbierSetting(getApplicationContext(),
							"MAIN_category", saveCate.toString());
					initFilter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	View.OnClickListener gotoHome = new View.OnClickListener() {
		public void onClick(View v) {
			// Sets two static fields of PhoneMainActivity before finishing, then plays a
			// left-to-right exit transition.
			PhoneMainActivity.fragmentIsChang = true;
			PhoneMainActivity.fragmentIsChangValue = 1;
			finish();
			overridePendingTransition(R.anim.anim_from_left,
					R.anim.anim_to_right);
		}
	};

	/**
	 * Has an empty body, so nothing happens on this screen when it is called.
	 */
	protected void locationSuccessful() {

	}
}
