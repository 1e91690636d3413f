/*
 * Builds the rows of a phone home-screen list from HomeData items, choosing a layout by each
 * item's position code: an auto-scrolling banner with page dots, five floor styles of one to four
 * tiles, a section title, or a two-product row. Each row is inflated once and kept in listView by
 * position, so later getView calls return the stored view. Taps on banners, floor tiles, the more
 * link and product cells become a Message whose Bundle carries a "type" and a "value" string,
 * posted to the handler given to the constructor. The favorite icon instead goes to FavoriteUtile
 * together with the main activity.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.HomeFloorData;
import com.vallalix.app.componse.autoscroll.AutoScrollViewPager;
import com.vallalix.app.tools.Tools;
import com.vallalix.app.tools.ukit.FavoriteUtile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is only the list element type; getView casts every element to HomeData, so each item in
 * menuList must be one.
 */
public class PhoneHomeListAdapter<T> extends BaseAdapter {

	private List<T> menuList;

	/**
	 * context and main point to the same object; the constructor casts it to both types.
	 */
	Activity context;
	private PhoneMainActivity main;
	// 布局生成器
	private LayoutInflater inflater;

	// 轮播
	private List<ImageView> points = null;
	/**
	 * Banner page last selected, already reduced modulo binnerCount by onPageSelected; getView
	 * uses it to choose which dot starts highlighted.
	 */
	public int binnerIndex = 0;
	/**
	 * Number of banner pages; it is set from the banner map size when the banner row is built and
	 * is the modulus for mapping pages to dots.
	 */
	private int binnerCount = 0;

	/**
	 * Receives every navigation Message built by the click listeners below; the adapter only posts
	 * to it.
	 */
	private Handler handler;

	// 收藏事件
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tapped view is the favorite ImageView of a product cell, whose tag getView set
			// to that product's map.
			FavoriteUtile fu = new FavoriteUtile((ImageView) v, main);

