/*
 * Inflates the same phone_shan_order_list layout the order list activity uses, with no adapter or
 * listeners attached, so the list and title stay empty.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.app.R;

/**
 * 我的订单（订单详情页返回时显示的占位页；订单列表由 PhoneOrderListActivity 显示）
 */
public class PhoneOrderListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phone_shan_order_list, container, false);
	}
}
