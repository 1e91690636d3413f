/*
 * Builds the goods rows of one order for the grid nested inside an order row. Each row shows name,
 * price, quantity and a picture loaded through the owning PhoneOrderListActivity. Rows are built
 * once and kept in a cache list, and the last row hides its divider line.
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
import com.vallalix.app.activity.phone.order.PhoneOrderListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewHolder")
public class PhoneOrderListProductAdapter<T> extends BaseAdapter {

	Activity context;
	private LayoutInflater inflater;
	private List<View> listView = new ArrayList<View>();
	private List<T> menuList;

	private PhoneOrderListActivity main;

	@SuppressWarnings("unchecked")
	public PhoneOrderListProductAdapter(Context context, List<T> menuList) {
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}
		this.context = (Activity) context;
		// Throws ClassCastException unless the context is a PhoneOrderListActivity, whose zhY
		// field and loadImageSys are used for every row.
		this.main = (PhoneOrderListActivity) context;
		inflater = this.context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// Each new row is appended to the cache, so cached rows match positions only while they
		// are built in order from 0.
		if (position < listView.size()) {
			view = listView.get(position);
		} else {
			@SuppressWarnings("unchecked")
			Map<String, String> data = (Map<String, String>) menuList.get(position);
			view = inflater.inflate(R.layout.phone_shan_order_listview_item, parent,false);

			TextView itemNameText = (TextView) view.findViewById(R.id.phone_shan_order_product_title);
			TextView priceText = (TextView) view.findViewById(R.id.phone_shan_order_product_price);
			TextView numText = (TextView) view.findViewById(R.id.phone_shan_order_product_number);
			ImageView proImg = (ImageView) view.findViewById(R.id.phone_shan_order_product_imm);
			ImageView lineImg = (ImageView) view.findViewById(R.id.phone_shan_order_product_line);
			itemNameText.setText(data.get("goodsName"));
			priceText.setText("价格：" + main.zhY + data.get("price") + "元");
			numText.setText("数量：" + data.get("quantity"));
			main.loadImageSys(data.get("defaultImage"), proImg);

			// Only the last goods row hides its separator; e.g. with three goods, position 2 does.
			if (position == menuList.size() - 1) {
				lineImg.setVisibility(View.INVISIBLE);
			}
			listView.add(view);
		}
		return view;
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
	public int getCount() {
		return menuList.size();
	}

	public List<View> getListView() {
		return listView;
	}

	/**
	 * Unlike the order list's version, this one notifies the view after resetting the cache.
	 */
	public void ChangeListData(List<T> list) {
		listView = new ArrayList<View>();
		this.menuList = list;
		this.notifyDataSetChanged();
	}
}
