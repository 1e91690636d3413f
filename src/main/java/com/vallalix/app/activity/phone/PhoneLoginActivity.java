/*
 * Runs the phone-account login screen, which signs in either with username and password or through
 * WeChat, Sina Weibo or QQ authorization via ShareSDK. Both paths build a TreeMap of parameters on
 * a worker thread and call HttpHelper.requestServerToParse with module "Member". They then post a
 * Bundle holding flag, message and optional json to showMsgHeader, which runs on the main thread.
 * On success that handler saves the user info through VerbierData and closes the screen; on
 * failure it shows the message. ShareSDK callbacks go through handler with arg1 codes 1, 2 and 3
 * to handleMessage, which starts requestServer only on success.
 */
package com.vallalix.app.activity.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.vallalix.app.R;
import com.vallalix.app.activity.BasePayActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;
import com.vallalix.app.tools.Util;
import com.vallalix.app.tools.ukit.CameraUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机用户登录
 */
public class PhoneLoginActivity extends BasePayActivity implements Handler.Callback ,PlatformActionListener {
	/**
	 * Computed once when the class loads; used only by onActivityResult as the base of the
	 * "/tencent/" photo folder.
	 */
	private  final static String SDCARD_ROOT=Environment.getExternalStorageDirectory().getAbsolutePath(); 
	/** 微信朋友api */
	private IWXAPI api;
	/** 标题栏左边返回按钮 */
	private LinearLayout topReturn;
	/** 标题标题 */
	private TextView titleText ;
	/** 找回密码文了*/
	private TextView findpwdText ;
	/** 清空用户名按钮 */
	private RelativeLayout clearBtn;
	/** 密码查看按钮 */
	private RelativeLayout pwdLookBtn;
	/** 用户名输入框 */
	private EditText userEdit;
	/** 密码输入框 */
	private EditText pwdEdit;
	/** 微信登录按钮 */
	private ImageView weixinBtn;
	/** QQ登录按钮 */
	private ImageView qqBtn;
	/** 新浪登录按钮 */
	private ImageView weiboBtn;
	/** 注册按钮 */
	private RelativeLayout registerBtn;
	/** 登录按钮 */
	private RelativeLayout loginBtn;
	/** 界面跟对象 */
	private RelativeLayout loginRoot;
	/** 密码输入框查看状态初始 true:见文;false:暗文 */
	private boolean pwdLookStatus =false;
	
