/*
 * Shows the account-management screen: a title and three rows that open the address list, the
 * login-password screen and the pay-password screen. onCreate registers the screen with
 * ActivityManagerTool, inflates the layout, then wires views before setting the title, because
 * initValues writes to titleText, which initComponse looks up. One shared click listener tells the
 * rows apart by comparing the clicked view with the stored fields.
 */
package com.vallalix.app.activity.phone.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.order.PhoneAddressListActivity;
import com.vallalix.app.tools.ActivityManagerTool;

/**
 * 账号管理
 */
public class PhoneUserSettingActivity extends BaseActivity {
	
	private LinearLayout topReturn;
	private TextView titleText;
	
	private RelativeLayout addrLayout;
	private RelativeLayout loginPwdLayout;
	private RelativeLayout payPwdLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_accout);
		
		initComponse();
		initValues();
	}
	
	private void initComponse(){
		topReturn = (LinearLayout)findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView)findViewById(R.id.common_title);
		
		addrLayout = (RelativeLayout)findViewById(R.id.shan_setting_address);
		loginPwdLayout = (RelativeLayout)findViewById(R.id.shan_setting_login_pwd);
		payPwdLayout = (RelativeLayout)findViewById(R.id.shan_setting_pay_pwd);
		addrLayout.setOnClickListener(click);
		loginPwdLayout.setOnClickListener(click);
		payPwdLayout.setOnClickListener(click);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the front, including after a screen started from the click
		// listener below finishes, so the loading state is cleared each time.
		stopLoading();
	}
	
	private void initValues(){
		titleText.setText("账号管理");
	}
	
	/**
	 * Views are matched by identity against the fields; a view not listed here gets no action.
	 * Back uses the from-left/to-right pair and forward moves use the from-right/to-left pair, so
	 * the two directions animate opposite ways.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == topReturn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}else if(v==addrLayout){
				Intent intent =new Intent();
				intent.setClass(PhoneUserSettingActivity.this,PhoneAddressListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}else if(v==loginPwdLayout){
				Intent intent =new Intent();
				intent.setClass(PhoneUserSettingActivity.this,PhoneUserPwdActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}else if(v==payPwdLayout){
				Intent intent =new Intent();
				intent.setClass(PhoneUserSettingActivity.this,PhoneUserPayPwdActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		}
	};
	
	@Override
	protected void locationSuccessful() {
		
	}
	
	/**
	 * Only prints the clicked position (arg2) to standard output; no other state changes.
	 */
	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			System.out.println("arg2:" + arg2);
		}
	};
	
	/**
	 * Closes this screen with the same left-to-right transition as the top back button.
	 */
	View.OnClickListener gotoHome = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
		}
	};
}
