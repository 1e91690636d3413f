/*
 * Builds rows for TuanGouData items. Each row is a title layout into which a random number of
 * product subviews are inflated, with their old price struck through. A built row is stored in
 * listView and returned unchanged on later calls for that position, so its random count is fixed
 * once it is built.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.TuanGouData;

import java.util.ArrayList;
import java.util.List;

public class PhoneTuanListAdapter<T> extends BaseAdapter {
	private List<T> menuList;
	Activity context;
	private LayoutInflater inflater;
	private OnClickListener productClick;
	private BaseActivity main;
	// row views cached by position; convertView is never reused
	private List<View> listView = new ArrayList<View>();

	/**
	 * A null list becomes an empty one. The context must be a BaseActivity, or the cast throws.
	 */
	public PhoneTuanListAdapter(Context context, List<T> menuList,
			OnClickListener productClick) {
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}
		this.context = (Activity) context;
		this.main = (BaseActivity) context;
		inflater = this.context.getLayoutInflater();
		this.productClick = productClick;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A position below the cache size reuses the stored view and skips the random build below.
		if (position < listView.size()) {
			View view1 = listView.get(position);
			System.out.println(view1.getWidth() + "====" + view1.getHeight());
			view = listView.get(position);
		} else {
			// Items must be TuanGouData, or this cast throws.
			TuanGouData data = (TuanGouData) menuList.get(position);
			view = inflater.inflate(R.layout.phone_huodon_tuan_item_title,
					parent, false);
			LinearLayout itemList = (LinearLayout) view
					.findViewById(R.id.huodong_tuan_product_list);
			// random number of placeholder product rows, 1 to 4
			int num = (int) (Math.random() * 4);
			num = num + 1;
			for (int j = 0; j < num; j++) {
				View view1 = inflater.inflate(
						R.layout.phone_huodon_tuan_item_product, parent, false);
				TextView oldPriceText = (TextView) view1
						.findViewById(R.id.huodong_tuan_old_sign_price);
				// the strike-through flag is added to the existing paint flags,
				// keeping anti-aliasing.
				oldPriceText.getPaint().setFlags(oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				// Each product view goes into the row's product list in inflation order.
				itemList.addView(view1);
			}
			listView.add(view);
		}
		return view;
	}
}
