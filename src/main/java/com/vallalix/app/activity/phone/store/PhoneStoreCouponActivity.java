/*
 * Shows a store's goods in a list that can load more rows. onCreate looks up the views, sets the
 * title and calls requestServer. requestServer calls the server on a background thread with the
 * storeId intent extra and posts a flag, a message and, on success, the JSON text to
 * showMsgHeader. On the main thread, showMsgHeader either passes the parsed JSON to initData,
 * which builds listData and the adapter, or stops loading and shows a toast. onLoadMore later
 * rebuilds rows from the goods array that initData saved.
 */
package com.vallalix.app.activity.phone.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.adapter.PhoneStoreCouponListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.HomeData;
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
 * 店铺优惠券
 */
public class PhoneStoreCouponActivity extends BaseActivity implements XListView.IXListViewListener {
	private LinearLayout topReturn;
	private TextView titleText;
	
	private JSONArray goodsArr;
	
	private PhoneStoreCouponListAdapter<HomeData> mAdpter;
	
	private List<HomeData> listData;
	
	private XListView listview;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		this.setContentView(R.layout.phone_store_coupon);
		
		// initValues writes to titleText, which initComponse looks up, so this order must be kept.
		this.initComponse();
		this.initValues();
		this.requestServer();
	}
	
	/**
	 * 获取控件
	 */
	private void initComponse(){
		topReturn=(LinearLayout) this.findViewById(R.id.top_common_return);
		titleText=(TextView) this.findViewById(R.id.common_title);
		
		topReturn.setOnClickListener(gotoHome);
		
		listview=(XListView) this.findViewById(R.id.store_coupon_list_listview);
	}
	
	private void initValues(){
		titleText.setText("店铺优惠券");
	}
	
	/**
	 * A missing goods or list key throws JSONException, which is caught. listData then stays
	 * empty, but the adapter is still installed and loading still stops.
	 */
	private void initData(JSONObject homeJson) {		
		listData=new ArrayList<HomeData>();				
		
		try {
			JSONArray listArray=homeJson.getJSONObject("goods").getJSONArray("list");
			
			// Saved so onLoadMore can rebuild rows from the same array without another request.
			goodsArr=listArray;
			List<Map<String,String>> goodsList=this.getGoodsList(listArray);
						
			// Each goods map gets its own HomeData entry in listData.
			for(int i=0;i<goodsList.size();i++){	
				HomeData data=new HomeData();
				data.setPostion(121);
				data.setGoodsRightMap(goodsList.get(i));
				listData.add(data);
			}			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The adapter is given handler, so its row events arrive in handleMessage below.
		mAdpter=new PhoneStoreCouponListAdapter<HomeData>(PhoneStoreCouponActivity.this,listData,handler);
		
		listview.setAdapter(mAdpter);
		// Only load-more is turned on; both callbacks reach this activity through the listener set
		// next.
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		
		this.stopLoading();
	}
	
	
	/**
	 * Created as an instance field on the main thread, so adapter messages are handled there; it
	 * only logs the bundle's position value.
	 */
	Handler handler=new Handler(){ 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int position=msg.getData().getInt("position");
			
			System.out.println("position:======"+position);				
		}
	};
	
	
	/**
	 * Copies four string fields from each JSON object into a map. An item missing any of them
	 * throws before list.add, so it is skipped. Five items with one lacking price give four maps.
	 */
	private List<Map<String,String>> getGoodsList(JSONArray goodsArray){
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		
		for(int i=0;i<goodsArray.length();i++){
			try {
				JSONObject binner=(JSONObject) goodsArray.getJSONObject(i);
				
				Map<String,String> map=new HashMap<String,String>();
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
	
	/**
	 * 请求数据
	 */
	private void requestServer(){		
		// The indicator started here is stopped by initData on success or by showMsgHeader on
		// failure.
		this.startLoading();
		
		Thread downLoadData=new Thread(new Runnable(){
			@Override
			public void run() {				
				Message msg=new Message();
				Bundle bundle=new Bundle();
				Map<String,String> param=new TreeMap<String,String>();
								
				BaseData baseData=new BaseData();
				param.put("storeId", getIntent().getStringExtra("storeId"));
				baseData=HttpHelper.requestServerToParse(getApplicationContext(), "get_tuangou", "Gbuy", param, baseData);
						
				// The result takes one of three paths. HTTP_STATUS 2 is a failure. isSuccess
				// passes the JSON text. Anything else counts as success only if the return code is
				// 0000; that path carries the server's message but no json.
				if(baseData.HTTP_STATUS==2){
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					// The request runs off the main thread, so the outcome goes to showMsgHeader
					// instead of touching views here.
					showMsgHeader.sendMessage(msg);
				}else if(baseData.isSuccess()){					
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
		});
		
		downLoadData.start();
	}
	
	
	/**
	 * Created on the main thread, so handleMessage can update views. It reads the flag, message
	 * and json keys filled in by requestServer.
	 */
	Handler showMsgHeader=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle bundle=msg.getData();
			boolean success=bundle.getBoolean("flag");
			String message=bundle.getString("message");
			
			// Only the success path updates the list; a failure stops loading and shows message.
			if(success){
				String jsonStr = bundle.getString("json");
				
				JSONObject json=null;
				try {
					// If parsing fails, json stays null and is still passed to initData.
					json=new JSONObject(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				initData(json);
			}else{
				stopLoading();
				Toast.makeText(PhoneStoreCouponActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	
	/**
	 * 实现接口 IXListViewListener
	 */
	@Override
	public void onRefresh() {
		// requestServer returns as soon as its thread starts, so stopRefresh runs before any new
		// data arrives.
		this.requestServer();		
		listview.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		if(goodsArr==null){
			listview.stopLoadMore();
			return;
		}
		List<Map<String,String>> goodsList=this.getGoodsList(goodsArr);
		
		HomeData data=new HomeData();
		data.setPostion(121);
		// Appends goods two per row. An even index starts a row with the left map, an odd index
		// fills the right map and adds the row, and a last even index is added alone. Five goods
		// give rows (0,1), (2,3) and (4).
		for(int i=0;i<goodsList.size();i++){	
			if(i%2==0){
				data=new HomeData();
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
		mAdpter.notifyDataSetChanged();
		listview.stopLoadMore();
	}	
	
	
	/**
	 * 返回上一页
	 */
	View.OnClickListener gotoHome=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// overridePendingTransition must follow finish for the slide animation to apply to
			// this exit.
			finish();	
			PhoneStoreCouponActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};
	
	@Override
	protected void locationSuccessful() {
	}
}
