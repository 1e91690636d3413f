/*
 * Supplies category rows for PhoneMainActivity, which must be the context. The public
 * hasThreeCatage flag, false by default, picks the layout for every row. When true, each row holds
 * a grid of seven fixed cells whose taps go to the Handler given at construction; when false, a
 * plain row layout is inflated. No field of the row's map is written into the view.
 */
package com.vallalix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
@SuppressWarnings("all")
public class PhoneCatageInfoListAdapter<T> extends BaseAdapter{	
	
	private LayoutInflater inflater;
	Activity context;
	private Handler handler;
	
	private List<T> menuList;	
	private PhoneMainActivity main;
	/**
	 * Read on each getView call, so a change shows once the list is redrawn.
	 */
	public boolean hasThreeCatage=false;
	
	public PhoneCatageInfoListAdapter(Context context,List<T> menuList,Handler handler) {
		if(menuList ==null){ 
			this.menuList=new ArrayList<T>();
		}else{
			this.menuList=menuList;
		}
		this.context = (Activity)context;
		inflater=this.context.getLayoutInflater();
		
		main=(PhoneMainActivity) context;
		this.handler=handler;
	}
	

	/**
	 * Swaps the list without notifying; call notifyDataSetChanged afterwards.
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
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Items must be maps; any other T throws ClassCastException.
		final Map<String,String> map=(Map<String, String>) menuList.get(position);
		
		View view=null;
		
		if(hasThreeCatage){
			view=inflater.inflate(R.layout.phone_home_catage_right_two_item, parent, false);
			
			GridView gridView=(GridView) view.findViewById(R.id.phone_catage_gridView);
			
			ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>(); 
			
			// Builds seven cells that all share the same itemname; SimpleAdapter binds that key to
			// the item title view.
			for(int i=0;i<7;i++){
				HashMap<String,Object> map1=new HashMap<String,Object>(); 
				map1.put("itemname", "LED女鞋");
				list.add(map1);
			}
			
			SimpleAdapter saMenuItem = new SimpleAdapter(main,
					  //数据源
					  list,
					  //显示布局
					  R.layout.phone_home_catage_right_item_three,
					  //数据源的属性字段
					  new String[]{"itemname"},
					  //显示布局的控件
					  new int[]{R.id.item_three_title});
			
			gridView.setAdapter(saMenuItem);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The message carries the tapped cell's position and data.
					Message msg=new Message();
					msg.arg1=position;
					msg.obj=parent.getItemAtPosition(position);
					// handler is the one passed to the constructor; msg.obj is the HashMap built
					// above for the tapped cell.
					handler.sendMessage(msg);
				}
			});
			
		}else{				
			view=inflater.inflate(R.layout.phone_home_catage_right_one_item, parent, false);				
		}		
		
		return view;
	}

	

}
