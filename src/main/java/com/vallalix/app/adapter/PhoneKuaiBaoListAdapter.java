/*
 * Lists items as rows that show each map's title and add_time, giving one selected row a gray
 * background and the rest white. setMySelection stores the selected position and asks the list to
 * redraw, and getView compares each position against it.
 */
package com.vallalix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.mine.PhoneKuaiBaoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class PhoneKuaiBaoListAdapter<T> extends BaseAdapter {

	private List<T> menuList;

	Activity context;
	private PhoneKuaiBaoActivity main;
	// 布局生成器
	private LayoutInflater inflater;
	/**
	 * Selected row position; -1 matches no position, so no row is gray until setMySelection is
	 * called.
	 */
	private int index = -1;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public PhoneKuaiBaoListAdapter(Context context, List<T> menuList) {
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}

		// The context must be a PhoneKuaiBaoActivity, because it is cast to that type for resource
		// lookups.
		this.context = (Activity) context;
		main = (PhoneKuaiBaoActivity) context;
		inflater = this.context.getLayoutInflater();

	}

	public void changeDataList(List<T> menuList) {
		this.menuList = menuList;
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

		// Elements must be String maps whatever T is. A new row is inflated on every call, and
		// convertView is not reused.
		Map<String, String> data = (Map<String, String>) menuList.get(position);

		View view = inflater.inflate(R.layout.phone_mine_kuaibao_item, parent, false);

		View leftImg = view.findViewById(R.id.kuaibao_layout);
		TextView title = (TextView) view.findViewById(R.id.kuaibao_value);
		TextView date = (TextView) view.findViewById(R.id.kuaibao_date);

		title.setText(data.get("title"));

		date.setText(data.get("add_time"));

		if (position == index) {// 添加一个你选中的item的position
			leftImg.setBackgroundColor(main.getResources().getColor(R.color.gray));
		} else {
			leftImg.setBackgroundColor(main.getResources().getColor(R.color.white));
		}

		return view;
	}
	public void setMySelection(int index) {
		this.index=index;
		notifyDataSetChanged();
	}
}
