/*
 * Builds a product grid as a list of two-product rows from HomeData items, each side showing
 * image, name, price and a favourite heart. Unlike the other adapters here, it reuses recycled
 * convertView rows and caches only the rows it inflates. A tap on either side goes to the listener
 * passed in, with that side's goods map as the tag. A tap on a heart goes to the click field,
 * which toggles the favourite through FavoriteUtile.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.tools.ukit.FavoriteUtile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneProductListAdapter<T> extends BaseAdapter {

	private List<T> menuList;

	Activity context;
	private BaseActivity main;
	private LayoutInflater inflater;

	private List<View> listView = new ArrayList<View>();

	private View.OnClickListener productClick;

	/**
	 * 构造函数
	 * @param context
	 * @param menuList
	 */
	@SuppressWarnings("unchecked")
	public PhoneProductListAdapter(Context context, List<T> menuList, View.OnClickListener productClick) {
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}
		this.context = (Activity) context;
		// Throws ClassCastException unless the context is a BaseActivity, which supplies resources
		// and image loading.
		this.main = (BaseActivity) context;
		inflater = this.context.getLayoutInflater();

		this.productClick = productClick;
	}

	/**
	 * The cache of inflated rows is cleared so they can be collected; getView reuses recycled rows
	 * and caches only newly inflated ones.
	 */
	public void changeDataList(List<T> menuList) {
		listView.clear();
		this.menuList = menuList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Items must be HomeData, and both goods maps must be non-null because their sizes are
		// read below.
		HomeData data = (HomeData) menuList.get(position);

		View view = convertView;
		// Only a newly inflated row is added to the cache; a recycled row is filled in place.
		if (view == null) {
			view = inflater.inflate(R.layout.phone_home_item_promotion_line, parent, false);
			listView.add(view);
		}

		Map<String, String> leftMap = data.getGoodsLeftMap();
		Map<String, String> rightMap = data.getGoodsRightMap();

		LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.home_item_promotion_right);
		LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.home_item_promotion_left);
		// Each side's goods map is its tag, so productClick can tell which product was tapped.
		rightLayout.setTag(rightMap);
		leftLayout.setTag(leftMap);
		rightLayout.setOnClickListener(productClick);
		leftLayout.setOnClickListener(productClick);

		// Every row has a left goods; an empty left map would leave a recycled row's left side as it
		// was.
		if (leftMap.size() > 0) {
			ImageView leftImage = (ImageView) view.findViewById(R.id.home_item_promotion_left_img);
			ImageView leftfavoirtImg = (ImageView) view.findViewById(R.id.promotion_left_favorite);
			// 判断是否收藏
			if (leftMap.containsKey("isFavorite")) {
				String isfav = leftMap.get("isFavorite");
				// isFavorite "0" means not favourited and any other value means favourited;
				// without the key the icon shows the empty heart, as the layout does.
				if (isfav.equals("0")) {
					leftfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
				} else {
					leftfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love2));
				}
			} else {
				leftfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
			}
			leftfavoirtImg.setTag(leftMap);
			leftfavoirtImg.setOnClickListener(click);

			TextView leftTitle = (TextView) view.findViewById(R.id.home_item_promotion_left_title);
			TextView leftPrice = (TextView) view.findViewById(R.id.home_item_promotion_left_price);
			main.loadImageSys(leftMap.get("default_image"), leftImage);
			leftTitle.setText(leftMap.get("goods_name"));

			leftPrice.setText("¥" + leftMap.get("price"));
		}

		// Visibility is set in both branches because a recycled view may come from a row whose
		// right map was empty; that row hid the right side, and the next row drawn into the view
		// shows it again.
		if (rightMap.size() == 0) {
			rightLayout.setVisibility(View.INVISIBLE);
		} else {
			rightLayout.setVisibility(View.VISIBLE);
			ImageView rightImage = (ImageView) view.findViewById(R.id.home_item_promotion_right_img);
			ImageView rightfavoirtImg = (ImageView) view.findViewById(R.id.promotion_right_favorite);
			// 判断是否收藏
			if (rightMap.containsKey("isFavorite")) {
				String isfav = rightMap.get("isFavorite");
				if (isfav.equals("0")) {
					rightfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
				} else {
					rightfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love2));
				}
			} else {
				rightfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
			}
			// The heart's tag is set again on every bind, so a recycled heart never keeps the
			// previous product's map.
			rightfavoirtImg.setTag(rightMap);
			rightfavoirtImg.setOnClickListener(click);

			TextView rightTitle = (TextView) view.findViewById(R.id.home_item_promotion_right_title);
			TextView rightPrice = (TextView) view.findViewById(R.id.home_item_promotion_right_price);
			main.loadImageSys(rightMap.get("default_image"), rightImage);
			rightTitle.setText(rightMap.get("goods_name"));
			rightPrice.setText("¥" + rightMap.get("price"));
		}

		return view;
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

	/**
	 * 收藏监听
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FavoriteUtile fu = new FavoriteUtile((ImageView) v, main);
			fu.changeFavorite();
		}
	};

}
