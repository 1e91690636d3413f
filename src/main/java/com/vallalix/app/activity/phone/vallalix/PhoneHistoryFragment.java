/*
 * Shows the goods the user has browsed as a two-column grid and lets the user mark and delete
 * them. initProducts reads the stored history, whose keys are goods ids, joins those ids and hands
 * them to requestServer. requestServer queries the server on a worker thread and posts the outcome
 * to the showMsgHeader handler. On success the handler calls initData, which pairs the returned
 * goods into HomeData rows and binds them to the adapter. The click listener toggles an edit mode
 * in which marks, tracked in each mark's view tag, choose the rows the delete button removes from
 * both the grid and the stored history.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.fragment.PhoneHomeFragment;
import com.vallalix.app.activity.phone.fragment.PhoneMineFragment;
import com.vallalix.app.adapter.PhoneFavoriteListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;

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
 * 
 * 浏览历史
 *
 */
public class PhoneHistoryFragment extends Fragment{

	private LinearLayout topReturn;
	private GridView listview;
	private PhoneMainActivity main;
	private View mView;
	private RelativeLayout emptylayout;
	private Button goodsGoSBtn;

	private TextView titleText;
	private TextView topEditText;
	/**
	 * Browse history parsed from VerbierData; only its keys, the goods ids, are used here, and its
	 * length decides whether edit mode may open.
	 */
	private JSONObject historyJson;
	private PhoneFavoriteListAdapter<HomeData> mAdpter;
	/**
	 * One entry per grid row, each holding a left goods map and, except possibly the last row, a
	 * right one; row order must match the adapter's view list, because deletion pairs the two by
	 * index.
	 */
	private List<HomeData> listData;
	private RelativeLayout delLayout;
	private Button deleteBtn;
	private Button cancelBtn;
	private View delView;
	private Animation animTableTop;
	private Animation animTableBottom;
	private ImageView readImg;
	
