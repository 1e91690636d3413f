/*
 * Builds the review rows on a product page: comment text, buyer name and a horizontal strip of
 * review pictures parsed from a JSON string. Rows are built once per position and cached in a list
 * padded with nulls, so positions can be built in any order. Picture clicks go to the listener
 * passed in, and pictures load through the owning PhoneProductInfoActivity.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneProductEvaluateAdapter<T> extends BaseAdapter {

	private List<T> menuList;

	Activity context;
	private PhoneProductInfoActivity main;
	private LayoutInflater inflater;

	private List<View> listView = new ArrayList<View>();

	private View.OnClickListener productClick;
	public boolean isReadImg = false;

	/**
	 * 构造函数
	 * @param context
	 * @param menuList
	 */
	@SuppressWarnings("unchecked")
	public PhoneProductEvaluateAdapter(Context context, List<T> menuList, View.OnClickListener productClick) {
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}
		this.context = (Activity) context;
		// Throws ClassCastException unless the context is a PhoneProductInfoActivity.
		this.main = (PhoneProductInfoActivity) context;
		inflater = this.context.getLayoutInflater();

		this.productClick = productClick;
	}

	/**
	 * The row cache is cleared, so every position is rebuilt from the new list.
	 */
	public void changeDataList(List<T> menuList) {
		listView.clear();
		this.menuList = menuList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		// A null slot left by padding counts as not yet built.
		if (position < listView.size() && listView.get(position) != null) {
			view = listView.get(position);
		} else {

			@SuppressWarnings("unchecked")
			Map<String, String> data = (Map<String, String>) menuList.get(position);

			view = inflater.inflate(R.layout.phone_product_info_evaluate_item, parent, false);

			HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.show_evaluate_scroll_layout);
			LinearLayout readImgLayout = (LinearLayout) view.findViewById(R.id.show_evaluate_img_layout);

			final Random r = new Random();
			int num = r.nextInt(6);

			// images is a JSON array of objects, each holding a URL; e.g. two objects give two
			// thumbnails in the strip.
			String images = data.get("images");
			if (!Tools.isNull(images)) {
				try {
					JSONArray arr = new JSONArray(images);
					if (arr.length() > 0) {
						scrollView.setVisibility(View.VISIBLE);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							String url = obj.getString("URL");
							ImageView img = (ImageView) inflater.inflate(R.layout.phone_product_info_evaluate_item_img, parent, false);
							main.loadImageSys(url, img);
							// Each thumbnail carries the whole images string rather than its own
							// URL, so the click listener receives the full picture list of the
							// review.
							img.setTag(images);
							readImgLayout.addView(img);
							img.setOnClickListener(productClick);
						}
					}
					else
					{
						scrollView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				scrollView.setVisibility(View.GONE);
			}

			TextView commentText = (TextView) view.findViewById(R.id.product_evaluate_item_content);
			TextView timeText = (TextView) view.findViewById(R.id.product_evaluate_item_createtime);
			// The time text is still filled in but stays hidden while keeping its space in the
			// row.
			timeText.setVisibility(View.INVISIBLE);
			TextView userText = (TextView) view.findViewById(R.id.product_evaluate_item_adduser);
			commentText.setText(data.get("comment"));
			timeText.setText(data.get("evTime"));
			userText.setText(data.get("buyerName"));
			// Pads the cache with nulls up to this position so set does not throw
			// IndexOutOfBoundsException when rows are built out of order; e.g. building position 3
			// first leaves slots 0 to 2 null.
			while (listView.size() <= position) {
				listView.add(null);
			}
			listView.set(position, view);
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

	public List<View> getListView() {
		return listView;
	}

}
