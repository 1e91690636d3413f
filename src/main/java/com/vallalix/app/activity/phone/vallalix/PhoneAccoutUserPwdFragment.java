/*
 * Lets the signed-in user change the login password, with two text fields, per-field show/hide
 * toggles, a submit button and a link to PhoneFindPwdActivity. Submit checks that both fields are
 * filled, hides the keyboard and calls requestServer. requestServer shows the loading indicator
 * and sends the stored userId with both passwords on a background thread. The worker packs the
 * outcome into a Bundle with a flag and a message and sends it to showMsgHeader, a Handler created
 * with the fragment, which shows an alert and stops loading.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneFindPwdActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.TreeMap;

/**
 * 登陆密码页面
 * 
 */
@SuppressLint("InflateParams")
public class PhoneAccoutUserPwdFragment extends Fragment {
	private View mView;
	private PhoneMainActivity main;
	private RelativeLayout rootLayout;
	private LinearLayout topReturn;
	private TextView titleText;
	private Button submitBtn;
	private EditText oldText, newText;
	private RelativeLayout oldRead, newRead;
	/**
	 * false, the default, means the field is masked; each toggle tap flips its flag together with
	 * the field's input type.
	 */
	private boolean oldStatus, newStatus;
	private TextView findpwdText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_shan_accout_userpwd, null);
		main = (PhoneMainActivity) this.getActivity();
		initComponse();
		initValues();
		return mView;
	}

	@SuppressLint("NewApi")
	private void initComponse() {
		rootLayout = (RelativeLayout) mView.findViewById(R.id.layout_root);
		// Touching the root layout hides the soft keyboard; returning false leaves the touch
		// unconsumed so other handlers still get it.
		rootLayout.setOnTouchListener(funTouch);
		topReturn = (LinearLayout) mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView) mView.findViewById(R.id.common_title);

		submitBtn = (Button) mView.findViewById(R.id.addr_edit_sumbit_btn);
		submitBtn.setOnClickListener(click);

		oldText = (EditText) mView.findViewById(R.id.shan_user_old_password);
		newText = (EditText) mView.findViewById(R.id.shan_user_new_password);

		oldRead = (RelativeLayout) mView.findViewById(R.id.shan_user_old_btn);
		newRead = (RelativeLayout) mView.findViewById(R.id.shan_user_new_btn);

		findpwdText = (TextView) mView.findViewById(R.id.login_findpassword_text);
		findpwdText.setOnClickListener(click);
		oldRead.setOnClickListener(click);
		newRead.setOnClickListener(click);
	}

	private void initValues() {
		titleText.setText("修改登陆密码");
	}

	/** 事件监听代码区 */
	View.OnTouchListener funTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if ((v != oldText || v != newText)) {
				InputMethodManager inputManager = (InputMethodManager) main
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Acting only on ACTION_DOWN hides the keyboard once per gesture instead of on
				// every move event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Both fields are cleared because either one may hold focus when the root is
					// touched.
					inputManager.hideSoftInputFromWindow(oldText.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(newText.getWindowToken(), 0);

				}
			}
			return false;
		}
	};

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == topReturn) {
				// A fresh settings fragment is built and passed on each back tap.
				main.phoneMainFragment.hideVallaLixFragment(new PhoneAccoutSettingFragment());

			} else if (v == submitBtn) {

				String oldpwd = oldText.getText().toString(), newpwd = newText
						.getText().toString();

				// The old password is checked first, so with both fields failing Tools.isNull only
				// the old-password alert appears; the request is sent only when both pass.
				if (Tools.isNull(oldpwd)) {
					main.sendAlertMessage("请输入旧密码！");
				} else if (Tools.isNull(newpwd)) {
					main.sendAlertMessage("请输入新密码！");
				} else {
					// The keyboard is dismissed before requestServer shows the loading indicator.
					InputMethodManager inputManager = (InputMethodManager) main
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(oldText.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(newText.getWindowToken(), 0);

					requestServer(oldpwd, newpwd);
				}

			} else if (v == oldRead) {
				if (oldStatus) {
					oldStatus = false;
					// Masks the field again by combining the text class with the password
					// variation.
					oldText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					// without a text class the content is shown in plain text
					oldText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					oldStatus = true;
				}

			} else if (v == newRead) {
				if (newStatus) {
					newStatus = false;
					newText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					// without a text class the content is shown in plain text
					newText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newStatus = true;
				}
			} else if (v==findpwdText){
				Intent intent = new Intent();
				intent.setClass(main, PhoneFindPwdActivity.class);
				main.startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,
						R.anim.anim_to_left);
			}
		}
	};

	/** 提交修改密码请求 */
	private void requestServer(final String oldPwd, final String newPwd) {
		// Loading starts on the UI thread before the worker runs; each of the three result
		// branches sends a message to showMsgHeader, which stops it.
		main.startLoading();
		// The network call runs off the UI thread and touches no views; results return only
		// through the Handler.
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = new Message();
				Bundle bundle = new Bundle();
				// A TreeMap keeps the parameters ordered by key, here newPassowrd, oldPassowrd,
				// userId.
				TreeMap<String, String> map = new TreeMap<String, String>();
				// The cast throws ClassCastException if getUserInfo holds userId as anything other
				// than a String.
				map.put("userId", (String) VerbierData.getUserInfo(main).get("userId"));
				map.put("oldPassowrd", oldPwd);
				map.put("newPassowrd", newPwd);
				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(main,
						"edit_passowrd", "Member", map, baseData);

				// Three outcomes: HTTP_STATUS equal to 2, a successful response, or a decision
				// based on the return code.
				if (baseData.HTTP_STATUS == 2) {
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				} else if (baseData.isSuccess()) {
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				} else {
					// For example, a return code of "0000" sets flag true and the handler shows
					// the fixed success alert; any other code sets flag false and the server's
					// return message is shown.
					if (!baseData.getReturnCode().equals("0000")) {
						bundle.putBoolean("flag", false);
					} else {
						bundle.putBoolean("flag", true);
					}
					bundle.putString("message", baseData.getReturnMessage());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
			}
		});
		downLoadData.start();
	}

	/*** 处理修改密码结果 */
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// flag picks the alert: true shows the fixed success text and ignores message, false
			// shows the message carried in the Bundle.
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			if (flag) {
				main.sendAlertMessage("密码修改成功！");
			} else {
				main.sendAlertMessage(message);
			}
			// Runs after either alert, ending the loading started in requestServer.
			main.stopLoading();
		}
	};
}
