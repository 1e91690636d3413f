/*
 * Builds the rows of the favorite-products list, one row per `HomeData` item using only its left
 * goods map. Each row is inflated once per position and cached in `listView` at that index. Later
 * requests for a cached position return the cached view without rebinding, so `setDelStatus` and
 * `setIsSelectAll` only affect rows built after `ChangeListData` clears the cache. Each row's tag
 * is its goods map, and the delete icon's tag is the select-all flag at build time. The context
 * must be a `BaseActivity`.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.HomeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 产品适配器
 */
public class PhoneFavoriteListAdapter<T> extends BaseAdapter {
	/**
	 * Each element is cast to `HomeData` when its row is built.
	 */
	private List<T> menuList;
	private List<View> listView = new ArrayList<View>();
	private boolean isDelStatus = false;
	Activity context;
	private LayoutInflater inflater;
	/**
	 * Only matters while `isDelStatus` is true, when it chooses the selected drawable for the
	 * delete icon.
	 */
	private boolean isSelectAll = false;
	private com.vallalix.app.activity.BaseActivity main;

	public PhoneFavoriteListAdapter(Context context, List<T> list) {
		if (list == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = list;
		}
		this.context = (Activity) context;
		this.main = (BaseActivity) context;
		this.inflater = this.context.getLayoutInflater();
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
	public View getView(int position, View view, ViewGroup parent) {
		// Any position below the cache size gets its old view back unchanged, including its old
		// delete-mode state.
		if (position < listView.size()) {
			return listView.get(position);
		}

		final HomeData data = (HomeData) menuList.get(position);

		// Inflating against `parent` with `false` applies the parent's layout params without
		// attaching the view.
		view = inflater.inflate(R.layout.phone_home_favorite_item, parent,
				false);

		Map<String, String> goodsMap = data.getGoodsLeftMap();

		
		ImageView goodsImage = (ImageView) view
				.findViewById(R.id.home_item_promotion_left_img);
		ImageView favoriteImage = (ImageView) view
				.findViewById(R.id.promotion_left_favorite);
		TextView title = (TextView) view
				.findViewById(R.id.home_item_promotion_left_title);
		TextView price = (TextView) view
				.findViewById(R.id.home_item_promotion_left_price);

		System.out.println("leftImage:" + goodsMap.get("default_im   age"));
		main.loadImageSys(goodsMap.get("default_image"), goodsImage);
		title.setText(goodsMap.get("goods_name"));
		price.setText("¥" + goodsMap.get("price"));

		ImageView del = (ImageView) view
				.findViewById(R.id.product_favorite_del_btn);
		
		
		// Stores a `Boolean`, recording whether select-all was on when this row was built.
		del.setTag(isSelectAll);
		
		//判断在删除状态下是否有选中的
		if (isDelStatus) {
			if (isSelectAll) {
				del.setImageDrawable(main.getResources().getDrawable(
						R.drawable.product_filter_select_y));
			}
			del.setVisibility(View.VISIBLE);
		}

		// The row's tag is its goods map, so whoever handles a row tap can read the product from
		// the view.
		view.setTag(goodsMap);

		// The view is appended at index listView.size() only when that index equals the current
		// position, so index i always holds the view built for position i. Rows requested out of
		// order are returned without being cached.
		if (position == listView.size()) {
			listView.add(view);
		}

		return view;
	}

	public List<View> getListView() {
		return listView;
	}

	public void setDelStatus(boolean delStatus) {
		this.isDelStatus = delStatus;
	}

	public void setIsSelectAll(boolean selectAll) {
		this.isSelectAll = selectAll;
	}

	/**
	 * 更改Adapter数据用
	 * 
	 * @param list
	 */
	public void ChangeListData(List<T> list) {
		// A fresh cache makes every row rebuild with the current flags; the caller still has to
		// notify the list.
		this.listView = new ArrayList<View>();
		this.menuList = list;
	}
}
