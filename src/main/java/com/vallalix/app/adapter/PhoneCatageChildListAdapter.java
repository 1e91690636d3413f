/*
 * Builds category cells for PhoneMainActivity, which must be the context. Each item must be a
 * Map<String,String>. A type key picks one of two layouts, the name is shortened differently in
 * each, and the advert image is loaded through main.loadImageSys.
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

@SuppressLint({ "NewApi", "ViewHolder" })
public class PhoneCatageChildListAdapter<T> extends BaseAdapter{	
	
	private LayoutInflater inflater;
	Activity context;
	private List<T> menuList;
	private PhoneMainActivity main;
	
	public PhoneCatageChildListAdapter(Context context,List<T> menuList) {
		// A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
		if(menuList ==null){ 
			this.menuList=new ArrayList<T>();
		}else{
			this.menuList=menuList;
		}
		this.context = (Activity)context;
		main=(PhoneMainActivity) context;
		inflater=this.context.getLayoutInflater();
	}
	

	// Only swaps the list; the caller must call notifyDataSetChanged for the view to redraw.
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
		// Because the cast is unchecked, any T that is not a Map fails here with
		// ClassCastException.
		Map<String,String> data=(Map<String, String>) menuList.get(position);
		
		// convertView is never reused, so each call inflates a fresh view.
		View view=null;
		
		if(data.containsKey("type")){  // 多一行 显示两个
			view=inflater.inflate(R.layout.phone_home_catage_right_item_two, parent, false);
			
			ImageView showImage=(ImageView) view.findViewById(R.id.item_three_image);
			main.loadImageSys(data.get("advert"), showImage);
			
			TextView catageName=(TextView) view.findViewById(R.id.item_three_title);
			
			String name=data.get("itemname");
			// itemname must be present, or length throws. Names over five characters keep five and
			// gain an ellipsis, so ABCDEFG becomes ABCDE....
			if(name.length()>5){
				name =name.substring(0, 5)+"...";
			}
			catageName.setText(name);
		}else{				
			view=inflater.inflate(R.layout.phone_home_catage_right_item_three, parent, false);
			
			// 获取图片
			ImageView showImage=(ImageView) view.findViewById(R.id.item_three_image);
			// 获取文本
			TextView catageName=(TextView) view.findViewById(R.id.item_three_title);
			
			String name=data.get("itemname");
			// This branch keeps only four characters, so ABCDEFG becomes ABCD...; a name of
			// exactly five characters stays whole.
			if(name.length()>5){
				name =name.substring(0, 4)+"...";
			}			
			catageName.setText(name);	
			
			main.loadImageSys(data.get("advert"), showImage);
		}	
		// The row's map is stored as the tag so a click handler can read the item from the view.
		view.setTag(data);
		
		return view;
	}

	

}
