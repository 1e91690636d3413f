/*
 * Builds the rows of a filter list from ProductFilterData items: heading rows, and option rows
 * whose check mark reflects the current search selection in selectMap. Rows are built once and
 * cached by position, with nulls padding the slots not yet built. Each row carries its data item
 * as its tag. getListView and getClickView hand the cached rows to callers.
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
import com.vallalix.app.common.data.ProductFilterData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 分类搜索界面listview 的适配器
 */
@SuppressLint("NewApi")
public class PhoneProductFilterListAdapter<T> extends BaseAdapter {

	private List<T> menuList;

	Activity context;
	private LayoutInflater inflater;

	public int currentIndex = 0;// 当前选中的项目下标

	private List<View> listView = new ArrayList<View>();

	/**
	 * Keys read here are vd and ep, which count as selected when equal to "1", and cate_id and
	 * brands, which hold comma-separated values.
	 */
	private TreeMap<String, String> selectMap;// 搜索选中的集合

	/**
	 * 构造函数
	 * @param context
	 * @param menuList
	 */
	@SuppressWarnings("unchecked")
	public PhoneProductFilterListAdapter(Context context, List<T> menuList, TreeMap<String, String> selectMap) {
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}
		this.context = (Activity) context;
		inflater = this.context.getLayoutInflater();
		this.selectMap = selectMap;
	}

	public void changeDataList(List<T> menuList) {
		this.menuList = menuList;
		listView.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		if (position < listView.size() && listView.get(position) != null) {
			view = listView.get(position);
		} else {
			// Items must be ProductFilterData or the cast throws ClassCastException.
			ProductFilterData data = (ProductFilterData) menuList.get(position);

			if (data.isTag()) {
				view = inflater.inflate(R.layout.phone_product_filter_listview_tag, parent, false);
				TextView title = (TextView) view.findViewById(R.id.product_filter_listview_title);
				title.setText(data.getTitle());
				// A heading row stays clickable only when its data is already checked.
				if (!data.isChecked()) {
					view.setClickable(false);
				}

			} else {
				view = inflater.inflate(R.layout.phone_product_filter_listview_content, parent, false);
				ImageView checkImg = (ImageView) view.findViewById(R.id.product_filter_listview_check);

				// Store rows never show a check mark.
				if (data.isStore()) {
					checkImg.setVisibility(View.INVISIBLE);
				} else {
					if (selectMap != null) {
						// getSignStr must not return null, since equals is called on it; an
						// unknown sign leaves the mark as inflated.
						String type = data.getSignStr();

						if (type.equals("vd")) {
							if (selectMap.containsKey("vd")) {
								if (selectMap.get("vd").equals("1")) {
									// This code only ever sets the flag to true, so a flag set on
									// an earlier build stays set after selectMap changes.
									data.setChecked(true);
									checkImg.setImageDrawable(context.getResources().getDrawable(R.drawable.product_filter_select_y));
								}
							}

						} else if (type.equals("ep")) {
							if (selectMap.containsKey("ep")) {
								if (selectMap.get("ep").equals("1")) {
									data.setChecked(true);
									checkImg.setImageDrawable(context.getResources().getDrawable(R.drawable.product_filter_select_y));
								}
							}
						} else if (type.equals("cate")) {
							// Example: cate_id "3,7" with item value "7" marks the item checked,
							// while value "37" does not, because the string is split on commas and
							// each part is matched whole.
							String value = data.getValue();
							if (selectMap.containsKey("cate_id")) {
								String str = selectMap.get("cate_id");
								Map<String, String> map = getMap(str);
								if (map.containsKey(value)) {
									data.setChecked(true);
									checkImg.setImageDrawable(context.getResources().getDrawable(R.drawable.product_filter_select_y));
								}
							}

						} else if (type.equals("brand")) {
							String value = data.getValue();
							if (selectMap.containsKey("brands")) {
								String str = selectMap.get("brands");
								Map<String, String> map = getMap(str);
								if (map.containsKey(value)) {
									data.setChecked(true);
									checkImg.setImageDrawable(context.getResources().getDrawable(R.drawable.product_filter_select_y));
								}
							}
						}
					}

				}

				TextView title = (TextView) view.findViewById(R.id.product_filter_listview_title);
				title.setText(data.getTitle());
			}

			// The tag lets click handlers recover the data item from the row view.
			view.setTag(data);
			while (listView.size() <= position) {
				listView.add(null);
			}
			listView.set(position, view);
		}
		return view;
	}

	/**
	 * Turns the comma-separated parts into a map from each part to itself, so containsKey tests
	 * membership; duplicate parts collapse into one key.
	 */
	private Map<String, String> getMap(String argstr) {
		String[] arr = argstr.split(",");
		Map<String, String> map = new HashMap<String, String>();
		if (arr != null && arr.length > 0) {
			for (String str : arr) {
				map.put(str, str);
			}
		}

		return map;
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
	 * Returns a new list holding only the built rows and skipping null slots, so its indexes stop
	 * lining up with positions once a gap exists.
	 */
	public List<View> getListView() {
		List<View> built = new ArrayList<View>();
		for (View v : listView) {
			if (v != null) {
				built.add(v);
			}
		}
		return built;
	}

	/**
	 * 获取选中的view
	 * @param position
	 * @return
	 */
	public View getClickView(int position) {
		return listView.get(position);
	}

}
