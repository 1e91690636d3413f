/*
 * Builds the rows of the help list from maps with "type", "cateId" and "cateName" keys. Items
 * whose type is "cate" are headings: they show an icon chosen by cateId 1 to 4 and hide the arrow.
 * Other items are entries: they show an arrow, hide both top lines, and get a highlight background
 * when their position equals the selected index. Every row is inflated anew on each call, and both
 * `setIndexSelect` and `changeList` call `notifyDataSetChanged`, so changes take effect on the
 * next redraw.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.mine.PhoneHelpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 帮助适配器
 */
public class PhoneHelpListAdapter<T> extends BaseAdapter {
	private List<Map<String, String>> menuList;
	private PhoneHelpActivity main;
	private LayoutInflater inflater;
	/**
	 * Positions start at 0, so -1 means no entry is highlighted.
	 */
	private int index = -1;
	Activity context;
	private List<View> listView = new ArrayList<View>();

	public PhoneHelpListAdapter(Context context, List<Map<String, String>> list) {
		if (list == null) {
			this.menuList = new ArrayList<Map<String, String>>();
		} else {
			this.menuList = list;
		}
		this.context = (Activity) context;
		this.main = (PhoneHelpActivity) context;
		// The context must be a `PhoneHelpActivity`; the cast above throws otherwise.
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
		Map<String, String> cateMap = menuList.get(position);
		view = inflater.inflate(R.layout.phone_mine_help_item, parent, false);

		// Every item needs a "type" value, since `type.equals` throws `NullPointerException` on a
		// missing key. Headings also need a "cateId".
		String type = cateMap.get("type");
		View line1 = view.findViewById(R.id.help_top_line1);
		View line2 = view.findViewById(R.id.help_top_line2);
		ImageView icon = (ImageView) view.findViewById(R.id.help_icon);
		ImageView sanjiao = (ImageView) view.findViewById(R.id.help_san);
		TextView textView = (TextView) view.findViewById(R.id.help_value);
		String id = cateMap.get("cateId");
		String name = cateMap.get("cateName");
		textView.setText(name);

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.help_layout);
		// 区分是一级category还是二级
		if (type.equals("cate")) {
			icon.setVisibility(View.VISIBLE);
			sanjiao.setVisibility(View.GONE);
			// A cateId other than "1" to "4" leaves the layout's default icon in place.
			if (id.equals("1")) {
				icon.setImageDrawable(main.getResources().getDrawable(
						R.drawable.shan_help_shan));
			} else if (id.equals("2")) {
				icon.setImageDrawable(main.getResources().getDrawable(
						R.drawable.product_info_shopcat));
			} else if (id.equals("3")) {
				icon.setImageDrawable(main.getResources().getDrawable(
						R.drawable.shan_help_service));
			} else if (id.equals("4")) {
				icon.setImageDrawable(main.getResources().getDrawable(
						R.drawable.shan_help_register));
			}
			view.setClickable(false);
		} else {
			// 选中状态是否改变
			if (index == position) {
				layout.setBackgroundColor(main.getResources().getColor(
						R.color.line_select));
			} else {
				layout.setBackgroundColor(main.getResources().getColor(
						R.color.white));
			}
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);

			icon.setVisibility(View.INVISIBLE);
			sanjiao.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * For example, `setIndexSelect(3)` highlights the fourth row if it is an entry. A heading at
	 * that position shows no highlight.
	 */
	public void setIndexSelect(int select) {
		this.index = select;
		notifyDataSetChanged();
	}

	/**
	 * Stored without a null check, so a null list would make `getCount` throw.
	 */
	public void changeList(List<Map<String, String>> list) {
		this.menuList = list;
		notifyDataSetChanged();
	}
}
