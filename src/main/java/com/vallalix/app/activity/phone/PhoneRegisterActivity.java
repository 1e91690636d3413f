/*
 * Runs the phone-number registration screen, where the user enters a phone number, password and
 * SMS code. The code button and the register button both go through requestServer, which calls
 * HttpHelper on a background thread and posts a result Bundle to showMsgHeader on the main thread.
 * A successful code request starts a countdown in which hand and countdownRunnable pass control
 * back and forth once per second, sharing currentTime. A successful registration saves the user
 * data through VerbierData and opens PhoneMainActivity. The agreement text calls requestServerk,
 * whose reply goes to showMsgHeadekr, which finds an article id and opens PhoneHelpInfoActivity.
 */
package com.vallalix.app.activity.phone;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterActivity extends BaseActivity{

	private LinearLayout topReturn;
	private TextView titleText;
	private TextView xieyiText;

	private RelativeLayout codeBtn;
	private RelativeLayout pwdLookBtn;
	private RelativeLayout usernameBtn;
	private RelativeLayout registerBtn;
	private RelativeLayout loginRoot;

	private EditText userEdit;
	private EditText pwdEdit;
	private EditText codeEdit;
	private TextView sendCodeText;
	private ImageView codeImg;
	/**
	 * Never changed in this class.
	 */
	private boolean pwdLookStatus=false;
	/**
	 * Copied when a request starts; the background thread and showMsgHeader use that copy, so a
	 * second tap that changes it before the reply lands does not change how that reply is handled.
	 */
	private int type=1;//1表示注册，2表示获取验证码
	/**
	 * Not read or written in this class.
	 */
	private String sendMobile="";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_register_main);			
		initComponse();
		initValues(); 
	}

	private void initComponse() {
		topReturn=(LinearLayout)findViewById(R.id.top_common_return);
		titleText=(TextView)findViewById(R.id.common_title);
		xieyiText=(TextView)findViewById(R.id.read_xieyi_text);

		// The back area closes this screen rather than opening another one.
		topReturn.setOnClickListener(gotoHome);

		userEdit=(EditText)findViewById(R.id.login_username_value);
		pwdEdit=(EditText)findViewById(R.id.login_password_value);
		codeEdit=(EditText)findViewById(R.id.login_code_value);
		sendCodeText=(TextView)findViewById(R.id.login_code_text);


		pwdLookBtn=(RelativeLayout)findViewById(R.id.login_password_btn);
		usernameBtn=(RelativeLayout)findViewById(R.id.login_username_btn);
		codeBtn=(RelativeLayout)findViewById(R.id.login_code_btn);
		registerBtn=(RelativeLayout)findViewById(R.id.register_layout);
		loginRoot=(RelativeLayout)findViewById(R.id.login_root);

		codeImg=(ImageView)findViewById(R.id.login_code_img);

		pwdLookBtn.setOnClickListener(funClick);
		usernameBtn.setOnClickListener(funClick);
		codeBtn.setOnClickListener(funClick);
		registerBtn.setOnClickListener(funClick);
		loginRoot.setOnTouchListener(funTouch);
		xieyiText.setOnClickListener(funClick);

		userEdit.addTextChangedListener(mTextWatcher);
		pwdEdit.addTextChangedListener(mTextWatcher);
	}

	private void initValues() {
		titleText.setText("注册");
	}

	TextWatcher mTextWatcher=new TextWatcher() 
	{ 
		@Override 
		public void onTextChanged(CharSequence s, int start, int before, 
				int count) 
		{ 

		} 

		@Override 
		public void beforeTextChanged(CharSequence s, int start, int count, 
				int after) 
		{ 

		} 

		@Override 
		public void afterTextChanged(Editable s) 
		{ 
			// The same watcher serves both fields, so the changed Editable is matched against
			// userEdit's. Any other change is treated as the password field.
			if(s==userEdit.getEditableText())
			{
				// Each field's clear button shows only while its field has text. It hides again
				// when the field is emptied.
				if(userEdit.getText().toString()!=null&&!userEdit.getText().toString().equals("")){
					usernameBtn.setVisibility(View.VISIBLE);
				}else{
					usernameBtn.setVisibility(View.INVISIBLE);
				}
			}else{
				if(pwdEdit.getText().toString()!=null&&!pwdEdit.getText().toString().equals("")){
					pwdLookBtn.setVisibility(View.VISIBLE);
				}else{
					pwdLookBtn.setVisibility(View.INVISIBLE);
				}
			}
		} 
	};

	View.OnClickListener funClick=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v==pwdLookBtn)
			{
				// This button empties the password field; it does not toggle whether the password
				// is visible.
				pwdEdit.setText("");
			}
			else if(v==codeBtn)
			{
				// The code button stays disabled until showMsgHeader reports a failure or the
				// countdown ends.
				codeBtn.setClickable(false);
				type=2;
				requestServer();
			}
			else if(v==registerBtn)
			{
				type=1;
				requestServer();
			}
			else if(v==usernameBtn){
				userEdit.setText("");
			}else if(v==xieyiText)
			{
				requestServerk();
			}
			// After any handled click, both clear buttons are hidden, including right after a
			// field was emptied.
			usernameBtn.setVisibility(View.INVISIBLE);
			pwdLookBtn.setVisibility(View.INVISIBLE);
		}
	};

	private void requestServer() {
		final String name=userEdit.getText().toString();
		final String pwd=pwdEdit.getText().toString();
		final String sms=codeEdit.getText().toString();
		final int reqType=type;

		// Only registration checks that the fields are filled; a code request sends the phone
		// number even when it is empty.
		if(type==1&&(Tools.isNull(name)||Tools.isNull(pwd)||Tools.isNull(sms)))
		{
			sendAlertMessage("用户信息不能为空！");
			stopLoading();
			return ;
		}

		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run()
			{
				Message msg=new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("type", reqType);
				TreeMap<String, String> map=new TreeMap<String, String>();
				BaseData baseData=new BaseData();
				// The sorted map goes to HttpHelper. Registration sends the password twice, once
				// as the confirmation, while a code request sends the phone number under "mobile"
				// with a fixed type "1".
				if(reqType==1)
				{
					map.put("userName", name);
					map.put("moblieCode", sms);
					map.put("passWord", pwd);
					map.put("confirmPasswd", pwd);
					baseData=HttpHelper.requestServerToParse(getApplicationContext(), "register", "Member", map, baseData);
				}
				else{
					map.put("mobile", name);
					map.put("type", "1");
					baseData=HttpHelper.requestServerToParse(getApplicationContext(), "send_mobile_code", "Member", map, baseData);	
				}
				// HTTP_STATUS 2 is reported as a server error. isSuccess adds the reply JSON under
				// "json". Otherwise the flag is true only when the return code equals "0", and the
				// message comes from the server's reply.
				if(baseData.HTTP_STATUS==2)
				{
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
				else if(baseData.isSuccess())
				{
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}
				else
				{
					if(!baseData.getReturnCode().equals("0"))
					{
						bundle.putBoolean("flag", false);
					}
					else
					{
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

	Handler showMsgHeader = new Handler(){ 
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			// Closes any loading indicator on every reply, before the result is checked.
			stopLoading();

			Bundle data = msg.getData();
			boolean success=data.getBoolean("flag");
			String message=data.getString("message");
			if(success){
				String jsonStr=data.getString("json");
				try{
					JSONObject json=new JSONObject(jsonStr);
					// For a code request, the first hand message starts the countdown and the user
					// sees a toast; the reply JSON is parsed but not used.
					if(data.getInt("type")!=1){
						hand.sendMessage(new Message());
						Toast.makeText(PhoneRegisterActivity.this, "验证码发送成功，请注意查收！", 1).show();
						return;
					}
					// Stores the user record, then sets the database name from the reply's
					// userName; for example "u1" gives "Db_u1".
					VerbierData.setUserInfo(getApplicationContext(), json, null);
					String name=json.getString("userName");
					VerbierData.addVerbierSetting(getApplicationContext(), "currentDataBaseName", 
							"Db_"+name);

				}catch (JSONException e) {

					e.printStackTrace();
				}
				// A JSONException is only printed, so PhoneMainActivity still opens even when the
				// user data was not saved.
				Intent intent = new Intent();
				intent.setClass(PhoneRegisterActivity.this, PhoneMainActivity.class);
				startActivity(intent); 
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left); 
			}
			else
			{
				// Any failure, including a failed registration, stops a running countdown. It also
				// restores the code label and icon, resets currentTime to 180 and enables the code
				// button again.
				mHandle.removeCallbacks(countdownRunnable);
				sendCodeText.setText("获取短信验证码");
				codeImg.setVisibility(View.VISIBLE);
				sendCodeText.setTextColor(getResources().getColor(R.color.white));
				currentTime=180;
				codeBtn.setClickable(true);
				stopLoading();
				sendAlertMessage(message);
			}
		} 
	};

	View.OnTouchListener funTouch=new View.OnTouchListener(){

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			if(arg0==userEdit&&arg0==pwdEdit&&arg0==pwdLookBtn)
			{

			}
			else
			{
				InputMethodManager inputManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Only ACTION_DOWN acts. It hides the keyboard for both fields and hides both
				// clear buttons. Returning false lets the touch keep going to other handlers.
				if(arg1.getAction()==MotionEvent.ACTION_DOWN)
				{
					inputManager.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);//屏幕软键盘消失
					inputManager.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);//屏幕软键盘消失
					usernameBtn.setVisibility(View.INVISIBLE);
					pwdLookBtn.setVisibility(View.INVISIBLE);
				}
			}
			return false;
		}
	};
	private Handler mHandle=new Handler();
	/**
	 * Each run either asks hand for another tick or ends the countdown. Starting at 180, the label
	 * shows 180 down to 1; when currentTime reaches 0, this resets it to 180 and enables the
	 * button again.
	 */
	Runnable countdownRunnable=new Runnable() {

		@Override
		public void run() {
			if(currentTime>0)
			{
				hand.sendMessage(new Message());
			}
			else
			{
				sendCodeText.setText("获取短信验证码");
				codeImg.setVisibility(View.VISIBLE);
				sendCodeText.setTextColor(getResources().getColor(R.color.white));
				currentTime=180;
				codeBtn.setClickable(true);
			}
		}
	};
	/**
	 * Holds the seconds left. hand reads and decrements it on each tick, and both reset paths set
	 * it back to 180.
	 */
	private int currentTime=180;
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows the current value before decrementing it, then schedules the next check one
			// second later through mHandle.
			codeImg.setVisibility(View.INVISIBLE);
			sendCodeText.setTextColor(getResources().getColor(R.color.textGray));

			String showStr=currentTime+"秒后再获取";
			sendCodeText.setText(showStr);
			currentTime--;
			mHandle.postDelayed(countdownRunnable, 1000);
		}
	};
	private void requestServerk() {
		// Shows a loading indicator that showMsgHeadekr closes at its end, whether the request
		// succeeded or failed.
		startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() 
			{
				Message msg=new Message();
				Bundle bundle = new Bundle();
				BaseData baseData=new BaseData();
				TreeMap<String, String> map=new TreeMap<String, String>();

				// Asks for the article list with no parameters. Here a return code of "0000", not
				// "0", counts as a positive flag.
				baseData=HttpHelper.requestServerToParse(getApplicationContext(), "articleList", "App", map, baseData);
				if(baseData.HTTP_STATUS==2)
				{
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeadekr.sendMessage(msg);
				}
				else if(baseData.isSuccess())
				{
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					showMsgHeadekr.sendMessage(msg);
				}
				else
				{
					if(!baseData.getReturnCode().equals("0000"))
					{
						bundle.putBoolean("flag", false);
					}
					else
					{
						bundle.putBoolean("flag", true);
					}
					bundle.putString("message", baseData.getReturnMessage());
					msg.setData(bundle);
					showMsgHeadekr.sendMessage(msg);
				}
			}
		});
		downLoadData.start();
	}

	Handler showMsgHeadekr = new Handler(){ 
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean success=data.getBoolean("flag");
			String message=data.getString("message");
			if(success){
				String jsonStr=data.getString("json");

				try {
					// Falls back to article id "13" when no match is found. The scan looks at the
					// first category whose cate_id is 4 and, inside it, the first entry titled
					// "注册协议". The outer loop stops at that category even when no entry matches.
					String id="13";
					JSONObject resjson=new JSONObject(jsonStr);
					JSONArray addressArr=resjson.getJSONArray("list");
					for(int i=0;i<addressArr.length();i++){
						Map<String, String> cateMap=new HashMap<String, String>();
						JSONObject json=addressArr.getJSONObject(i);
						cateMap.put("cateId", json.getString("cate_id"));
						cateMap.put("cateName", json.getString("cate_name"));
						if(json.getInt("cate_id")==4){
							JSONArray list=json.getJSONArray("list");
							for(int j=0;j<list.length();j++){
								JSONObject child=list.getJSONObject(j);
								if(child.getString("title").equals("注册协议")){
									id=child.getString("aid");
									break;
								}
							}
							break;
						}
					}
					Intent intent = new Intent();
					Bundle bd=new Bundle();
					bd.putString("id", id);
					intent.putExtras(bd);
					intent.setClass(PhoneRegisterActivity.this, PhoneHelpInfoActivity.class);
					startActivity(intent); 
					overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top); 
				} catch (Exception  e) {

					e.printStackTrace();
				}


			}
			else
			{
				sendAlertMessage(message);
			}
			stopLoading();

		} 
	};

	View.OnClickListener gotoHome=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};

	@Override
	protected void onDestroy() {
		// Clears the pending countdown tick and any queued hand messages, so neither updates views
		// after this screen is gone.
		mHandle.removeCallbacks(countdownRunnable);
		hand.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void locationSuccessful() {

	}
}
