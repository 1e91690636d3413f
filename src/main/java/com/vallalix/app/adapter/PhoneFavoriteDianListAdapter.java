/*
 * Builds the rows of the favorite-stores list. Each row shows a `HomeData` item's store name,
 * score and logo, plus up to three goods panels. Taps are reported in two ways. The store header
 * and the delete button post a `Message` to the supplied handler, with "type", "position" and
 * "storeId" in its bundle. The goods panels share `productClick` and carry their goods map as the
 * view tag. `setDelStatus` controls whether delete buttons show on rows built afterwards, and
 * `ChangeListData` swaps the data and drops the recorded row views.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.HomeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 店铺适配器
 */
public class PhoneFavoriteDianListAdapter<T> extends BaseAdapter {
	/**
	 * Items are cast to `HomeData` in `getView`, so at runtime every element must be a `HomeData`,
	 * whatever `T` is declared as.
	 */
	private List<T> menuList;
	/**
	 * The latest row view built for each position, one per position. getListView hands this list
	 * out, and ChangeListData replaces it.
	 */
	private List<View> listView = new ArrayList<View>();
	/**
	 * Read only when a row is built, so changing it affects rows drawn after the change.
	 */
	private boolean isDelStatus = false;
	Activity context;
	private LayoutInflater inflater;
	private PhoneMainActivity main;
	/**
	 * Receives both the store-open and the delete messages; the bundle's "type" value tells them
	 * apart.
	 */
	private Handler handler;
	/**
	 * One listener shared by the left, center and right goods panels of every row.
	 */
	private OnClickListener productClick;

	public PhoneFavoriteDianListAdapter(Context context, List<T> list,
			Handler handler, OnClickListener click) {
		// A null list becomes an empty one, so `getCount` returns 0 instead of failing.
		if (list == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = list;
		}
		// The same context is cast twice, so it must be a `PhoneMainActivity`; any other type
		// throws `ClassCastException` here.
		this.context = (Activity) context;
		this.main = (PhoneMainActivity) context;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.productClick = click;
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
		// Ids are just positions, so the same id can refer to a different store after
		// `ChangeListData`.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		final HomeData data = (HomeData) menuList.get(position);

		// Store name, score, logo and goods panels are bound only when a new row is inflated, so
		// every row is inflated anew rather than recycled with another store's content.
		view = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.phone_home_favorite_dian_item,
					null);

