/*
 * Shows two-column rows of goods fetched for the store of the product in the host activity, paged
 * by pull-up loading. requestServer checks and sets the loading flag, records the page number, and
 * fetches on a worker thread with the store id, an optional user id, the page and the page size.
 * showMsgHeader clears the flag on the main thread; on a reply with JSON it advances pageIndex and
 * calls initData, which pairs goods into HomeData rows, appends them to listData, refreshes the
 * adapter and resizes the ListView to fit every row. Tapping a goods item finishes the host
 * activity and starts it again with that goods id.
 */
package com.vallalix.app.activity.phone.productfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.adapter.PhoneProductPromotionAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.listview.XListView;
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
 * 手机端, 商品详情页, 活动推荐页面
 * 
 */
public class PhoneProductInfoPromotionFragment extends Fragment implements
		XListView.IXListViewListener {

	/** 当前UI对象 */
	private PhoneProductInfoActivity main;
	private View mView;
	private XListView promotionListview;
	/** 页码 */
	private int pageIndex = 1;
	/** 显示条数 */
	private int pageSize = 10;
	/** 是否正在请求 */
	private boolean loading = false;
	/**
	 * Each HomeData row holds at most two goods, a left one and a right one.
	 */
	private PhoneProductPromotionAdapter<HomeData> mAdapter;
	private List<HomeData> listData;
	
	private JSONArray goodsArr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = ( PhoneProductInfoActivity ) getActivity();
		mView = inflater.inflate(R.layout.phone_product_info_promotion, null);
		
		listData = new ArrayList<HomeData>();
		/** 组件初始 */
		initComponse();
		/** 列表适配器初始 */
		initListView();
		/** 开始请求 */
		requestServer();
		return mView;
	}
	
	@SuppressLint("NewApi")
	private void initComponse() {
		
		promotionListview = ( XListView ) mView.findViewById( R.id.product_info_promotion_listview );
		
		/** 设置ScrollView可拉 */ 
		main.mainScroll.changCanPullDown( true );
		
		/** 监听listview的滚动事件 */
		promotionListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {	
					
					int position = promotionListview.getFirstVisiblePosition();

			        if ( position != 0 ) {
			        	
			            main.mainScroll.changCanPullDown( false );
			            
			        } else {
			        
			            main.mainScroll.changCanPullDown( true );
			            
			        }
			        
		        }  else if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ) {
					// 正在滚动  
					
		        	main.mainScroll.changCanPullDown( false );
					
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
	}
	
	/**
	 * 为listView 设置数据适配器
	 */
	private void initListView() {
		// The adapter gets the same listData object that initData later appends to.
		mAdapter = new PhoneProductPromotionAdapter<HomeData>( main, listData, evaluateClick );
		promotionListview.setAdapter( mAdapter );
		
		promotionListview.setPullRefreshEnable( false );
		promotionListview.setPullLoadEnable( true );
		promotionListview.setXListViewListener( this );
		
		// listData is still empty here, so the list gets height 0 until the first page arrives and
		// initData measures again.
		setListViewHeightBasedOnChildren( promotionListview );
	}
	
	// 动态设置ListView的高度
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure, so the current height is kept.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built fresh, with no recycled view, and measured with size 0 and mode
			// UNSPECIFIED. That gives its natural height, so the list can be tall enough to show
			// every row without scrolling itself.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows, so there are count-1 of them. For example, 3 rows of
		// 200px with a 2px divider give 600+4=604. With no rows the result is 0.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	
	/**
	 * 请求服务器数据
	 */
	private void requestServer() {
		// loading is set here and cleared only in the handler, both on the main thread, so a
		// pull-up while a request is in flight is dropped.
		if (loading) {
			return;
		}
		loading = true;
		// The page is copied into a final local because the anonymous Runnable can only capture
		// final variables.
		final int requestPage = pageIndex;
		//加载框
		main.startLoading();
		Thread downLoadData = new Thread( new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				
				TreeMap<String, String> map = new TreeMap<String, String>();
				try {
					/**店铺ID*/
					map.put("storeId", main.storeJson.getString("storeId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A logged-out user sends no userId key.
				if (VerbierData.isLogin( main )) {
					/**买家用户ID*/
					map.put("userId", (String) VerbierData.getUserInfo(main).get("userId"));
				}
				/**页码*/
				map.put("pageIndex", String.valueOf( requestPage ) );
				// The page read before the worker starts is sent. pageIndex moves to the next page
				// on the main thread only after a page of goods arrives.
				/**显示条数*/
				map.put("pageSize", String.valueOf( pageSize ) );
				
				BaseData baseData = new BaseData();
				// The reply is turned into the same flag, message and json Bundle as in the review
				// request, and it is read by showMsgHeader below.
				baseData = HttpHelper.requestServerToParse(
						main, "hotGoods", "Goods", map, baseData );
				//判断状态
				if (baseData.HTTP_STATUS == 2) {
					//服务器报错
					bundle.putBoolean("flag", false);
					bundle.putString("message", "\u670d\u52a1\u5668\u9519\u8bef");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				} else if (baseData.isSuccess()) {
					//成功
					bundle.putBoolean("flag", true);
					bundle.putString("message", "\u670d\u52a1\u5668\u9519\u8bef");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				} else {
					//数据,解析错误 或者 数据未空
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
	 * 解析商品数据
	 * 
	 * @param homeJson
	 */
	private void initData(JSONObject homeJson) {

		try {
			// The loading dialog is closed before parsing, so it closes even if the goods array is
			// missing.
			main.stopLoading();
			
			/** 热点商品 */
			JSONArray listArray = homeJson.getJSONArray("goods");
			goodsArr = listArray;
			
			List<Map<String, String>> goodsList = getGoodsList(listArray);
			
			HomeData data =  new HomeData();
			data.setPostion( 121 );
			// Goods at even indexes start a new row on the left, and odd indexes fill the right
			// side and add the row. A final even index adds its half-filled row at once. For
			// example, 5 goods give rows (0,1), (2,3) and (4), and 0 goods add nothing.
			for ( int i = 0; i < goodsList.size(); i++ ) {
				
	            if ( i % 2 == 0) {
	            	
	            	data = new HomeData();
	    			data.setPostion( 121 );
	    			
	    			data.setGoodsLeftMap( goodsList.get( i ) );
	    			
	    			if ( i == goodsList.size() - 1 ) {
	    				
	    				listData.add(data);
	    				
	    			}
	            }else {
	            	
	            	data.setGoodsRightMap( goodsList.get( i ) );
	            	listData.add(data);
	            	
				}
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even after a parse error, so the adapter is refreshed and the height measured
		// again with whatever rows listData holds.
		mAdapter.changeDataList( listData );
		mAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren( promotionListview );
	}
	
	/**
	 * 为解析;goodList 设置map集合
	 * 
	 * @param goodsArray
	 * @return
	 */
	private List<Map<String, String>> getGoodsList(JSONArray goodsArray) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < goodsArray.length(); i++) {
			try {
				// A malformed entry is skipped on its own. The other goods on the page are still
				// returned.
				JSONObject binner = goodsArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				/** 商品ID */
				map.put("goods_id", binner.getString("goodsId"));
				/** 商品名称 */
				map.put("goods_name", binner.getString("goodsName"));
				/** 商品价格 */
				map.put("price", binner.getString("price"));
				/** 商品默认封面图 */
				map.put("default_image", binner.getString("defaultImage"));
				
				// isFavorite is copied only when the server sends it, so the map may lack that
				// key.
				if (binner.has("isFavorite")) {
					/** 收藏标识 */
					map.put("isFavorite", binner.getString("isFavorite"));
				}

				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/** 其他商品点击列表跳转 */
	View.OnClickListener evaluateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			/** 获取点击商品的数据 */
			Map<String, String> leftMap = (Map<String, String>) v.getTag();

			// The current product screen is closed, and a new PhoneProductInfoActivity opens with
			// the tapped goods id as its extra.
			main.finish();
			
			/** 重新载入 */
			Bundle bd = new Bundle();
			bd.putString("goodsId", leftMap.get("goods_id"));
			Intent intent = new Intent( main, PhoneProductInfoActivity.class);
			intent.putExtras(bd);
			
			startActivity(intent);
			
		}
	};

	/**
	 * 主线程 handler
	 */
	@SuppressLint("HandlerLeak")
	Handler showMsgHeader = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The flag is cleared on every reply, success or not, so the next pull-up can send a
			// request.
			loading = false;
			Bundle data = msg.getData();
			boolean is = data.getBoolean("flag");
			// As in the evaluate fragment, a false flag stops loading and shows the message to
			// the user.
			String message = data.getString("message");
			if (is) {
				String jsonStr = data.getString("json");
				if (jsonStr == null) {
					main.stopLoading();
					return;
				}
				JSONObject json = null;
				try {
					json = new JSONObject( jsonStr );
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A "0000" reply without success carries no "json" and is handled above without
				// parsing.
				pageIndex++;
				initData( json );
			} else {
				main.stopLoading();
				
				// Errors here go through the host's sendAlertMessage, not a Toast.
				main.sendAlertMessage( message );
				
			}
		}
	};

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		
		// requestServer returns at once while an earlier request is still loading, but the footer
		// is closed in either case.
		requestServer();
		
		promotionListview.stopLoadMore();

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull refresh is turned off in initListView, so this only closes the header.
		promotionListview.stopRefresh();
	}

}
