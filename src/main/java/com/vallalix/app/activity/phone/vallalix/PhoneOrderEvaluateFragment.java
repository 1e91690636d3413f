/*
 * Builds the order review page. initValues reads the "orderInfo" map and shows its "orderSn".
 * initData then inflates one review row for each entry in the map's "orderGoods" list. Each row
 * shows the product name, price and quantity and adds a text box, three image views and a
 * MyRetStar rating view. The confirm button returns to PhoneOrderInfoFragment and shows a success
 * toast.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.componse.MyRetStar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description TODO功能描述:订单评价
 */
public class PhoneOrderEvaluateFragment extends Fragment{
	private PhoneMainActivity main;
	private LinearLayout topReturn;
	private TextView titleText;
	private View mView;
	private Button confirmBtn;
	private LinearLayout productListLayout;
	private TextView orderSnText;
	private Map<String,Object> orderInfo;
	/**
	 * This is the inflater for the product rows. initComponse creates it from the activity instead
	 * of keeping onCreateView's parameter.
	 */
	private LayoutInflater inflater;
	private List<Map<String,Object>> listView = new ArrayList<Map<String,Object>>();
	private ScrollView evalationScrolly;
	/**
	 * @Description TODO功能描述:oncreateview生成函数
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main=(PhoneMainActivity)getActivity();
		mView=inflater.inflate(R.layout.phone_shan_order_evaluate, null);
		initComponse();
		initValues();
		// initData needs orderInfo from initValues and the inflater and container from
		// initComponse, so these three calls must stay in this order.
		initData();
		return mView;
	}
	/**
	 * @Description TODO功能描述:初始化控件
	 */
	private void initComponse(){
		topReturn=(LinearLayout)mView.findViewById(R.id.top_common_return);
		titleText=(TextView)mView.findViewById(R.id.common_title);
		topReturn.setOnClickListener(click);
		confirmBtn=(Button)mView.findViewById(R.id.order_evaluate_btn);
		confirmBtn.setOnClickListener(click);
		inflater=LayoutInflater.from(main);
		productListLayout = (LinearLayout)mView.findViewById(R.id.order_evaluate_listvew);
		orderSnText = (TextView)mView.findViewById(R.id.shan_order_id_number);
		evalationScrolly = (ScrollView)mView.findViewById(R.id.evaluation_scrollview);
	}
	
	/**
	 * @Description TODO功能描述:初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initValues(){
		titleText.setText("订单评价");
		orderInfo = (Map<String, Object>) PhoneMainActivity.getArgsMap("orderInfo");
		// "orderSn" must be present, because calling toString on a missing value throws during
		// onCreateView.
		orderSnText.setText(orderInfo.get("orderSn").toString());
		
	}
	/**
	 * @Description TODO功能描述:页面监听器
	 */
	View.OnClickListener click=new View.OnClickListener(){
		public void onClick(View v){
			if(v==topReturn)
				main.phoneMainFragment.hideVallaLixFragment(new PhoneOrderInfoFragment());
			else if(v==confirmBtn){
				main.phoneMainFragment.hideVallaLixFragment(new PhoneOrderInfoFragment());
				Toast.makeText(main, "评价成功！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * @Description TODO功能描述:填入数据
	 */
	@SuppressWarnings("unchecked")
	private void initData(){
		// This cast checks only the raw List type. A wrong element or value type shows up later as
		// a ClassCastException inside the loop, and a null list makes the for-each throw.
		List<Map<String,String>> list = (List<Map<String, String>>) orderInfo.get("orderGoods");
		for(Map<String,String> data : list){
			Map<String,Object> goodsView = new HashMap<String, Object>();
			// Each row is inflated without a parent; addView below then gives it the container's
			// default layout params.
			View convertView = inflater.inflate(R.layout.phone_shan_order_evaluate_item, null);
			TextView productName = (TextView)convertView.findViewById(R.id.phone_shan_order_product_title);
			TextView productPrice = (TextView)convertView.findViewById(R.id.phone_shan_order_phone_price_value);
			TextView productNumber = (TextView)convertView.findViewById(R.id.phone_shan_order_product_number_value);
			EditText pingjiaContent = (EditText)convertView.findViewById(R.id.evaluate_content);
			RelativeLayout descLayout = (RelativeLayout)convertView.findViewById(R.id.evaluate_desc_layout);
			
			ImageView picText1 = (ImageView)convertView.findViewById(R.id.evaluate_shan_img1);
			ImageView picText2 = (ImageView)convertView.findViewById(R.id.evaluate_shan_img2);
			ImageView picText3 = (ImageView)convertView.findViewById(R.id.evaluate_shan_img3);
			// All three image views carry the product's data map as their tag, so the product can
			// be recovered from any of them with getTag.
			picText1.setTag(data);
			picText2.setTag(data);
			picText3.setTag(data);
			
			// A new rating view is created for each row, and initStart runs before the view is
			// attached to that row's description layout.
			MyRetStar descStar = new MyRetStar(main);
			descStar.initStart();
			descLayout.addView(descStar);

			productName.setText(data.get("goodsName"));
			productPrice.setText(data.get("price"));
			productNumber.setText(data.get("quantity"));
			
			pingjiaContent.setOnClickListener(new View.OnClickListener(){

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Each tap scrolls the page down 200 pixels from its current offset.
					// setScrollY is the call the NewApi suppression covers.
					evalationScrolly.setScrollY(evalationScrolly.getScrollY()+200);
				}});
			
			goodsView.put("pingfen", descStar);
			goodsView.put("content", pingjiaContent);
			goodsView.put("goodsId", data.get("goodsId"));
			goodsView.put("orderId", data.get("orderId"));
			goodsView.put("picText1", picText1);
			goodsView.put("picText2", picText2);
			goodsView.put("picText3", picText3);
			
			// Rows are appended in list order, so an empty "orderGoods" list leaves the container
			// empty.
			productListLayout.addView(convertView);
		}
		// This fragment never calls startLoading, so this line only clears an indicator that may
		// still be running from the page that opened it.
		main.stopLoading();
	}
}