	/**
	 * Starts at 1 and is set to 2 by requestServer's worker thread once the third-party request
	 * returns.
	 */
	private int type = 1;
	/** 微信appid */
	private String weixinAppid = "YOUR_WECHAT_APP_ID";
	/** 显示提交信息 */
	Handler showMsgHeader = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the loading indicator before branching, so both outcomes clear it; the branches
			// call stopLoading again.
			stopLoading();
			Bundle bundle = msg.getData();
			// flag alone picks the outcome; message is only shown on the failure branch.
			boolean flag = bundle.getBoolean("flag");
			String message = bundle.getString("message"); 
			if(flag){
				String jsonStr = bundle.getString("json");
				try {
					JSONObject json = new JSONObject(jsonStr);
					// Stores the server json as the user info and records "Db_" plus userName as
					// currentDataBaseName, e.g. "alice" gives "Db_alice". A JSONException is
					// printed and the screen still closes.
					VerbierData.setUserInfo(getApplicationContext(),json,null);
					String name = json.getString("userName");
					VerbierData.addVerbierSetting(getApplicationContext(), "currentDataBaseName", "Db_"+name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stopLoading();
				// overridePendingTransition must follow finish so the top-to-bottom animation
				// applies to this close.
				finish();
				overridePendingTransition(R.anim.anim_from_top, R.anim.anim_to_bottom);
			}else{
				stopLoading();
				sendAlertMessage(message);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to ActivityManagerTool's shared activity list.
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_login_main);
		// ShareSDK must be initialized before funClick calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		// Bound to the main looper with this activity as Callback; it must exist before any
		// Platform callback, since onComplete, onError and onCancel post to it.
		handler = new Handler(this);
		initComponse();
		initValues();
		// The registered api is what onActivityResult later uses for sendReq.
		api = WXAPIFactory.createWXAPI(this, weixinAppid,false); // 应用号ID
		api.registerApp(weixinAppid);
	}
	/**
	 *初始化组件:  初始化组件引用,并赋予单行监听事件 
	 */
	private void initComponse(){
		topReturn = (LinearLayout)findViewById(R.id.top_common_return); //返回按钮
		titleText = (TextView)findViewById(R.id.common_title);
		topReturn.setOnClickListener(gotoHome);
		
		clearBtn = (RelativeLayout)findViewById(R.id.login_clean_btn);
		findpwdText = (TextView)findViewById(R.id.login_findpassword_text);
		userEdit = (EditText)findViewById(R.id.login_username_value);
		pwdEdit = (EditText)findViewById(R.id.login_password_value);
		pwdLookBtn =(RelativeLayout)findViewById(R.id.login_password_btn);
		weixinBtn = (ImageView)findViewById(R.id.login_btn_weixin);
		weiboBtn = (ImageView)findViewById(R.id.login_btn_weibo);
		qqBtn = (ImageView)findViewById(R.id.login_btn_qq);
		registerBtn = (RelativeLayout)findViewById(R.id.register_layout);
		loginBtn = (RelativeLayout)findViewById(R.id.login_layout);
		loginRoot = (RelativeLayout)findViewById(R.id.login_root);
		
		pwdLookBtn.setOnClickListener(funClick);
		loginBtn.setOnClickListener(funClick);
		loginRoot.setOnTouchListener(funTouch);
		registerBtn.setOnClickListener(funClick);
		weixinBtn.setOnClickListener(funClick);
		weiboBtn.setOnClickListener(funClick);
		qqBtn.setOnClickListener(funClick);
		findpwdText.setOnClickListener(funClick);
		clearBtn.setOnClickListener(funClick);
		// Both fields share one watcher, which tells them apart by comparing the Editable it
		// receives.
		userEdit.addTextChangedListener(mTextWatcher);
		pwdEdit.addTextChangedListener(mTextWatcher);
	}
	/**
	 * 初始化值
	 */
	private void initValues(){
		titleText.setText("登陆");
	}
	
	/**
	 * 将用户名和密码发送至服务地端
	 */
	private void loginServer(){
		final String name = userEdit.getText().toString();
		final String pwd = pwdEdit.getText().toString();
		// The empty check runs on the UI thread, so no thread starts and the alert shows at once.
		if(Tools.isNull(name)|| Tools.isNull(pwd)){
			sendAlertMessage("用户名或密码不能为空！");
			stopLoading();
		}else{
			// The blocking request runs off the UI thread; its result reaches the UI only as a
			// message to showMsgHeader.
			Thread downLoadData = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// TreeMap keeps the parameter keys in alphabetical order, so passWord comes
					// before userName.
					TreeMap<String, String> map = new TreeMap<String, String>();
					map.put("userName", name);
					map.put("passWord", pwd);
					BaseData baseData = new BaseData();
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), "login", "Member", map, baseData);
					// An HTTP_STATUS of 2 is checked before isSuccess and always reports "服务器错误"
					// with flag false.
					if(baseData.HTTP_STATUS == 2){
						bundle.putBoolean("flag", false);
						bundle.putString("message", "服务器错误");
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}else{
						if(baseData.isSuccess()){
							bundle.putBoolean("flag", true);
							bundle.putString("message", "服务器错误");
							bundle.putString("json", baseData.json.toString());
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
						}else{
							// When isSuccess is false, a return code of "0" with json still sets
							// flag true, so showMsgHeader takes its success branch; otherwise the
							// server's return message is shown.
							if(!baseData.getReturnCode().equals("0")){ //如果错误代码不是零
								bundle.putBoolean("flag", false);
							}else{
								bundle.putBoolean("flag", baseData.json != null);
								if(baseData.json != null) bundle.putString("json", baseData.json.toString());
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
	
	/** 用户名输入框监听 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@SuppressWarnings("static-access")
		@Override
		public void afterTextChanged(Editable s) {
			// The user field drives clearBtn and any other field drives pwdLookBtn; each button is
			// visible only while its field has text.
			if(s == userEdit.getEditableText()){
				if (userEdit.getText().toString()!=null&&!userEdit.getText().toString().equals("")){
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.INVISIBLE);
				}
			}else{
				if (pwdEdit.getText().toString()!=null&&!pwdEdit.getText().toString().equals("")){
					pwdLookBtn.setVisibility(View.VISIBLE);
				} else {
					pwdLookBtn.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	/** 界面跟触摸框及按钮监听 */
	View.OnTouchListener funTouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 
			if(v != userEdit || v != pwdEdit || v != pwdLookBtn){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        // Only ACTION_DOWN hides the keyboard for both fields and hides both helper
		        // buttons.
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {  
		        	imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
		        	imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
					clearBtn.setVisibility(View.INVISIBLE);
					pwdLookBtn.setVisibility(View.INVISIBLE);
		        }
			}
			// Returns false so the touch is not consumed and the root's other handling still runs.
			return false;
		}
		
	};
	/** 所有监听按钮 */
	View.OnClickListener  funClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// One listener serves every button and dispatches on the identity of the clicked view.
			if(findpwdText == v){
				Intent intent = new Intent();
				intent.setClass(PhoneLoginActivity.this , PhoneFindPwdActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}else if(v == pwdLookBtn){
				// This button empties the password field and hides itself.
				pwdEdit.setText("");
				pwdLookBtn.setVisibility(View.GONE);
			}else if(v == weixinBtn){								// 微信按钮
				Platform weixin = ShareSDK.getPlatform(Wechat.NAME);    //微信  
				weixin.SSOSetting(false);   
				// Authorization results come back to this activity's onComplete, onError or
				// onCancel.
				weixin.setPlatformActionListener(PhoneLoginActivity.this); // 设置授权事件回调
				weixin.authorize();  // 执行授权  
			}else if(v == weiboBtn){
				Platform plat = ShareSDK.getPlatform(PhoneLoginActivity.this, SinaWeibo.NAME);   
				plat.setPlatformActionListener(PhoneLoginActivity.this);
				// Asks the platform for the current user's info; its result also arrives through
				// onComplete, which leads to requestServer.
				plat.showUser(null);
			}else if(v == qqBtn){
				Platform plat = ShareSDK.getPlatform(PhoneLoginActivity.this, QQ.NAME);
				plat.setPlatformActionListener(PhoneLoginActivity.this);
				plat.showUser(null);
			}else if(v == registerBtn){
				Intent intent = new Intent();
				intent.setClass(PhoneLoginActivity.this , PhoneRegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}else if(v == loginBtn){
				loginServer();
			}else if(v == clearBtn){
				userEdit.setText("");
				clearBtn.setVisibility(View.GONE);
			}
			// Runs after every click, so both helper buttons end up INVISIBLE, even where a branch
			// set GONE.
			clearBtn.setVisibility(View.INVISIBLE);
			pwdLookBtn.setVisibility(View.INVISIBLE);
		}
	};
	
	/** 跳到主页 */
	View.OnClickListener gotoHome = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
			overridePendingTransition(R.anim.anim_from_top, R.anim.anim_to_bottom);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 257 is handled; every other result is passed to super and otherwise
		// ignored.
		switch(requestCode){
			case 257 :			/** 微信获取图片 */
				WXAppExtendObject appdata = new WXAppExtendObject();
				// Resolves the returned photo under SDCARD_ROOT plus "/tencent/", makes a 150 by
				// 150 thumbnail, and sends it as an app-extend message with scene 0.
				String path =  CameraUtil.getResultPhotoPath(this, data,SDCARD_ROOT+"/tencent/") ;
				appdata.filePath = path;
				appdata.extInfo = "this is ext info";
				System.out.println("path:"+path);
				WXMediaMessage msg = new WXMediaMessage();
				msg.setThumbImage(Util.extractThumbNail(path, 150, 150, true));
				msg.title = "this is title";
				msg.description = "this is description";
				msg.mediaObject = appdata;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction =  buildTransaction("appdata");
				req.message = msg;
				req.scene =  0;
				api.sendReq(req);
				break;
			
		 }
	}
	private String buildTransaction(final String type) {
		// Makes a transaction id unique per call by appending the current milliseconds, e.g.
		// "appdata" followed by the millisecond count; a null type gives the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears any loading indicator still showing when the screen comes back to the front.
		stopLoading();
	}

	/** 将三方信息提交至服服务器*/
	private void requestServer(final Platform plat){
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {
				// The token, user id and user name come from the platform's PlatformDb, and openid
				// comes from plat.getId().
				PlatformDb db = plat.getDb();//获取数据库 
				Message msg = new Message();
				Bundle bundle = new Bundle();
				TreeMap<String, String> map = new TreeMap<String, String>();
				// Maps the platform name to "qq", "sina" or "wx"; any other platform leaves
				// thirdName out of the request.
				if(plat.getName().equals(QQ.NAME)){
					map.put("thirdName", "qq");
				}else if(plat.getName().equals(SinaWeibo.NAME)){
					map.put("thirdName", "sina");
				}else if(plat.getName().equals(Wechat.NAME)){
					map.put("thirdName", "wx");
				}
				map.put("token", db.getToken());
				map.put("openid",String.valueOf(plat.getId()));
				map.put("userId", db.getUserId());
				map.put("userName", db.getUserName());
				BaseData baseData = new BaseData();
				 
				baseData = HttpHelper.requestServerToParse(getApplicationContext(), "thirdLogin", "Member", map, baseData);
				type = 2;
				// Maps the result to flag and message exactly as loginServer does, so both login
				// paths end in showMsgHeader.
				if(baseData.HTTP_STATUS == 2){
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}else{
					if(baseData.isSuccess()){
						bundle.putBoolean("flag", true);
						bundle.putString("message", "服务器错误");
						bundle.putString("json", baseData.json.toString());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}else{
						if(!baseData.getReturnCode().equals("0")){ //如果错误代码不是零
							bundle.putBoolean("flag", false);
						}else{
							bundle.putBoolean("flag", baseData.json != null);
							if(baseData.json != null) bundle.putString("json", baseData.json.toString());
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
	
	/*********************** 处理第三方的授权回调 *****************************/
	private Handler handler;   //  授权回调处理器
	
	@Override
	public boolean handleMessage(Message msg) {
		// arg1 is 1 for success, 2 for error and 3 for cancel, as set by the three callbacks
		// below, and msg.obj carries the Platform.
		Platform plat = (Platform) msg.obj;
		switch(msg.arg1) {
		case 1: {
			// 成功
			Toast.makeText(PhoneLoginActivity.this, plat.getName() + "授权成功", Toast.LENGTH_SHORT).show();
			// Only a successful authorization goes on to the server login; failure and cancel just
			// show a toast.
			requestServer(plat);
		}
		break;
		case 2: {
			// 失败
			Toast.makeText(PhoneLoginActivity.this, plat.getName() + "授权失败", Toast.LENGTH_SHORT).show();
		}
		break;
		case 3: {
			// 取消
			Toast.makeText(PhoneLoginActivity.this, plat.getName() + "授权取消", Toast.LENGTH_SHORT).show();
		}
		break;
		}
		// Returning false lets the Handler's own handleMessage also run after this callback.
		return false;
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// Each ShareSDK callback becomes a message to handler, so the toast and requestServer run
		// on the main looper.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// The error is printed before being forwarded, since the message passes on only the
		// platform.
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = plat;
		handler.sendMessage(msg);
	}
	/**
	 * Left empty; this screen takes no action when a location succeeds.
	 */
	@Override
	protected void locationSuccessful() {
		
	}
	
}
