package com.lorrolor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorrolor.R;

/**
 * 带一个下拉头 (layout head) 的 ListView; 头部收起在列表顶部之上, 所以第一行数据的 position 为 1。
 */
public class MyListView extends ListView {

	private LinearLayout headView;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		headView.measure(0, 0);
		int headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		addHeaderView(headView, null, false);
	}
}
