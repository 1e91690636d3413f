/*
 * Binds coupon maps to list rows for PhoneCouponActivity, which must be the context. Each row
 * shows the price, minimum amount and validity dates. Its button label and clickability follow
 * couponStatus, and the coupon name depends on the type passed in. Tapping the button passes that
 * row's map to showInfo, which sends its storeId to the Handler.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.mine.PhoneCouponActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneCouponListAdapter<T> extends BaseAdapter{

	private LayoutInflater inflater;
	Activity context;
	private List<T> menuList;	
	private PhoneCouponActivity main;
	
	private Handler handler;
	/**
	 * Fixed at construction: 1 selects one coupon name, any other value the other, for every row.
	 */
	private int type=1;
	
	public PhoneCouponListAdapter(Context context,List<T> menuList,Handler mHandler,int type){
		if(menuList ==null){ 
			this.menuList=new ArrayList<T>();
		}else{
			this.menuList=menuList;
		}
		this.context = (Activity)context;
		main=(PhoneCouponActivity) context;
		inflater=LayoutInflater.from(context);
		
		handler=mHandler;
		this.type=type;
	}		
	
	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	
	
	
	private List<View> listView=new ArrayList<View>();
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String,String> data=(Map<String, String>) menuList.get(position);
		
		ViewHolder holder = null;
		// Each view is inflated once and its children are cached in a ViewHolder tag; recycled
		// views only rebind the text and tag below.
		if (convertView == null) {
				holder = new ViewHolder(); 				
				convertView = inflater.inflate(R.layout.phone_shan_coupon_listview_item, null);	
				
				holder.couponName=(TextView) convertView.findViewById(R.id.phone_shan_coupone_name);
				holder.useBtn=(Button) convertView.findViewById(R.id.phone_shan_coupone_user_btn);
				holder.priceText=(TextView) convertView.findViewById(R.id.phone_shan_coupone_price);
				holder.condationText=(TextView) convertView.findViewById(R.id.phone_shan_coupone_condation_content);
				holder.dateText=(TextView) convertView.findViewById(R.id.phone_shan_coupone_user_condation_content);
				
				// Attached only when the view is created. It reads the map from the button's tag,
				// which is reset on every bind, so a recycled row sends its current coupon.
				holder.useBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Map<String,String> data=(Map<String, String>) v.getTag();
						
						showInfo(data);
					}					
				});
				
				convertView.setTag(holder);
		} else {
				holder = (ViewHolder) convertView.getTag(); 
		} 	
		
		// Fields are placed in fixed text patterns: couponPrice 20 and minAmount 100 show as 20 元
		// and 满100元可用.
		holder.priceText.setText(data.get("couponPrice")+" 元");				
		holder.condationText.setText("满"+data.get("minAmount")+"元可用");
		holder.dateText.setText(data.get("startTime")+" 至　"+data.get("endTime"));
						
		holder.useBtn.setTag(data);
		
		// couponStatus must be present, or equals throws. Status 1 keeps the button clickable; 2,
		// 3 and 4 make it unclickable, each with its own label.
		String status=data.get("couponStatus");
		if(status.equals("1")){
			holder.useBtn.setClickable(true);
			holder.useBtn.setText("立即使用");
		}else if(status.equals("2")){
			holder.useBtn.setClickable(false);
			holder.useBtn.setText("使用中");	
		}else if(status.equals("3")){
			holder.useBtn.setClickable(false);
			holder.useBtn.setText("已使用");	
		}else if(status.equals("4")){
			holder.useBtn.setClickable(false);
			holder.useBtn.setText("已过期");
		}
		
		if(type==1){
			holder.couponName.setText("平台优惠券");
		}else{
			holder.couponName.setText("店铺优惠券");
		}
		
		return convertView;
	}	
	
	/**
	 * Sends a Message whose bundle carries only storeId.
	 */
	public void showInfo(Map<String,String> data){
		Bundle bd=new Bundle();
		bd.putString("storeId", data.get("storeId"));
		
		Message msg=new Message();
		msg.setData(bd);
		
		handler.sendMessage(msg);
	}
	
	final class ViewHolder { 		
		public TextView couponName;
		public TextView priceText;
		public TextView condationText;			
		public TextView dateText;		
		
		public Button useBtn;
	}



}
