/*
 * Renders the left-hand category list for PhoneMainActivity, which must be the context, showing
 * each map's cate_name. The row chosen by setMySelection, 0 at first, shows its marker line; every
 * other row hides both the background view and the line.
 */
package com.vallalix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class PhoneCatageListAdapter<T> extends BaseAdapter{	
	
	private LayoutInflater inflater;
	Activity context;
	private List<T> menuList;	
	private PhoneMainActivity main;
	
	public int currentIndex=0;
	
	public PhoneCatageListAdapter(Context context,List<T> menuList) {
		// A null list is replaced with an empty one, so getCount returns 0.
		if(menuList ==null){ 
			this.menuList=new ArrayList<T>();
		}else{
			this.menuList=menuList;
		}
		this.context = (Activity)context;
		main=(PhoneMainActivity) context;
		inflater=this.context.getLayoutInflater();
	}
	

	/**
	 * Only swaps the list; call notifyDataSetChanged to redraw.
	 */
	public void changeDataList(List<T> menuList) {
		this.menuList=menuList;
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
	
	

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String,String> data=(Map<String, String>) menuList.get(position);		
		View view=null;
		
		// A new view is inflated on every call, so the visibility set below starts from the
		// layout's defaults, not a recycled row's state.
		view=inflater.inflate(R.layout.phone_home_catage_left_item, parent, false);
		
		View back = view.findViewById(R.id.home_catage_view);
		
		ImageView leftImg=(ImageView) view.findViewById(R.id.home_catage_item_line);
		
		TextView catageName=(TextView) view.findViewById(R.id.home_catage_item_text);		
		catageName.setText(data.get("cate_name"));
		
		// Only the selected row keeps its background. With index 2, rows 0, 1 and 3 hide both
		// views.
		if(position==index){
			leftImg.setVisibility(View.VISIBLE);
		}else{
			back.setVisibility(View.INVISIBLE);
			leftImg.setVisibility(View.INVISIBLE);
		}	

		return view;
	}

	private int index=0;
	
	/**
	 * Stores the selected position and redraws all rows, so the old selection loses its marker.
	 */
	public void setMySelection(int index) {
		this.index=index;	
		notifyDataSetChanged();
	}


	

}
