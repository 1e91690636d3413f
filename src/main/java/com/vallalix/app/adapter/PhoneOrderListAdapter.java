/*
 * Builds one row per order in an order list, showing store, order number, amount, time and a
 * status label. Up to two action buttons are chosen by the status, and a nested grid of the
 * order's goods is fed by PhoneOrderListProductAdapter. Rows are built once per position and kept
 * in a cache list instead of reusing recycled views. Every button and each row's back area share
 * one listener, which posts the clicked view's tag to the handler given at construction.
 */
package com.vallalix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.order.PhoneOrderListActivity;
import com.vallalix.app.componse.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewHolder")
public class PhoneOrderListAdapter<T> extends BaseAdapter {

	Activity context;
	private LayoutInflater inflater;
	/**
	 * Cache of built rows indexed by position; getView returns a cached row instead of rebuilding
	 * it, so a row keeps the data it had when first built until ChangeListData replaces the cache.
	 */
	private List<View> listView = new ArrayList<View>();
	private List<T> menuList;
	private PhoneOrderListActivity main;

	private Handler doHandle;

	/**
	 * Tags have the form action_position, e.g. "2_4" for the logistics button on row 4 and "100_4"
	 * for that row's back area; the tag goes into a new Message as the orderType string and is
	 * sent to doHandle.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String orderType = (String) v.getTag();
			Bundle bd = new Bundle();
			bd.putString("orderType", orderType);
			Message msg = new Message();
			msg.setData(bd);
			doHandle.sendMessage(msg);
		}
	};

	@SuppressWarnings("unchecked")
	public PhoneOrderListAdapter(Context context, List<T> menuList, Handler doHand) {
		if (menuList == null) {
			this.menuList = new ArrayList<T>();
		} else {
			this.menuList = menuList;
		}
		this.context = (Activity) context;
		// The context must be a PhoneOrderListActivity or this cast throws ClassCastException; the
		// same object is handed to each nested goods adapter.
		this.main = (PhoneOrderListActivity) context;
		inflater = this.context.getLayoutInflater();
		doHandle = doHand;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// convertView is ignored; a cached row is returned as it is.
		if (position < listView.size()) {
			view = listView.get(position);
		} else {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) menuList.get(position);
			view = inflater.inflate(R.layout.phone_shan_order_listview, parent,false);

			TextView dianTitle = (TextView) view.findViewById(R.id.shan_order_dian_title);
			TextView orderSn = (TextView) view.findViewById(R.id.shan_order_id_number);
			TextView orderStatus = (TextView) view.findViewById(R.id.shan_order_status);
			TextView orderPrice = (TextView) view.findViewById(R.id.shan_order_total_fee);
			TextView orderPayTime = (TextView) view.findViewById(R.id.shan_order_pay_time);
			Button btn1 = (Button) view.findViewById(R.id.order_btn1);
			Button btn2 = (Button) view.findViewById(R.id.order_btn2);
			btn1.setOnClickListener(click);
			btn2.setOnClickListener(click);
			dianTitle.setText(data.get("storeName").toString());
			orderSn.setText(data.get("orderSn").toString());
			orderPrice.setText(data.get("orderAmount").toString() + "元");
			orderPayTime.setText(data.get("addTime").toString());

			String status = data.get("status").toString();
			// status and evaluationStatus must be integer strings or parseInt throws
			// NumberFormatException; evaluationStatus is parsed for every row, though only the
			// default case reads it.
			int sts = Integer.parseInt(status);
			String evalStatu = data.get("evaluationStatus").toString();
			int evaStatus = Integer.parseInt(evalStatu);
			// Each status sets the label and the button tags; 0, like 6, is a cancelled order. Any
			// status above 6 falls to the default case and shows as a completed trade.
			switch (sts) {
			case 1:// 待付款
				orderStatus.setText("待付款");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("付款");
				btn2.setTag("1_" + position);
				break;
			case 2:// 待发货
				orderStatus.setText("待发货");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("提醒发货");
				btn2.setTag("5_" + position);
				break;
			// Example: status 3 on row 2 tags btn2 "2_2" for logistics and btn1 "6_2" for
			// confirming receipt.
			case 3:// 待收货
				orderStatus.setText("待收货");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("查看物流");
				btn2.setTag("2_" + position);

				btn1.setVisibility(View.VISIBLE);
				btn1.setText("确认收货");
				btn1.setTag("6_" + position);
				break;
			case 4:// 待评价
				orderStatus.setText("待评价");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("评价");
				btn2.setTag("3_" + position);

				btn1.setVisibility(View.VISIBLE);
				btn1.setText("查看物流");
				btn1.setTag("2_" + position);
				break;
			case 5:// 退款中
				orderStatus.setText("退款中");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("查看物流");
				btn2.setTag("2_" + position);
				break;
			case 0:
			case 6:// 已取消
				orderStatus.setText("已取消");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("重新购买");
				btn2.setTag("4_" + position);
				break;
			default:
				orderStatus.setText("交易成功");
				// evaluationStatus 1 leaves only the logistics button on btn2; any other value
				// shows logistics on btn1 and evaluate on btn2.
				if (evaStatus == 1) {
					btn2.setVisibility(View.VISIBLE);
					btn2.setText("查看物流");
					btn2.setTag("2_" + position);
				} else {
					btn1.setVisibility(View.VISIBLE);
					btn1.setText("查看物流");
					btn1.setTag("2_" + position);

					btn2.setVisibility(View.VISIBLE);
					btn2.setText("评价");
					btn2.setTag("3_" + position);
				}
				break;
			}

			MyGridView   gridView = (MyGridView)view.findViewById(R.id.shan_order_gridview);
			@SuppressWarnings("unchecked")
			List<Map<String, String>> goodsList = (List<Map<String, String>>) data.get("orderGoods");
			PhoneOrderListProductAdapter pAdapter = new PhoneOrderListProductAdapter(main,goodsList);
			gridView.setAdapter(pAdapter);
			
			View back = view.findViewById(R.id.shan_order_back);
			back.setTag("100_" + position);
			back.setOnClickListener(click);
			// A row is cached only when it is the next position in order; a row built past the end
			// of the cache is not stored and is rebuilt on every call.
			if (position == listView.size()) {
				listView.add(view);
			}
		}
		return view;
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
	public int getCount() {
		return menuList.size();
	}

	public List<View> getListView() {
		return listView;
	}

	/**
	 * Swaps in the new list and drops every cached row; it does not call notifyDataSetChanged
	 * itself, so the list redraws only when the caller notifies it.
	 */
	public void ChangeListData(List<T> list) {
		listView = new ArrayList<View>();
		this.menuList = list;
	}
}
