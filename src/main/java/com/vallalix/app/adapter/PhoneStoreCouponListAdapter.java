/*
 * Shows one row per HomeData item, with the item's right-map "goods_name" and a button. getView
 * recycles rows: a new row is inflated only when no convertView is passed, and its child views are
 * kept in a ViewHolder stored as the row's tag. Pressing the button shows a long toast.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.HomeData;

import java.util.ArrayList;
import java.util.List;

public class PhoneStoreCouponListAdapter<T> extends BaseAdapter {
	private List<T> menuList;
	Activity context;
	private BaseActivity main;
	private LayoutInflater inflater;
	private Handler handler;


	/**
	 * A null list becomes an empty one. The context is cast to both Activity and BaseActivity, so
	 * other contexts throw ClassCastException.
	 */
	public PhoneStoreCouponListAdapter(Context context, List<T> menuList,Handler handler) {
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}
		this.context = (Activity) context;
		this.main = (BaseActivity) context;
		inflater = LayoutInflater.from(context);
		this.handler = handler;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast runs before any view work, so a non-HomeData item fails here.
		HomeData data = (HomeData) menuList.get(position);
		ViewHolder holder;	
		// Only a new row looks up its child views; a recycled row reads them back from its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.phone_store_coupon_listview_item, null);
			holder.couponName = (TextView)convertView.findViewById(R.id.phone_store_coupone_name);
			holder.useBtn = (Button) convertView.findViewById(R.id.phone_store_coupone_user_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.couponName.setText(data.getGoodsRightMap().get("goods_name"));
		// A new listener is set on every call, so a recycled row's button drops the listener it
		// had before.
		holder.useBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText(context, "已领取优惠券", Toast.LENGTH_LONG).show();
				
			}
			
		});
		
		return convertView;
	}
	/**
	 * Holds a row's child views, so reused rows skip findViewById.
	 */
	final class ViewHolder{
		public TextView location;
		public TextView couponName;
		public Button useBtn;
		
	}
}
