/*
 * Shows a paged list of reviews for the product open in the host activity, with a toggle between
 * reviews that have pictures and all reviews. onCreateView builds the list and adapter, then
 * requestServer fetches one page on a worker thread using the store id, goods id, filter value,
 * page index and page size. The worker posts a Bundle to showMsgHeader, which on the main thread
 * parses it through initData and getCommentList into evaluateListData and hands that list to the
 * adapter. The scroll listener tells the host scroll view when it may pull down, and pull-up
 * loading advances pageIndex.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.ViewPagerIndicator;
import com.vallalix.app.adapter.PhoneProductEvaluateAdapter;
import com.vallalix.app.common.data.BaseData;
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
 * 手机端, 商品详情页, 评价页面
 * 
 */
public class PhoneProductInfoEvaluateFragment extends Fragment implements
		XListView.IXListViewListener {
	
	/** 当前UI对象 */
	private PhoneProductInfoActivity main;

	private View mView;
	
	/** 让用户选择只看图片 */
	private ImageView readImg;
	/**
	 * Toggle state for the picture filter. readClick flips it and sets isShow to 1 when it turns
	 * on and 2 when it turns off, so before the first tap isShow stays 0.
	 */
	private boolean isReadImg = false;
	
	/** 是否只显示图片( 1, 只显示有图评论 ; 2, 显示所有评论) */
	private int isShow = 0;
	/** 页码 */
	private int pageIndex = 1;
	/** 显示条数 */
	private int pageSize = 10;
	
	private XListView evaluateListview;
	private PhoneProductEvaluateAdapter evaluateAdapter;
	/** 数据源 */
	private List<Map<String, String>> evaluateListData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The cast requires the host to be PhoneProductInfoActivity, because the fragment reads
		// mainScroll, storeJson and productJson from it and calls its loading methods.
		main = ( PhoneProductInfoActivity ) getActivity();
		
		mView = inflater.inflate(R.layout.phone_product_info_evaluate, null);
		
		/** 数据对象初始 */
		evaluateListData = new ArrayList<Map<String,String>>();
		
		/** 组件初始 */
		initComponse();
		
		/** 请求数据 */
		requestServer();
		
		return mView;
	}
	
	@SuppressLint("NewApi")
	private void initComponse() {
		
		evaluateListview = ( XListView ) mView.findViewById( R.id.product_info_evaluate_listview );

		readImg = ( ImageView ) mView.findViewById( R.id.product_info_evaluate_line_img );
		// readClick is a field initializer, so it is already set by the time onCreateView runs.
		readImg.setOnClickListener( readClick );
		
		/** 设置ScrollView可拉 */ 
		main.mainScroll.changCanPullDown( true );
		
		/** 监听listview的滚动事件 */
		evaluateListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// When scrolling stops, the outer scroll view may pull down only if row 0 is the
				// first visible row, meaning the list is at its top. While a finger drags the
				// list, outer pull-down is off. A fling leaves the setting unchanged.
				if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {	
					
					int position = evaluateListview.getFirstVisiblePosition();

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
		
		// The adapter starts with the current list object. readClick later swaps in a new list, so
		// every update passes the list again through changeDataList.
		evaluateAdapter = new PhoneProductEvaluateAdapter<Map<String, String>>(
				main, evaluateListData, evaluateClick );
		evaluateListview.setAdapter( evaluateAdapter );
		
		// Only pull-up loading is on, so onLoadMore is the way to reach later pages. onRefresh
		// only closes the header.
		evaluateListview.setPullRefreshEnable( false );
		evaluateListview.setPullLoadEnable( true );
		evaluateListview.setXListViewListener( this );
		
	}
	
	/**
	 * 请求服务器数据
	 */
	private void requestServer() {
		//加载框
		main.startLoading();
		// The request runs off the main thread, and the results go back through the showMsgHeader
		// Handler so that views are touched only on the main thread.
		Thread downLoadData = new Thread( new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				
				TreeMap<String, String> map = new TreeMap<String, String>();
				try {
					/**店铺ID*/
					map.put("storeId", main.storeJson.getString("storeId"));
					/**商品ID*/
					map.put("goodsId", main.productJson.getString("goodsId"));
				} catch (JSONException e) {
					// If storeJson or productJson lacks its key, the error is printed and the
					// request still goes out without that parameter.
					e.printStackTrace();
				}
				/**是否只显示图片(1:只显示图片;2:显示所有评论)*/
				map.put("showPic", String.valueOf( isShow ) );
				/**页码*/
				map.put("pageIndex", String.valueOf( pageIndex ) );
				/**显示条数*/
				map.put("pageSize", String.valueOf( pageSize ) );
				
				BaseData baseData = new BaseData();
				// The three branches set what the handler reads. HTTP_STATUS 2 sends flag false
				// with a fixed message. Success sends flag true plus the JSON text. Any other
				// reply sends no json key, and the flag is true only when the return code is
				// "0000".
				baseData = HttpHelper.requestServerToParse(
						main, "comments", "Goods", map, baseData );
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
						// Without a json key, even a true flag leads the handler to its toast
						// branch, which shows getReturnMessage.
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
	
	private void initData(JSONObject commentJson ) {
		
		try {
			
			// getJSONArray throws if "comment" is missing. The catch below then skips the adapter
			// update, and stopLoading still runs afterwards.
			JSONArray listArray = commentJson.getJSONArray("comment");

			
			// An empty page ends loading and shows a toast; the adapter is still handed the current list.
			// That covers both a filter with no results and paging past the last page.
			if ( listArray.length() < 1 ) {
				
				evaluateAdapter.changeDataList( evaluateListData );
				main.stopLoading();
				Toast.makeText(main, "\u6ca1\u6709\u66f4\u591a\u8bc4\u8bba", Toast.LENGTH_LONG).show();
				return;
			}
			
			/** 解析评论集合 */
			getCommentList( listArray );
			// New rows are appended to evaluateListData, so page 3 is added after pages 1 and 2.
			// After a filter toggle the list starts empty.
			evaluateAdapter.changeDataList( evaluateListData );

		} catch (Exception e) {
			e.printStackTrace();
		}
	
		main.stopLoading();
	}
	
	/** 评论集合 */
	private void getCommentList(JSONArray commentArray) throws Exception {
		
		for ( int i = 0; i < commentArray.length(); i++ ) {
			
			JSONObject comment = commentArray.getJSONObject( i );
			
			Map<String, String > map = new HashMap<String, String>();
			// Each entry needs comment, images, evTime and buyerName. A missing one throws and
			// ends the loop, leaving that page's earlier entries in evaluateListData, which the
			// adapter sees on the next changeDataList call.
			map.put( "comment", comment.getString( "comment" ) );
			// The images array is stored as its JSON text, because each map holds only strings.
			map.put( "images", comment.getJSONArray( "images" ).toString() );
			map.put( "evTime", comment.getString( "evTime" ) );
			map.put( "buyerName", comment.getString( "buyerName" ) );
			
			evaluateListData.add( map );
		}
		
	}

	/**
	 * 只看有图评论和全部评论切换
	 */
	@SuppressLint("NewApi")
	View.OnClickListener readClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both branches reset pageIndex to 1 and allocate a new list before requesting, so the
			// first page under the new filter replaces the old rows instead of adding to them.
			if (isReadImg) {
				isReadImg = false;
				isShow = 2;
				readImg.setImageDrawable(main.getResources().getDrawable(
						R.drawable.product_filter_select_n));
				pageIndex = 1;
				evaluateListData = new ArrayList<Map<String, String>>();
				requestServer();
			} else {
				isReadImg = true;
				isShow = 1;
				pageIndex = 1;
				evaluateListData = new ArrayList<Map<String, String>>();
				readImg.setImageDrawable(main.getResources().getDrawable(
						R.drawable.product_filter_select_y));
				requestServer();
			}
		}
	};
	
	/**
	 * 评论图片点击事件
	 */
	View.OnClickListener evaluateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			/** 获取点击图片的地址 */
			String images = ( String ) v.getTag();
			
			Bundle bd = new Bundle();
			// The clicked view's tag is read as a String and passed on under "imageUrl" to
			// ViewPagerIndicator.
			bd.putString("imageUrl", images);
			intent.putExtras(bd);
			intent.setClass( main, ViewPagerIndicator.class);
			startActivity(intent);
			// 动画效果
			main.overridePendingTransition( R.anim.anim_alpha_in, R.anim.anim_alpha_out);
		}
	};

	/**
	 * 主线程 handler
	 */
	Handler showMsgHeader = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// A true flag with json is parsed. Otherwise loading is stopped and the message is shown.
			boolean is = data.getBoolean("flag");
			String message = data.getString("message");
			String jsonStr = data.getString("json");
			if (is && jsonStr != null) {
				JSONObject json = null;
				try {
					// If parsing fails, json stays null. getJSONArray then throws inside initData,
					// and that method's catch-all handler logs it before stopLoading runs.
					json = new JSONObject(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initData( json );
			} else {
				main.stopLoading();
				Toast.makeText(main, message, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// pageIndex moves forward before the request is sent and stays there whatever the reply
		// is. The footer is closed at once, while the worker may still be running.
		pageIndex = pageIndex + 1;
		
		requestServer();
		
		evaluateListview.stopLoadMore();

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull refresh is turned off in initComponse, so this only closes the header.
		evaluateListview.stopRefresh();
	}
	
}