			RelativeLayout menu = (RelativeLayout) view
					.findViewById(R.id.home_item_dxx_top);
			menu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 发送店铺ID对象
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("type", "toStroe");
					bundle.putInt("position", position);
					bundle.putString("storeId",
							data.argtMap.get("storeId"));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			});

			holder.dianLogo = (ImageView) view
					.findViewById(R.id.favorite_dian_log);
			holder.delBtn = (Button) view
					.findViewById(R.id.favorite_dian_del_btn);

			holder.title = (TextView) view
					.findViewById(R.id.favorite_dian_title);
			holder.dianPingfen = (TextView) view
					.findViewById(R.id.favorite_dian_pingfen);
			holder.dianPingfen.setText("店铺评分：" + data.argtMap.get("scoreServe")
					+ "分");
			holder.title.setText(data.argtMap.get("storeName"));

			// 加载图片
			main.loadImageSys(data.argtMap.get("storeLogo"),
					holder.dianLogo);

			Map<String, String> goodsLeftMap = data.getGoodsLeftMap();
			Map<String, String> goodsCenterMap = data.getGoodsCenterMap();
			Map<String, String> goodsRightMap = data.getGoodsRightMap();

			LinearLayout rightLayout = (LinearLayout) view
					.findViewById(R.id.home_item_promotion_right);
			LinearLayout leftLayout = (LinearLayout) view
					.findViewById(R.id.home_item_promotion_left);
			LinearLayout centerLayout = (LinearLayout) view
					.findViewById(R.id.home_item_promotion_center);

			// The clicked panel's tag carries that goods map, so productClick can read which
			// product was tapped.
			rightLayout.setTag(goodsRightMap);
			leftLayout.setTag(goodsLeftMap);
			centerLayout.setTag(goodsCenterMap);

			rightLayout.setOnClickListener(productClick);
			leftLayout.setOnClickListener(productClick);
			centerLayout.setOnClickListener(productClick);

			// `INVISIBLE` rather than `GONE` keeps the empty panel's space, so the other panels
			// stay where the layout puts them.
			if (goodsLeftMap.size() == 0) {
				leftLayout.setVisibility(View.INVISIBLE);
			} else {
				ImageView leftImage = (ImageView) view
						.findViewById(R.id.home_item_promotion_left_img);
				TextView leftTitle = (TextView) view
						.findViewById(R.id.home_item_promotion_left_title);
				TextView leftPrice = (TextView) view
						.findViewById(R.id.home_item_promotion_left_price);
				main.loadImageSys(goodsLeftMap.get("default_image"), leftImage);
				leftTitle.setText(goodsLeftMap.get("goods_name"));
				leftPrice.setText("¥" + goodsLeftMap.get("price"));
			}

			if (goodsRightMap.size() == 0) {
				rightLayout.setVisibility(View.INVISIBLE);
			} else {
				ImageView rigthImage = (ImageView) view
						.findViewById(R.id.home_item_promotion_right_img);
				TextView rigthTitle = (TextView) view
						.findViewById(R.id.home_item_promotion_right_title);
				TextView rigthPrice = (TextView) view
						.findViewById(R.id.home_item_promotion_right_price);

				main.loadImageSys(goodsRightMap.get("default_image"),
						rigthImage);
				rigthTitle.setText(goodsRightMap.get("goods_name"));
				rigthPrice.setText("¥" + goodsRightMap.get("price"));
			}
			
			if (goodsCenterMap.size() == 0) {
				centerLayout.setVisibility(View.INVISIBLE);
			} else {
				ImageView centerImage = (ImageView) view
						.findViewById(R.id.home_item_promotion_center_img);
				TextView centerTitle = (TextView) view
						.findViewById(R.id.home_item_promotion_center_title);
				TextView centerPrice = (TextView) view
						.findViewById(R.id.home_item_promotion_center_price);
				
				main.loadImageSys(goodsCenterMap.get("default_image"),
						centerImage);
				centerTitle.setText(goodsCenterMap.get("goods_name"));
				centerPrice.setText("¥" + goodsCenterMap.get("price"));
			}
			
			// The position is stored in the holder so the loop below can find an older view for
			// the same row.
			holder.position = position;
			view.setTag(holder);
			// Only the latest view of each position is recorded; an earlier view for the same
			// position is dropped.
			for (int i = listView.size() - 1; i >= 0; i--) {
				if (((ViewHolder) listView.get(i).getTag()).position == position) {
					listView.remove(i);
				}
			}
			listView.add(view);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 判断是否已经进入删除模式
		if (isDelStatus) {
			holder.delBtn.setVisibility(View.VISIBLE);
		} else {
			holder.delBtn.setVisibility(View.INVISIBLE);
		}

		holder.delBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading indicator starts before the delete message is queued.
				main.startLoading();
				// 发送店铺ID对象
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("type", "del");
				bundle.putInt("position", position);
				bundle.putString("storeId", data.argtMap.get("storeId"));
				msg.setData(bundle);
				handler.sendMessage(msg);
				// The toast appears as soon as the message is queued, before the handler has
				// processed it.
				showInfo();
			}
		});

		return view;
	}

	public void showInfo() {
		Toast.makeText(main, "删除成功！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the live list, not a copy. After `ChangeListData` replaces it, an earlier reference
	 * no longer sees new rows.
	 */
	public List<View> getListView() {
		return listView;
	}

	/**
	 * After a row is built, only `delBtn` and `position` are read back from the holder.
	 */
	final class ViewHolder {
		public Button delBtn;
		public ImageView dianLogo;
		public TextView dianPingfen;
		public TextView title;
		public int position;
	}

	public void setDelStatus(boolean delStatus) {
		this.isDelStatus = delStatus;
	}

	/**
	 * 更改Adapter数据用
	 * 
	 * @param list
	 */
	public void ChangeListData(List<T> list) {
		// Unlike the constructor, a null list is stored as is, so callers must pass a non-null
		// list. This method does not call `notifyDataSetChanged` itself.
		this.listView = new ArrayList<View>();
		this.menuList = list;
	}
}
