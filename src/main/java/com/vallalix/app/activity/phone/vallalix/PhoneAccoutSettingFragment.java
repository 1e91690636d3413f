/*
 * Shows the account management screen inside PhoneMainActivity and routes taps on its rows.
 * onCreateView inflates the layout, caches the host activity, looks up and wires the views, then
 * sets the title. The shared click listener compares the tapped view with the cached row fields.
 * Back swaps the main area to PhoneMineFragment at index 4, and the address row starts
 * PhoneAddressListActivity with a slide animation.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.fragment.PhoneMineFragment;
import com.vallalix.app.activity.phone.order.PhoneAddressListActivity;

/**
 * 账号管理页面
 * 
 */
@SuppressLint("InflateParams")
public class PhoneAccoutSettingFragment extends Fragment {
	private View mView;
	private PhoneMainActivity main;

	private LinearLayout topReturn;
	private TextView titleText;

	private RelativeLayout addrLayout,loginPwdLayout,payPwdLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view gets no layout parameters from container;
		// the framework attaches the returned view itself.
		mView = inflater.inflate(R.layout.phone_shan_accout, null);
		// The cast throws ClassCastException unless the host is a PhoneMainActivity; every
		// navigation below goes through this reference.
		main = (PhoneMainActivity) this.getActivity();
		// initComponse must run first because initValues writes to titleText, which is only looked
		// up there.
		initComponse();
		initValues();
		return mView;
	}

	@SuppressLint("NewApi")
	private void initComponse() {
		topReturn = (LinearLayout) mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView) mView.findViewById(R.id.common_title);
		
		addrLayout = (RelativeLayout)mView.findViewById(R.id.shan_setting_address);
		loginPwdLayout = (RelativeLayout)mView.findViewById(R.id.shan_setting_login_pwd);
		payPwdLayout = (RelativeLayout)mView.findViewById(R.id.shan_setting_pay_pwd);

		addrLayout.setOnClickListener(click);
		loginPwdLayout.setOnClickListener(click);
		payPwdLayout.setOnClickListener(click);
		

	}

	private void initValues() {
		titleText.setText("账号管理");
	}

	/** 事件监听代码区 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Identity comparison with the cached views picks the action; a view matching no
			// branch does nothing.
			if (v == topReturn) {
				main.phoneMainFragment.changeMainFragment(new PhoneMineFragment(), 4);
			} else if (v == addrLayout) {
				Intent intent = new Intent();
				intent.setClass(main, PhoneAddressListActivity.class);
				startActivity(intent);
				// Called right after startActivity so the slide animation applies to the
				// transition just started.
				main.overridePendingTransition(R.anim.anim_from_right,
						R.anim.anim_to_left);
			} else if (v == loginPwdLayout) {
				// Both password screens open through showVallaLixFragment and return via
				// hideVallaLixFragment.
				main.phoneMainFragment.showVallaLixFragment(new PhoneAccoutUserPwdFragment());
			} else if (v == payPwdLayout) {
				main.phoneMainFragment.showVallaLixFragment(new PhoneAccoutPayPwdFragment());
			}
		}
	};

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			System.out.println("arg2:" + arg2);
		}

	};
}
