/*
 * Lets a user set a new password after phone verification: the mobile number and verified code
 * arrive as intent extras, the user types the password twice, and submitting sends them on a
 * background thread to the server's find_passowrd action. The worker thread reports the outcome
 * through the showMsgHeader handler, which runs on the UI thread and either opens the phone login
 * screen or shows an alert. The clear buttons next to the two password fields appear only while
 * their field has text, and touching the root layout hides the keyboard and those buttons.
 */
package com.vallalix.app.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.TreeMap;

public class PhoneInitPwdActivity extends BaseActivity{
	private LinearLayout topReturn;
	private TextView titleText;
	
	private EditText userEdit,pwdEdit,repwdEdit;
	private RelativeLayout pwdBtn,conBtn,codeBtn,loginRoot,registerBtn;
	/**
	 * code is the verification code from the previous screen and is sent as moblieCode; mobile
	 * only prefills the username field.
	 */
	private String code,mobile; 
	/**
	 * With type 1, requestServer insists that the username and both password fields are filled;
	 * any other value skips that check.
	 */
	private int type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_initpwd_main);
		this.initComponse();
		// initValues must run after initComponse because it writes into titleText and userEdit,
		// which are only looked up there.
		this.initValues();
	}
	private void initComponse() {
		topReturn = (LinearLayout) this.findViewById(R.id.top_common_return);
		titleText = (TextView)this.findViewById(R.id.common_title);
		topReturn.setOnClickListener(gotoHome);
		userEdit = (EditText) this.findViewById(R.id.login_username_value);
		pwdEdit = (EditText) this.findViewById(R.id.login_pwd_value);
		repwdEdit = (EditText) this.findViewById(R.id.login_confirm_value);
		pwdBtn = (RelativeLayout) this.findViewById(R.id.login_clean_pwd_btn);
		conBtn = (RelativeLayout) this.findViewById(R.id.login_clean_con_btn);
		codeBtn = (RelativeLayout) this.findViewById(R.id.login_code_btn);
		registerBtn = (RelativeLayout) this.findViewById(R.id.register_layout);
		loginRoot = (RelativeLayout) this.findViewById(R.id.login_root);
		pwdBtn.setOnClickListener(funClick);
		conBtn.setOnClickListener(funClick);
		registerBtn.setOnClickListener(funClick);
		loginRoot.setOnTouchListener(funTouch);
		pwdEdit.addTextChangedListener(mTextWatcher);
		repwdEdit.addTextChangedListener(mTextWatcher);
	}
	
	private void initValues() {
		titleText.setText("重置密码");
		// The launching intent must carry extras holding code and mobile; both are read once here
		// and kept for the later request.
		Bundle bd = this.getIntent().getExtras();
		code =bd.getString("code");
		mobile = bd.getString("mobile");
		userEdit.setText(mobile);
	}
	
	@Override
	protected void locationSuccessful() {
		
	}
	//输入变化时显示或隐藏清除按钮
		TextWatcher mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// One watcher serves both password fields, so it tells them apart by comparing the
				// changed Editable with pwdEdit's own; any other Editable is treated as the
				// confirmation field.
				if(s==pwdEdit.getEditableText()){
					if(pwdEdit.getText().toString()!=null&&!pwdEdit.getText().toString().equals("")){
						pwdBtn.setVisibility(View.VISIBLE);
					}else{
						pwdBtn.setVisibility(View.INVISIBLE);
					}
				}else{
					if(repwdEdit.getText().toString()!=null&&!repwdEdit.getText().toString().equals("")){
						conBtn.setVisibility(View.VISIBLE);
					}else{
						conBtn.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		/**
		 * Created as a field while the activity is built on the UI thread, so results posted from
		 * the worker thread are handled there, where views can be changed and activities started.
		 */
		Handler showMsgHeader = new Handler() {
			public void handleMessage(Message msg) {
				// process incoming messages here
				super.handleMessage(msg);
				stopLoading();
				Bundle data = msg.getData();
				boolean flag = data.getBoolean("flag");
				String message = data.getString("message");
				// On success the login screen is opened on top of this one; this activity is not
				// finished here.
				if (flag) {
					Intent intent = new Intent();
					intent.setClass(PhoneInitPwdActivity.this, PhoneLoginActivity.class);
					startActivity(intent);
					PhoneInitPwdActivity.this.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
				} else {
					stopLoading();
					sendAlertMessage(message);
				}
			}
		};
		//编辑框监听事件
		View.OnTouchListener funTouch = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This listener is attached only to loginRoot; on a finger-down it hides the
				// keyboard and both clear buttons, and returning false leaves the touch unconsumed
				// for other handlers.
				if(v!=pwdEdit||v!=repwdEdit){
				    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    if(event.getAction()==MotionEvent.ACTION_DOWN){
				    	inputManager.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
				    	inputManager.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
				    	conBtn.setVisibility(View.INVISIBLE);
						pwdBtn.setVisibility(View.INVISIBLE);
				    }
				}
				return false;
			}
		};
		View.OnClickListener funClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v==codeBtn){
					type = 2;
					requestServer();
				}else if(v==registerBtn){
					type = 1;
					requestServer();
				}else if(v==pwdBtn){
					pwdEdit.setText("");
				}else if(v==conBtn){
					repwdEdit.setText("");
				}
				// Both clear buttons are hidden after every click; clearing a field also fires the
				// text watcher, which would hide that field's button anyway.
				conBtn.setVisibility(View.INVISIBLE);
				pwdBtn.setVisibility(View.INVISIBLE);
			}
		};
		/**
		 * 上传数据
		 */
		private void requestServer() {
			final String name = userEdit.getText().toString();
			final String pwd = pwdEdit.getText().toString();
			final String sms = repwdEdit.getText().toString();
			// Tools.isNull decides emptiness; when type is 1 and any field is empty, the user is
			// alerted and nothing is sent.
			if(type==1&&(Tools.isNull(name) || Tools.isNull(pwd) || Tools.isNull(sms))){
				sendAlertMessage("信息添写不全！");
				stopLoading();
			}else{
				Thread downLoadData = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						TreeMap<String, String> map = new TreeMap<String, String>();
						BaseData baseData = new BaseData();
						map.put("userName", name);
						// The verified SMS code from the find-password screen; the repeat-password
						// field's text is the confirmation password.
						map.put("moblieCode", code);
						map.put("passWord", pwd);
						map.put("confirmPasswd", sms);
						map.put("type\u00a0", "0");
						baseData = HttpHelper.requestServerToParse(getApplicationContext(),"find_passowrd", "Member", map, baseData);
						// Each branch sends exactly one message: status 2 is reported as a server
						// error, isSuccess gives flag true, and otherwise a return code of "0"
						// still counts as success, so a reply with code "0" but a failure flag
						// leads to the login screen.
						if (baseData.HTTP_STATUS == 2) {
							bundle.putBoolean("flag", false);
							bundle.putString("message", "服务器错误");
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
						} else {
							if (baseData.isSuccess()) {
								bundle.putBoolean("flag", true);
								bundle.putString("message", "服务器错误");
								bundle.putString("json", baseData.json.toString());
								msg.setData(bundle);
								showMsgHeader.sendMessage(msg);
							} else {
								if(!baseData.getReturnCode().equals("0")){
									bundle.putBoolean("flag", false);
								}else{
									bundle.putBoolean("flag", true);
								}
								bundle.putString("message", baseData.getReturnMessage());
								msg.setData(bundle);
								showMsgHeader.sendMessage(msg);
							}
						}
					}

				});
				downLoadData.start();
			}
		}
		
		/**
		 * 返回主页
		 */
		View.OnClickListener gotoHome = new View.OnClickListener() {
			public void onClick(View v) {
				// Closes this screen with the reverse slide, left in and right out, mirroring the
				// forward transition used when opening the login screen.
				finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}
		};
	}
