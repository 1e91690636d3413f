/*
 * Builds list rows that each show up to two products side by side, taken from the left and right
 * maps of a HomeData item. getView inflates a row the first time its position is asked for, fills
 * in image, title, price and a favourite icon from map keys, and stores the view in listView. Taps
 * on either half go to the caller's productClick listener, with the product map as the tapped
 * view's tag. Taps on a favourite icon go to a FavoriteUtile built with the hosting
 * PhoneProductInfoActivity.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.tools.ukit.FavoriteUtile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneProductPromotionAdapter<T> extends BaseAdapter {
	private List<T> menuList;
	Activity context;
	private LayoutInflater inflater;
	private OnClickListener productClick;
	private PhoneProductInfoActivity main;
	// row views cached by position; convertView is never reused
	private List<View> listView = new ArrayList<View>();

	/**
	 * A null list becomes an empty one, so getCount returns 0. The context is cast to both
	 * Activity and PhoneProductInfoActivity, so any other context throws ClassCastException here.
	 */
	public PhoneProductPromotionAdapter(Context context, List<T> menuList,
			OnClickListener productClick) {
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}
		this.context = (Activity) context;
		this.main = (PhoneProductInfoActivity) context;
		inflater = this.context.getLayoutInflater();
		this.productClick = productClick;
	}

	/**
	 * Unlike the constructor, this stores a null list as is. getCount would then throw.
	 */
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

	/**
	 * One listener is shared by every favourite icon. The clicked view must be an ImageView, and
	 * its tag holds that product's map.
	 */
	OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FavoriteUtile fu = new FavoriteUtile((ImageView)v,main);
			fu.changeFavorite();	
		}
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A position below the cache size returns the stored view without reading the item again.
		// New views are appended at the end of the cache.
		if (position < listView.size()) {
			View view1 = listView.get(position);
			System.out.println(view1.getWidth() + "====" + view1.getHeight());
			view = listView.get(position);
		} else {
			// Items must be HomeData; any other type throws ClassCastException.
			HomeData data = (HomeData) menuList.get(position);
			Map<String, String> leftMap = null, rightMap = null;
			view = inflater.inflate(R.layout.phone_home_item_promotion_line,
					parent, false);
			leftMap = data.getGoodsLeftMap();
			rightMap = data.getGoodsRightMap();
			LinearLayout rightLayout = (LinearLayout) view
					.findViewById(R.id.home_item_promotion_right);
			LinearLayout leftLayout = (LinearLayout) view
					.findViewById(R.id.home_item_promotion_left);
			rightLayout.setOnClickListener(productClick);
			leftLayout.setOnClickListener(productClick);
			// The tags carry the product maps, so productClick can tell which product was tapped
			// from the view alone.
			rightLayout.setTag(rightMap);
			leftLayout.setTag(leftMap);
			// If the left map is empty, the left half stays visible with the layout's default
			// content. Only the right half is hidden when empty.
			if (leftMap.size() > 0) {
				ImageView leftImage = (ImageView) view
						.findViewById(R.id.home_item_promotion_left_img);
				ImageView leftfavoirtImg = (ImageView) view
						.findViewById(R.id.promotion_left_favorite);
				// "0" shows love1, and any other value shows love2. Without the key, the icon
				// keeps its layout drawable.
				if(leftMap.containsKey("isFavorite")){
					String isfav = leftMap.get("isFavorite");
					if(isfav.equals("0")){
						leftfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
					}else{
						leftfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love2));
					}				
				}
				
				leftfavoirtImg.setTag(leftMap);
				leftfavoirtImg.setOnClickListener(click);
				TextView leftTitle = (TextView) view
						.findViewById(R.id.home_item_promotion_left_title);
				TextView leftPrice = (TextView) view
						.findViewById(R.id.home_item_promotion_left_price);
				System.out.println("leftImage:"+leftMap.get("default_image"));
				main.loadImageSys(leftMap.get("default_image"), leftImage);
				leftTitle.setText(leftMap.get("goods_name"));
				leftPrice.setText("¥" + leftMap.get("price"));
			}
			// INVISIBLE hides the right half but keeps its space in the row.
			if (rightMap.size() == 0) {
				rightLayout.setVisibility(View.INVISIBLE);
			} else {
				ImageView rightImage = (ImageView) view
						.findViewById(R.id.home_item_promotion_right_img);
				ImageView rightfavoirtImg = (ImageView) view
						.findViewById(R.id.promotion_right_favorite);
				if(rightMap.containsKey("isFavorite")){
					String isfav = rightMap.get("isFavorite");
					if(isfav.equals("0")){
						rightfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
					}else{
						rightfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love2));
					}				
				}
				rightfavoirtImg.setTag(rightMap);
				rightfavoirtImg.setOnClickListener(click);
				
				TextView rightTitle = (TextView) view
						.findViewById(R.id.home_item_promotion_right_title);
				TextView rightPrice = (TextView) view
						.findViewById(R.id.home_item_promotion_right_price);
				System.out.println("rightImage:"+rightMap.get("default_image"));
				main.loadImageSys(rightMap.get("default_image"), rightImage);
				rightTitle.setText(rightMap.get("goods_name"));
				rightPrice.setText("¥" + rightMap.get("price"));
			}
			// The view is cached only after both halves are filled.
			listView.add(view);
		}
		return view;
	}
}