	/**
	 * True while the delete panel is open; item taps toggle marks only in this state.
	 */
	private boolean isEditStatus=false;
	/**
	 * Select-all state shown by readImg; flipping it sets every created mark at once.
	 */
	private boolean isReadImg=false;
	/**
	 * initComponse must run before initProducts, since an empty history makes initProducts show
	 * emptylayout, which initComponse looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_shan_history, null);
		
		main = (PhoneMainActivity) getActivity();
		
		initComponse();
		initValues();
		initProducts();
		initAnim();
		return mView;
	}

	@SuppressLint("NewApi")
	private void initComponse() {
		emptylayout=(RelativeLayout)mView.findViewById(R.id.shan_order_filte_select_layout);			
		goodsGoSBtn=(Button)mView.findViewById(R.id.shan_order_empty_submit);
		
		topReturn = (LinearLayout) mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView) mView.findViewById(R.id.common_title);
		topEditText=(TextView)mView.findViewById(R.id.common_right_title);
		topEditText.setVisibility(View.VISIBLE);
		listview=(GridView)mView.findViewById(R.id.phone_shan_history_listview);
		listview.setOnItemClickListener(itemclick);
	
		delLayout=(RelativeLayout)mView.findViewById(R.id.favorite_delete_layout);
		delView=mView.findViewById(R.id.favorite_delete_back_view);
		deleteBtn=(Button)mView.findViewById(R.id.favorite_delete_btn);
		cancelBtn=(Button)mView.findViewById(R.id.favorite_cancel_btn);
		delView.setAlpha((float)0.7);
		
		readImg=(ImageView)mView.findViewById(R.id.history_select_all_btn);		
		
		topEditText.setOnClickListener(click);
		deleteBtn.setOnClickListener(click);
		cancelBtn.setOnClickListener(click);
		readImg.setOnClickListener(click);
		goodsGoSBtn.setOnClickListener(click);
	}
	private void initAnim() {
		animTableTop = AnimationUtils.loadAnimation(main, R.anim.anim_weather_up2);
	    animTableBottom = AnimationUtils.loadAnimation(main, R.anim.anim_weather_down2);
		
	}
	private void initValues() {
		titleText.setText("浏览历史");
	
	}
	
	private void initProducts(){
		String historyJsonStr=VerbierData.getBrowseProduct(main);
		try {
				historyJson=new JSONObject(historyJsonStr);	
				// Only the keys are collected; for keys a, b and c the request receives the single
				// string a,b,c, in the JSONObject's iteration order.
				Iterator<String> it = historyJson.keys(); 
			    StringBuffer sb=new StringBuffer();
			    while (it.hasNext()) { 
			    	if(sb.length()>0){
			    		sb.append(",");
			    	}
			    	String key=String.valueOf(it.next());
			    	sb.append(key);
			   }
			    // An empty history skips the request and shows the empty-state layout instead,
			    // leaving mAdpter null.
			    if(sb.length()>0){
			    	  requestServer(sb.toString());
			    }else{
			    	emptylayout.setVisibility(View.VISIBLE);
			    }
				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds listData from scratch on every call, so a repeated response replaces rather than
	 * extends the grid.
	 */
	private void initData(JSONObject resson){	
		listData=new ArrayList<HomeData>();
		try {
			JSONArray listArray = resson.getJSONArray("goods");
			List<Map<String, String>> goodsList=getGoodsList(listArray);
			HomeData hdata=new HomeData();
			hdata.setPostion(121);
			for(int i=0;i<goodsList.size();i++){
				// Even indices open a new row with a left item and odd indices fill its right side
				// and add the row; five goods yield rows (0,1), (2,3) and (4), the last added by
				// the check below with no right item.
				if(i%2==0){
					hdata=new HomeData();
					hdata.setPostion(121);
					hdata.setGoodsLeftMap(goodsList.get(i));
					if(i==goodsList.size()-1){
						listData.add(hdata);
					}
				}else{
					hdata.setGoodsRightMap(goodsList.get(i));
					listData.add(hdata);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mAdpter = new PhoneFavoriteListAdapter<HomeData>(main, listData);
		listview.setAdapter(mAdpter);
		main.stopLoading();
	}
	
	/**
	 * 商品列表
	 * @param goodsArray
	 * @return
	 */
	private List<Map<String, String>> getGoodsList(JSONArray goodsArray){
		List<Map<String, String>> list=new ArrayList<Map<String, String>>();
		
		for(int i=0;i<goodsArray.length();i++){
			try {
				// An item missing any of goodsId, goodsName, price or defaultImage throws before
				// list.add, so it is left out and the loop goes on with the next item.
				JSONObject binner=goodsArray.getJSONObject(i);
				Map<String, String> map=new HashMap<String, String>();
				map.put("goods_id", binner.getString("goodsId"));
				map.put("goods_name", binner.getString("goodsName"));
				map.put("price", binner.getString("price"));
				map.put("default_image", binner.getString("defaultImage"));
				// isFavorite is optional and stays absent from the map when the server omits it.
				if(binner.has("isFavorite")){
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
	 * Runs the request off the UI thread and reports through showMsgHeader with a Bundle holding
	 * flag and message and, only on success, the json text; loading starts here and the handler
	 * stops it.
	 */
	private void requestServer(final String goodsIds) {
		main.startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			public void run() {
			    Message msg = new Message();
				Bundle bundle = new Bundle();
				TreeMap<String, String> map = new TreeMap<String, String>();	
				map.put("goodsId", goodsIds);
				
				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(main, "search_goods_id", "Goods", map, baseData);
				// A status of 2 from HttpHelper is reported as a server failure with a fixed
				// message.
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
						// A failed result whose return code is 0000 is still posted with flag
						// true, but without json.
						if(!baseData.getReturnCode().equals("0000")){							
							bundle.putBoolean("flag", false);
						}else{							
							bundle.putBoolean("flag", true);
						}	
						bundle.putString("message",baseData.getReturnMessage());					
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}
				}
			}
		});
		downLoadData.start();
	}
	
	/**
	 * Dispatches on the clicked view by identity, so each branch serves one of the views wired in
	 * initComponse.
	 */
	View.OnClickListener click=new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			
			if(v==topReturn){
				main.phoneMainFragment.changeMainFragment(new PhoneMineFragment(),4);
			}else if(v==topEditText){
				// Edit mode is refused while no history was stored or none was loaded, so the delete
				// panel never opens over an empty grid.
				if(historyJson.length()<1 || mAdpter==null){
					return;
				}
				// Shows or hides the delete mark on every view the adapter has created, following
				// the state before it flips below.
				List<View> list=mAdpter.getListView();
				for(View view:list){
					ImageView ponts=(ImageView)view.findViewById(R.id.product_favorite_del_btn);
					if(isEditStatus){
						ponts.setVisibility(View.GONE);
					}else{
						ponts.setVisibility(View.VISIBLE);
					}
				}
				if(isEditStatus){
					delLayout.setVisibility(View.INVISIBLE);
					delLayout.startAnimation(animTableBottom);
					isEditStatus=false;
					topEditText.setTextColor(main.getResources().getColor(R.color.expansion_text));
					topEditText.setText("编辑");
				}else{
					delLayout.setVisibility(View.VISIBLE);
					delLayout.startAnimation(animTableTop);
					isEditStatus=true;
					topEditText.setTextColor(main.getResources().getColor(R.color.findpwd_text));
					topEditText.setText("完成");
				}
				mAdpter.setDelStatus(isEditStatus);
			}else if(v==deleteBtn){
				// Walks the adapter's views in order, with i as the position in the original
				// listData; each mark's tag must hold a Boolean. With rows 0 and 2 marked, row 0
				// is removed first, so row 2 is then found at index 2-1=1.
				List<View> views=mAdpter.getListView();
				int i=0;
				// items already removed shift the remaining indices
				int removed=0;
				for(View view:views){
					ImageView pont=(ImageView)view.findViewById(R.id.product_favorite_del_btn);
					boolean stat=(Boolean)pont.getTag();
					if(stat){
						// Each row bundles two goods, and both leave the stored history.
						HomeData datas=listData.get(i-removed);
						String goodId=datas.getGoodsLeftMap().get("goods_id");
						VerbierData.setBrowseProduct(main, goodId, "", "", "", 0);						
						VerbierData.setBrowseProduct(main, datas.getGoodsRightMap().get("goods_id"), "", "", "", 0);
						listData.remove(i-removed);
						removed++;
					}
					i++;
				}
				// A fresh adapter is bound to the trimmed list, which rebuilds the row views and
				// so drops the old marks; edit mode is then closed as on cancel.
				mAdpter=new PhoneFavoriteListAdapter<HomeData>(main, listData);
				listview.setAdapter(mAdpter);
				delLayout.setVisibility(View.INVISIBLE);
				delLayout.startAnimation(animTableBottom);
				isEditStatus=false;
				topEditText.setTextColor(main.getResources().getColor(R.color.expansion_text));
				topEditText.setTextColor(main.getResources().getColor(R.color.expansion_text));
				topEditText.setText("编辑");
				
			}else if(v==cancelBtn){
				delLayout.setVisibility(View.INVISIBLE);
				delLayout.startAnimation(animTableBottom);
				isEditStatus=false;
				topEditText.setTextColor(main.getResources().getColor(R.color.expansion_text));
				topEditText.setText("编辑");
				List<View> list=mAdpter.getListView();
				for(View view:list){
					ImageView ponts=(ImageView)view.findViewById(R.id.product_favorite_del_btn);
					if(isEditStatus){
						ponts.setVisibility(View.GONE);
					}else{
						ponts.setVisibility(View.VISIBLE);
					}
				}
			}else if(v==readImg){
				List<View> list=mAdpter.getListView();
				// The header image, every mark's image and every mark's tag switch together, so a
				// following delete removes either every created row or none.
				if(	isReadImg){
					isReadImg=false;
					readImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
					for(View view:list){
						ImageView ponts=(ImageView)view.findViewById(R.id.product_favorite_del_btn);
						ponts.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
						ponts.setTag(false);
					}
				}else{
					isReadImg=true;
					readImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
					for(View view:list){
						ImageView ponts=(ImageView)view.findViewById(R.id.product_favorite_del_btn);
						ponts.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
						ponts.setTag(true);
					}
				}
			}else if(v==goodsGoSBtn){
				main.phoneMainFragment.changeMainFragment(new PhoneHomeFragment(),0);
			}
		}
	}; 

	
	
	/**
	 * Outside edit mode taps are ignored; inside it, the tapped row's mark flips both its image
	 * and its tag, and the tag is what the delete button reads.
	 */
	AdapterView.OnItemClickListener itemclick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,long id) {		
			if(isEditStatus){
				ImageView ponts=(ImageView)view.findViewById(R.id.product_favorite_del_btn);
				boolean stat=(Boolean) ponts.getTag();
				if(stat){
					stat=false;
					ponts.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
				}else{
					stat=true;
					ponts.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
				}
				ponts.setTag(stat);
			}
		}
	};
	
	
	/**
	 * Created with the looper of the thread that constructs the fragment, so results from the
	 * worker are handled there, where the views can be touched.
	 */
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");				
			if (flag) {	
				String jsonStr=data.getString("json");	
				JSONObject json=null;
				try {
					json=new JSONObject(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initData(json);
			} else {
				main.sendAlertMessage(message);
			}
			// Loading is stopped on every outcome, also after initData has already stopped it.
			main.stopLoading();
		}
	};
	
}
