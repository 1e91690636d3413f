/*
 * Shows goods in an XListView with two products per row. onCreate binds the views and sets a fixed
 * title. initData reads the goods.list array from a JSON object, turns each entry into a
 * four-field map with getGoodsList and groups the maps into left/right HomeData rows for a
 * PhoneProductListAdapter. goodsArr keeps the last parsed array, and onLoadMore re-reads it to
 * append the same rows to the shared listData before notifying the adapter.
 */
package com.vallalix.app.activity.phone.huodong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.adapter.PhoneProductListAdapter;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.componse.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneHuoDongStyleListviewActivity extends BaseActivity implements XListView.IXListViewListener{


	private XListView listview;

	private LinearLayout topReturn;
	private TextView titleText;
	
	/**
	 * Set by initData and read again by onLoadMore.
	 */
	private JSONArray goodsArr;//商品数据
	
	/**
	 * The adapter is built on this very list, so appending to it and calling notifyDataSetChanged
	 * updates the rows shown.
	 */
	private List<HomeData> listData;
	private PhoneProductListAdapter<HomeData> mAdpter;

	
	/**
	 * Opens the product screen with no extras, whichever row was tapped.
	 */
	View.OnClickListener productClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PhoneHuoDongStyleListviewActivity.this, PhoneProductInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}
	};
	
	View.OnClickListener gotoHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phone_huodon_style_product);
		
		initComponse();
		
		initValues();

	}
	
	private void initComponse() {
		
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		
		topReturn.setOnClickListener(gotoHome);
		
		listview = (XListView) findViewById(R.id.huodong_product_list_listview);
	}

	private void initValues() {
		titleText.setText("活动名称");
	}

	private void initData(JSONObject homeJson) {
		//构造出来需要显示的list
		listData = new ArrayList<HomeData>();
		try {
			// If "goods" or "list" is missing, the catch below leaves listData empty, and the
			// adapter is still built on the empty list.
			JSONArray goodsArray = homeJson.getJSONObject("goods").getJSONArray("list");
			goodsArr = goodsArray;
			List<Map<String, String>> goodsList = getGoodsList(goodsArray);
			
			HomeData model = new HomeData();
			model.setPostion(121);
			for (int i = 0; i < goodsList.size(); i++) {
				// An even index starts a new row with the left item, and an odd index fills the
				// right item and adds the row. If the count is odd, the last row has only a left
				// item. Example: 5 goods give rows (0,1), (2,3) and (4).
				if (i % 2 == 0) {
					model = new HomeData();
					model.setGoodsLeftMap(goodsList.get(i));
					if (i == (goodsList.size() - 1))
						listData.add(model);

				} else {
					model.setGoodsRightMap(goodsList.get(i));
					listData.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		mAdpter = new PhoneProductListAdapter<HomeData>(this, listData, productClick);
		listview.setAdapter(mAdpter);
		// 设置listview不允许刷新
		listview.setPullRefreshEnable(false);
		// Pull-to-refresh is off and load-more is on, so onLoadMore is the only list callback that
		// runs here.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);

		stopLoading();
	}
	
	/**
	 * Each entry is parsed in its own try block, so an entry missing any of the four fields is
	 * left out and the rest are kept.
	 */
	private List<Map<String, String>> getGoodsList(JSONArray goodsArray) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		for (int i = 0 ; i < goodsArray.length(); i++) {
			try {
				JSONObject binner = goodsArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("goods_id", binner.getString("goods_id"));
				map.put("goods_name", binner.getString("goods_name"));
				map.put("price", binner.getString("price"));
				map.put("default_image", binner.getString("default_image"));
				
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Appends the same goods again rather than a new page, and throws if goodsArr was never
		// set.
		List<Map<String, String>> goodsList = getGoodsList(goodsArr);
		
		HomeData model = new HomeData();
		model.setPostion(121);
		for (int i = 0; i < goodsList.size(); i++) {
			if (i % 2 == 0) {
				model = new HomeData();
				model.setPostion(121);
				model.setGoodsLeftMap(goodsList.get(i));
				if (i == (goodsList.size() - 1))
					listData.add(model);

			} else {
				model.setGoodsRightMap(goodsList.get(i));
				listData.add(model);
			}
		}
		mAdpter.notifyDataSetChanged();
		// Ends the load-more indicator after the appended rows are shown.
		listview.stopLoadMore();
	}

	/**
	 * 定位成功的回调方法
	 */
	@Override
	protected void locationSuccessful() {

	}
}