			fu.changeFavorite();
		}
	};

	/**
	 * 楼层点击事件
	 */
	View.OnClickListener floorClick = new View.OnClickListener() {
		// Expects the tag to be the product map that getView set on a floor tile; the Bundle type
		// comes from its infoType entry and the value from img_ad_url.
		@Override
		public void onClick(View v) {
			// 1：显示的Tag
			Map<String, String> map = (Map<String, String>) v.getTag();
			String value = map.get("img_ad_url");

			// 2：发送消息
			Message msg = new Message();
			Bundle bd = new Bundle();
			bd.putString("type", map.get("infoType"));
			bd.putString("value", value);
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	};

	/**
	 * 更多点击事件
	 */
	View.OnClickListener moreClick = new View.OnClickListener() {
		// The tag here is a plain String built in getView from floorTarget, title and floorType
		// joined by underscores. For example, target 12, title Fruit and type 2 give 12_Fruit_2,
		// which is sent unchanged with type moreGoods.
		@Override
		public void onClick(View v) {
			// 1：显示的Tag
			String goodsId = (String) v.getTag();
			System.out.println("===========" + goodsId);
			// 2：发送消息
			Message msg = new Message();
			Bundle bd = new Bundle();
			bd.putString("type", "moreGoods");
			bd.putString("value", goodsId);
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	};

	/**
	 * 点击商品
	 */
	View.OnClickListener productClick = new View.OnClickListener() {
		// The tag is the left or right goods map of a two-product row, and only its goods_id is
		// sent, with type goods. An empty map yields a null value.
		@Override
		public void onClick(View v) {
			// 1：显示的Tag
			Map<String, String> map = (Map<String, String>) v.getTag();
			String goodsId = map.get("goods_id");
			// 2：发送消息
			Message msg = new Message();
			Bundle bd = new Bundle();
			bd.putString("type", "goods");
			bd.putString("value", goodsId);
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Passed to HomeBinnerPagerAdapter for the banner pages; the tag map's own type and target_id
	 * entries become the Bundle's type and value.
	 */
	View.OnClickListener binnerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 1：显示的Tag
			Map<String, String> map = (Map<String, String>) v.getTag();
			// 2：发送消息
			Message msg = new Message();
			Bundle bd = new Bundle();
			bd.putString("type", map.get("type"));
			bd.putString("value", map.get("target_id"));
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Row views cached by position; the entry at index i is returned for position i without
	 * rebuilding, and nothing in this class removes entries.
	 */
	private List<View> listView = new ArrayList<View>();

	/**
	 * 构造函数
	 * 
	 * @param context
	 */

	public PhoneHomeListAdapter(Context context, List<T> menuList, Handler handler) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}
		// The context must be a PhoneMainActivity because it is cast to that type as well; any
		// other Activity throws ClassCastException here.
		this.context = (Activity) context;
		main = (PhoneMainActivity) context;

		inflater = this.context.getLayoutInflater();

		// Dot views for the banner; getView appends to it and onPageSelected reads its first
		// binnerCount entries.
		points = new LinkedList<ImageView>();

		this.handler = handler;
	}

	/**
	 * Only swaps the reference. The caller has to call notifyDataSetChanged, and rows already in
	 * listView keep the views built from the old data.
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
		// The position doubles as the id, so ids stay stable only while the list order does.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached row wins over convertView. Rows are appended to listView, so index and position
		// agree only if rows are first built in order from 0: position 0 before 1, 1 before 2, and
		// so on.
		if (position < listView.size()) {
			System.out.println("===" + position);
			return listView.get(position);
		}

		HomeData data = (HomeData) menuList.get(position);

		// 1：轮播
		if (data.getPostion() == 0) {
			// Read from the banner map each time the banner row is built, before the dots are
			// created.
			binnerCount = data.getBinnerMap().size();
			convertView = inflater.inflate(R.layout.phone_home_item_banner, parent, false);
			final AutoScrollViewPager viewPager = (AutoScrollViewPager) convertView
						.findViewById(R.id.phone_home_item_banner);
			// Page clicks reach binnerClick through the pager adapter, and page changes update the
			// dots through MyOnPageChangeListener.
			viewPager.setAdapter(new HomeBinnerPagerAdapter(context, data.getBinnerMap(), binnerClick));
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			viewPager.setInterval(2000);
			viewPager.setSlideBorderMode(1);
			viewPager.startAutoScroll();
			viewPager.setCurrentItem(0);
			// Pressing stops auto-scrolling, and lifting or dragging restarts it. Returning false
			// lets the pager still handle the swipe itself.
			viewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							viewPager.stopAutoScroll();
							break;
						case MotionEvent.ACTION_UP:
							viewPager.startAutoScroll();
							break;
						case MotionEvent.ACTION_MOVE:
							viewPager.startAutoScroll();
							break;
						default:
							break;
					}
					return false;
				}
			});
			LinearLayout pointsLayout = (LinearLayout) convertView
					.findViewById(R.id.phone_home_item_banner_points);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, and this one params object is shared by every dot.
			lp.setMargins(8, 15, 8, 15);

			// With an empty banner map the loop never runs, so binnerIndex % binnerCount is never
			// evaluated with a zero count. Example: with 4 pages and binnerIndex 5, dot 1 starts
			// highlighted.
			for (int i = 0; i < binnerCount; i++) {
				ImageView point = new ImageView(context);

				if (i == binnerIndex % binnerCount) {
					point.setBackgroundResource(R.drawable.feature_point_cur);
				} else {
					point.setBackgroundResource(R.drawable.feature_point);
				}

				point.setLayoutParams(lp);

				// Dots are appended, not replaced; because the banner row is cached, this normally
				// runs once per adapter.
				points.add(point);

				pointsLayout.addView(point);

			}
		}
		// 2:标准样式一～五
		else if (data.getPostion() >= 1 && data.getPostion() < 100) {
			int mStyle;

			HomeFloorData floorData = data.getFloorData();

			// Floor types 1 and 2 differ only in layout file. Both read the same view ids and need
			// at least three products in the list.
			if (data.getFloorType() == 1) {
				mStyle = R.layout.phone_home_item_1_dxx;
				convertView = inflater.inflate(mStyle, parent, false);

				ImageView moreRed = (ImageView) convertView.findViewById(R.id.home_item_dxx_more_red);
				TextView moreText = (TextView) convertView.findViewById(R.id.home_item_dxx_more);
				TextView titleText = (TextView) convertView.findViewById(R.id.home_item_dxx_title);
				titleText.setText(floorData.getValue("title"));
				String pType = floorData.getValue("floorType");
				// 获得楼层类型值
				moreText.setTag(floorData.getValue("floorTarget") + "_" + floorData.getValue("title") +
						"_" + pType);
				moreText.setOnClickListener(moreClick);

				// 获得三个图片
				List<Map<String, String>> infoList = floorData.getListProduct();
				ImageView ldImg = (ImageView) convertView.findViewById(R.id.home_item_dxx_d_img);
				TextView ldTitleText = (TextView) convertView.findViewById(R.id.home_item_dxx_d_title);
				TextView ldPriceText = (TextView) convertView.findViewById(R.id.home_item_dxx_d_price);
				Map<String, String> ldProduct = infoList.get(0);
				// loadImageSys on main fills the tile from the img_ad entry; the title comes from
				// img_ad_title.
				main.loadImageSys(ldProduct.get("img_ad"), ldImg);
				ldTitleText.setText(ldProduct.get("img_ad_title"));
				
				// The price line shows main.zhY followed by the price when the price entry is
				// present and not null by Tools.isNull; otherwise the line is hidden.
				if (ldProduct.containsKey("price")) {
					if (!Tools.isNull(ldProduct.get("price"))) {
						ldPriceText.setText(main.zhY + ldProduct.get("price"));	
					}else {
						ldPriceText.setVisibility(View.GONE);
					}
					
				}else {
					ldPriceText.setText("");
					ldPriceText.setVisibility(View.GONE);
				}
				
				// The whole product map becomes the tag so floorClick can read its infoType and
				// img_ad_url.
				ldImg.setTag(ldProduct);
				ldImg.setOnClickListener(floorClick);

				ImageView ruImg = (ImageView) convertView.findViewById(R.id.home_item_dxx_x_u_img);
				TextView ruTitleText = (TextView) convertView.findViewById(R.id.home_item_dxx_x_u_title);
				TextView ruPriceText = (TextView) convertView.findViewById(R.id.home_item_dxx_x_u_price);
				Map<String, String> ruProduct = infoList.get(1);
				main.loadImageSys(ruProduct.get("img_ad"), ruImg);
				ruTitleText.setText(ruProduct.get("img_ad_title"));
				if (ruProduct.containsKey("price")) {
					if (!Tools.isNull(ruProduct.get("price"))) {
						ruPriceText.setText(main.zhY + ruProduct.get("price"));	
					}else {
						ruPriceText.setVisibility(View.GONE);
					}
					
				}else {
					ruPriceText.setVisibility(View.GONE);
				}	
				ruImg.setTag(ruProduct);
				ruImg.setOnClickListener(floorClick);

				ImageView rdImg = (ImageView) convertView.findViewById(R.id.home_item_dxx_x_d_img);
				TextView rdTitleText = (TextView) convertView.findViewById(R.id.home_item_dxx_x_d_title);
				TextView rdPriceText = (TextView) convertView.findViewById(R.id.home_item_dxx_x_d_price);
				Map<String, String> rdProduct = infoList.get(2);
				main.loadImageSys(rdProduct.get("img_ad"), rdImg);
				rdTitleText.setText(rdProduct.get("img_ad_title"));
				// In this third slot the price view is never hidden. A missing price key clears
				// the text, and a present but empty price leaves whatever the layout shows.
				if (rdProduct.containsKey("price")) {
					if (!Tools.isNull(rdProduct.get("price"))) {
						rdPriceText.setText(main.zhY + rdProduct.get("price"));	
					}
					
				}else{
					rdPriceText.setText("");
				}
				rdImg.setTag(rdProduct);
				rdImg.setOnClickListener(floorClick);

			}
			else if (data.getFloorType() == 2) {
				mStyle = R.layout.phone_home_item_2_xxd;
				convertView = inflater.inflate(mStyle, parent, false);

				ImageView moreRed = (ImageView) convertView.findViewById(R.id.home_item_dxx_more_red);
				TextView moreText = (TextView) convertView.findViewById(R.id.home_item_dxx_more);
				TextView titleText = (TextView) convertView.findViewById(R.id.home_item_dxx_title);
				titleText.setText(floorData.getValue("title"));
				String pType = floorData.getValue("floorType");
				// 获得楼层类型值
				moreText.setTag(floorData.getValue("floorTarget") + "_" + floorData.getValue("title") +
						"_" + pType);
				moreText.setOnClickListener(moreClick);

				// 获得三个图片
				List<Map<String, String>> infoList = floorData.getListProduct();
				ImageView ldImg = (ImageView) convertView.findViewById(R.id.home_item_dxx_d_img);
				TextView ldTitleText = (TextView) convertView.findViewById(R.id.home_item_dxx_d_title);
				TextView ldPriceText = (TextView) convertView.findViewById(R.id.home_item_dxx_d_price);
				Map<String, String> ldProduct = infoList.get(0);
				main.loadImageSys(ldProduct.get("img_ad"), ldImg);
				ldTitleText.setText(ldProduct.get("img_ad_title"));
				
				if (ldProduct.containsKey("price")) {
					if (!Tools.isNull(ldProduct.get("price"))) {
						ldPriceText.setText(main.zhY + ldProduct.get("price"));	
					}else {
						ldPriceText.setVisibility(View.GONE);
					}
					
				}else {
					ldPriceText.setVisibility(View.GONE);
				}
				
				ldImg.setTag(ldProduct);
				ldImg.setOnClickListener(floorClick);

				ImageView ruImg = (ImageView) convertView.findViewById(R.id.home_item_dxx_x_u_img);
				TextView ruTitleText = (TextView) convertView.findViewById(R.id.home_item_dxx_x_u_title);
				TextView ruPriceText = (TextView) convertView.findViewById(R.id.home_item_dxx_x_u_price);
				Map<String, String> ruProduct = infoList.get(1);
				main.loadImageSys(ruProduct.get("img_ad"), ruImg);
				ruTitleText.setText(ruProduct.get("img_ad_title"));
				if (ruProduct.containsKey("price")) {
					if (!Tools.isNull(ruProduct.get("price"))) {
						ruPriceText.setText(main.zhY + ruProduct.get("price"));	
					}else {
						ruPriceText.setVisibility(View.GONE);
					}
					
				}else {
					ruPriceText.setVisibility(View.GONE);
				}
				ruImg.setTag(ruProduct);
				ruImg.setOnClickListener(floorClick);

				ImageView rdImg = (ImageView) convertView.findViewById(R.id.home_item_dxx_x_d_img);
				TextView rdTitleText = (TextView) convertView.findViewById(R.id.home_item_dxx_x_d_title);
				TextView rdPriceText = (TextView) convertView.findViewById(R.id.home_item_dxx_x_d_price);
				Map<String, String> rdProduct = infoList.get(2);
				main.loadImageSys(rdProduct.get("img_ad"), rdImg);
				rdTitleText.setText(rdProduct.get("img_ad_title"));
				// Same third-slot price handling as floor type 1.
				if (rdProduct.containsKey("price")) {
					if (!Tools.isNull(rdProduct.get("price"))) {
						rdPriceText.setText(main.zhY + rdProduct.get("price"));	
					}
					
				}else{
					rdPriceText.setText("");
				}
				rdImg.setTag(rdProduct);
				rdImg.setOnClickListener(floorClick);

			}
			else if (data.getFloorType() == 3) {
				mStyle = R.layout.phone_home_item_3_xxxx;
				convertView = inflater.inflate(mStyle, parent, false);

				// 获得四个图片
				List<Map<String, String>> infoList = floorData.getListProduct();
				// Four image-only tiles from products 0 to 3, placed left-up, left-down, right-up,
				// right-down; the list needs at least four entries.
				Map<String, String> luProduct = infoList.get(0);
				ImageView luImg = (ImageView) convertView.findViewById(R.id.home_item_xxxx_l_u_img);
				String luImgUrl = luProduct.get("img_ad");
				main.loadImageSys(luImgUrl, luImg);
				luImg.setTag(luProduct);
				luImg.setOnClickListener(floorClick);

				Map<String, String> ldProduct = infoList.get(1);
				ImageView ldImg = (ImageView) convertView.findViewById(R.id.home_item_xxxx_l_d_img);
				String ldImgUrl = ldProduct.get("img_ad");
				main.loadImageSys(ldImgUrl, ldImg);
				ldImg.setTag(ldProduct);
				ldImg.setOnClickListener(floorClick);

				Map<String, String> ruProduct = infoList.get(2);
				ImageView ruImg = (ImageView) convertView.findViewById(R.id.home_item_xxxx_r_u_img);
				String ruImgUrl = ruProduct.get("img_ad");
				main.loadImageSys(ruImgUrl, ruImg);
				ruImg.setTag(ruProduct);
				ruImg.setOnClickListener(floorClick);

				Map<String, String> rdProduct = infoList.get(3);
				ImageView rdImg = (ImageView) convertView.findViewById(R.id.home_item_xxxx_r_d_img);
				String rdImgUrl = rdProduct.get("img_ad");
				main.loadImageSys(rdImgUrl, rdImg);
				rdImg.setTag(rdProduct);
				rdImg.setOnClickListener(floorClick);
			}
			else if (data.getFloorType() == 4) {
				mStyle = R.layout.phone_home_item_4_d;
				convertView = inflater.inflate(mStyle, parent, false);

				// 获得一个图片
				List<Map<String, String>> infoList = floorData.getListProduct();
				// A single image tile built from the first product.
				Map<String, String> product = infoList.get(0);
				ImageView dImg = (ImageView) convertView.findViewById(R.id.home_item_xxxx_d_img);
				String imgUrl = product.get("img_ad");
				main.loadImageSys(imgUrl, dImg);
				dImg.setTag(product);
				dImg.setOnClickListener(floorClick);
			}
			else if (data.getFloorType() == 5) {
				mStyle = R.layout.phone_home_item_5_xxx;
				convertView = inflater.inflate(mStyle, parent, false);

				// 获得三个图片
				List<Map<String, String>> infoList = floorData.getListProduct();

				// Three image tiles from products 0 to 2, placed x1 to x3; the list needs at least
				// three entries.
				Map<String, String> x1Product = infoList.get(0);
				ImageView x1Img = (ImageView) convertView.findViewById(R.id.home_item_xxxx_x1_img);
				String x1ImgUrl = x1Product.get("img_ad");
				main.loadImageSys(x1ImgUrl, x1Img);
				x1Img.setTag(x1Product);
				x1Img.setOnClickListener(floorClick);

				ImageView x2Img = (ImageView) convertView.findViewById(R.id.home_item_xxxx_x2_img);
				Map<String, String> x2Product = infoList.get(1);
				String x2ImgUrl = x2Product.get("img_ad");
				main.loadImageSys(x2ImgUrl, x2Img);
				x2Img.setTag(x2Product);
				x2Img.setOnClickListener(floorClick);

				ImageView x3Img = (ImageView) convertView.findViewById(R.id.home_item_xxxx_x3_img);
				Map<String, String> x3Product = infoList.get(2);
				String x3ImgUrl = x3Product.get("img_ad");
				main.loadImageSys(x3ImgUrl, x3Img);
				x3Img.setTag(x3Product);
				x3Img.setOnClickListener(floorClick);
			}
		}
		// 2:横向TAB
		else if (data.getPostion() == 120) {
			// Section title row whose text comes from the item's argtMap title entry.
			convertView = inflater.inflate(R.layout.phone_home_item_promotion, parent, false);
			TextView title = (TextView) convertView.findViewById(R.id.home_item_promotion_title);
			title.setText(data.argtMap.get("title"));
		}
		// 3:商品图
		else if (data.getPostion() == 121) {
			convertView = inflater.inflate(R.layout.phone_home_item_promotion_line, parent, false);

			// In the two-product row, each half's layout is tagged with its goods map so
			// productClick can send that goods_id.
			Map<String, String> leftMap = data.getGoodsLeftMap();
			Map<String, String> rightMap = data.getGoodsRightMap();

			LinearLayout rightLayout = (LinearLayout) convertView
					.findViewById(R.id.home_item_promotion_right);
			LinearLayout leftLayout = (LinearLayout) convertView.findViewById(R.id.home_item_promotion_left);
			rightLayout.setOnClickListener(productClick);
			leftLayout.setOnClickListener(productClick);
			rightLayout.setTag(rightMap);
			leftLayout.setTag(leftMap);

			// An empty left map leaves the left half as inflated, while an empty right map makes
			// the right half INVISIBLE so it still takes up its space in the row.
			if (leftMap.size() > 0) {
				ImageView leftImage = (ImageView) convertView.findViewById(R.id.home_item_promotion_left_img);
				ImageView leftfavoirtImg = (ImageView) convertView.findViewById(R.id.promotion_left_favorite);
				TextView leftTitle = (TextView) convertView.findViewById(R.id.home_item_promotion_left_title);
				TextView leftPrice = (TextView) convertView.findViewById(R.id.home_item_promotion_left_price);
				//判断一下这数据左边是否收藏
				String isFavorite = leftMap.get("isFavorite");
				// isFavorite must be present in a non-empty map, since equals is called on it. A
				// value of 1 shows the love2 drawable; anything else shows love1.
				if (isFavorite.equals("1")) {
					leftfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love2));
				}else {
					leftfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
				}
				leftfavoirtImg.setTag(leftMap);
				leftfavoirtImg.setOnClickListener(click);
				System.out.println("leftImage:" + leftMap.get("default_image"));
				main.loadImageSys(leftMap.get("default_image"), leftImage);
				
				leftTitle.setText(leftMap.get("goods_name"));
				leftPrice.setText(main.zhY + leftMap.get("price"));
			}
			
			if (rightMap.size() == 0) {
				rightLayout.setVisibility(View.INVISIBLE);
			}
			else {
				ImageView rightImage = (ImageView) convertView
						.findViewById(R.id.home_item_promotion_right_img);
				ImageView rightfavoirtImg = (ImageView) convertView.findViewById(R.id.promotion_right_favorite);
				TextView rightTitle = (TextView) convertView.findViewById(R.id.home_item_promotion_right_title);
				TextView rightPrice = (TextView) convertView.findViewById(R.id.home_item_promotion_right_price);
				//判断一下这数据右边是否收藏
				String isFavorite = rightMap.get("isFavorite");
				// Same favorite rule as the left half.
				if (isFavorite.equals("1")) {
					rightfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love2));
				}else {
					rightfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
				}
				rightfavoirtImg.setTag(rightMap);
				rightfavoirtImg.setOnClickListener(click);
				System.out.println("rightImage:" + rightMap.get("default_image"));
				main.loadImageSys(rightMap.get("default_image"), rightImage);
				rightTitle.setText(rightMap.get("goods_name"));
				rightPrice.setText(main.zhY + rightMap.get("price"));
			}
		}
		// 已生成的行按位置缓存，之后直接复用
		listView.add(convertView);

		return convertView;
	}

	// ///监听
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Positions may exceed the page count, so they are reduced modulo binnerCount: with 3
		 * pages, position 7 maps to dot 1. All dots are reset first and then the selected one is
		 * marked; while no dot exists, nothing changes.
		 */
		@Override
		public void onPageSelected(int position) {
			binnerIndex = position % binnerCount;

			if (points.size() != 0) {
				for (int i = 0; i < binnerCount; i++) {
					points.get(i).setBackgroundResource(R.drawable.feature_point);
				}
				points.get(position % binnerCount).setBackgroundResource(R.drawable.feature_point_cur);
			}
		}

		/**
		 * Scroll progress and scroll state changes are not used.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

}
