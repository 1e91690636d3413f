/*
 * Lets the user create or change a payment password. initValues checks the stored "payPassword".
 * When it is empty, the screen enters create mode (isNew): the old-password row is hidden and the
 * confirm row is used. Otherwise the confirm row is hidden and the old password is required.
 * Submit validates the fields for the current mode, hides the keyboard and calls requestServer.
 * That method sends "edit_pay_passowrd" on a worker thread and posts the result to showMsgHeader,
 * which on success saves Tools.md5 of the new password into the user info.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.TreeMap;

public class PhoneAccoutPayPwdFragment extends Fragment {
	
	private View mView;
	private PhoneMainActivity main;
	private RelativeLayout rootLayout;
	private LinearLayout topReturn;
	private TextView titleText;
	private Button submitBtn;
	
	private EditText oldText;
	private EditText newText;
	private EditText confirmText;
	private RelativeLayout oldRead;
	private RelativeLayout newRead;
	private RelativeLayout oldLayout;
	private RelativeLayout confirmLayout;
	private View oldLineView;
	private View confirmLineView;
	/**
	 * Toggle states for the old and new field buttons. Both start false, so the first tap takes
	 * the else branch.
	 */
	private boolean oldStatus;
	private boolean newStatus;
	
	/**
	 * True only when no payPassword is stored. It decides which fields submit checks and what is
	 * sent as the old password.
	 */
	private boolean isNew;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_shan_accout_paypwd, null);
		main = (PhoneMainActivity)getActivity();
		initComponse();
		initValues();
		return mView;
	}
	
	@SuppressLint("NewApi")
	private void initComponse () {
		rootLayout = (RelativeLayout)mView.findViewById(R.id.layout_root);
		oldLayout = (RelativeLayout)mView.findViewById(R.id.shan_user_old_layout);
		confirmLayout = (RelativeLayout)mView.findViewById(R.id.shan_user_confirm_layout);
		rootLayout.setOnTouchListener(funTouch);
		topReturn = (LinearLayout)mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView)mView.findViewById(R.id.common_title);
		submitBtn = (Button)mView.findViewById(R.id.addr_edit_sumbit_btn);
		submitBtn.setOnClickListener(click);
		oldText = (EditText)mView.findViewById(R.id.shan_user_old_password);
		newText = (EditText)mView.findViewById(R.id.shan_user_new_password);
		confirmText = (EditText)mView.findViewById(R.id.shan_user_confirm_password);
		oldRead = (RelativeLayout)mView.findViewById(R.id.shan_user_old_btn);
		newRead = (RelativeLayout)mView.findViewById(R.id.shan_user_new_btn);
		oldLineView = (View)mView.findViewById(R.id.shan_user_old_line);
		confirmLineView = (View)mView.findViewById(R.id.shan_user_confirm_line);
		oldRead.setOnClickListener(click);
		newRead.setOnClickListener(click);
	}
	
	private void initValues () {
		titleText.setText("新建/修改支付密码");
		String paypassword = (String)VerbierData.getUserInfo(main).get("payPassword");
		if (Tools.isNull(paypassword)) {
			oldLayout.setVisibility(View.GONE);
			oldLineView.setVisibility(View.GONE);
			titleText.setText("新建支付密码");
			newText.setHint("英文、数字组成的6到16位");
			isNew = true;
		} else {
			titleText.setText("修改支付密码");
			confirmLayout.setVisibility(View.GONE);
			confirmLineView.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Touching the root layout hides the keyboard for all three fields on ACTION_DOWN. Returning
	 * false leaves the event unconsumed, so other handling still gets it.
	 */
	View.OnTouchListener funTouch = new View.OnTouchListener () {
		@Override
		public boolean onTouch (View v, MotionEvent event) {
			// This condition is true for any v, since no view equals all three fields at once, so
			// only the action check filters.
			if (v!=oldText || v!=newText || v!=confirmText) {
				InputMethodManager inputManager = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE); 
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					inputManager.hideSoftInputFromWindow(oldText.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(newText.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(confirmText.getWindowToken(), 0);
				}
			}
			return false;
		}
	};
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			if (v == topReturn) {
				main.phoneMainFragment.hideVallaLixFragment(new PhoneAccoutSettingFragment());
			} else if (v == submitBtn) {
				String oldpwd = oldText.getText().toString();
				String newpwd = newText.getText().toString();
				String conpwd = confirmText.getText().toString();
				// Checks run in order and stop at the first failure. In change mode an empty old
				// field fails first, and the confirm field is never checked. In create mode the
				// old field is skipped, and the confirm field must be non-empty and equal to the
				// new one, so "abc123" against "abc124" shows the mismatch alert.
				if (Tools.isNull(oldpwd) && !isNew) {
					main.sendAlertMessage("请输入原始支付密码！");
				} else if (Tools.isNull(newpwd)) {
					main.sendAlertMessage("请输入新支付密码！");
				} else if (Tools.isNull(conpwd) && isNew) {
					main.sendAlertMessage("请输入确认支付密码！");
				} else if (!newpwd.equals(conpwd) && isNew) {
					main.sendAlertMessage("两次支付密码不一至！");
				} else {
					InputMethodManager inputManager = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(oldText.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(newText.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(confirmText.getWindowToken(), 0);
					requestServer(oldpwd, newpwd);
				}
			} else if (v == oldRead) {
				// Each tap flips the flag and switches the field between
				// TYPE_TEXT_VARIATION_PASSWORD alone and TYPE_CLASS_TEXT combined with it.
				if (oldStatus) {
					oldStatus = false;
					oldText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					oldText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					oldStatus = true;
				}
			} else if (v == newRead) {
				if (newStatus) {
					newStatus = false;
					newText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					newText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newStatus = true;
				}
			} 
		}
	};
	
	/**
	 * On success it hashes newText as it reads when the reply arrives, not the value sent.
	 * stopLoading runs after the alert in both branches.
	 */
	Handler showMsgHeader = new Handler() {
		@Override
		public void handleMessage (Message msg) {
		    super.handleMessage(msg);
		    Bundle data = msg.getData();
		    boolean flag = data.getBoolean("flag");
		    String message = data.getString("message");
		    if (flag) {
		    	main.sendAlertMessage("密码修改成功！");
		    	VerbierData.setUserInfo(main, "payPassword", Tools.md5(newText.getText().toString()));
		    } else {
		    	main.sendAlertMessage(message);
		    }
		    main.stopLoading();
		}
	};
	
	private void requestServer (final String oldPwd, final String newPwd) {
		main.startLoading();
		Thread downLoadData = new Thread(new Runnable() {
		 @Override
		 public void run() {
		  Message msg = new Message();
		  Bundle bundle = new Bundle();
		  TreeMap<String, String> map = new TreeMap<String, String>();
		  map.put("userId", (String)VerbierData.getUserInfo(main).get("userId"));
		  // In create mode there is no old password, so the new one is sent under both keys. The
		  // key spellings are what the request uses.
		  map.put("oldPassowrd", isNew ? newPwd : oldPwd);
		  map.put("newPassowrd", newPwd);
		  BaseData baseData = new BaseData();
		  baseData =  HttpHelper.requestServerToParse(main, "edit_pay_passowrd", "Member", map, baseData); 
		  // Maps the response to the same three outcomes as the address screen: HTTP_STATUS 2 is a
		  // failure, isSuccess is success, and otherwise success requires return code "0000".
		  if (baseData.HTTP_STATUS == 2) {
		   bundle.putBoolean("flag", false);
		   bundle.putString("message", "服务器错误");
		   msg.setData(bundle);
		   showMsgHeader.sendMessage(msg);
		  } else if (baseData.isSuccess()){
		   bundle.putBoolean("flag", true);
		   bundle.putString("message", "服务器错误");
		   bundle.putString("json", baseData.json.toString());
		   msg.setData(bundle);
		   showMsgHeader.sendMessage(msg);
		  } else {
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
}
