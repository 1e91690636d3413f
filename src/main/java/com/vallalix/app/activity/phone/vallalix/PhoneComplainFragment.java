/*
 * Shows the complaint form inside PhoneMainActivity, with a title, a back control, a submit button
 * and text fields for a user name and the complaint content. onCreateView inflates the layout,
 * caches the host activity, looks up the views and then sets the title, so titleText must be found
 * before initValues runs.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;

/**
 * 投诉页面
 * 
 */
@SuppressLint("InflateParams")
public class PhoneComplainFragment extends Fragment {
	private View mView;
	private PhoneMainActivity main;

	private LinearLayout topReturn;
	private TextView titleText;
	private Button submitBtn;
	private EditText usernameText, contentText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_shan_complain, null);
		// The cast requires a PhoneMainActivity host; the back handler reaches phoneMainFragment
		// through this reference.
		main = (PhoneMainActivity) this.getActivity();
		initComponse();
		initValues();
		return mView;
	}

	@SuppressLint("NewApi")
	private void initComponse() {
		topReturn = (LinearLayout) mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView) mView.findViewById(R.id.common_title);

		submitBtn = (Button) mView.findViewById(R.id.addr_edit_sumbit_btn);
		// Shares the listener with the back control, which dispatches by comparing the tapped view
		// with topReturn.
		submitBtn.setOnClickListener(click);

		usernameText = (EditText) mView.findViewById(R.id.shan_complain_username_value);
		contentText = (EditText) mView.findViewById(R.id.shan_complain_content);
	}

	private void initValues() {
		titleText.setText("投诉");
	}

	/** 事件监听代码区 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == topReturn) {
				// Back returns to a new account settings fragment through hideVallaLixFragment.
				main.phoneMainFragment.hideVallaLixFragment(new PhoneAccoutSettingFragment());

			}  
		}
	};
}
