/*
 * Lets a user recover a password by phone: the user enters a mobile number, asks the server to
 * text a code, then submits the number and code for checking. Button clicks set type and call
 * requestServer(), which runs the HTTP call on a background thread and posts the result to
 * showMsgHeader on the main thread. A sent code starts a countdown that passes back and forth
 * between hand and r4 through mHandle, keeping the code button disabled until currentTime runs
 * out. A verified code opens PhoneInitPwdActivity with the number and code, while the contact link
 * opens a chat screen instead.
 */
package com.vallalix.app.activity.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.lorrolor.cache.MyMethod;
import com.lorrolor.menu.Chat;
import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneFindPwdActivity extends BaseActivity {
	private LinearLayout topReturn;// 返回按扭
	private TextView titleText;// 标题
	private TextView sendCodeText;// 发送验证码
	private TextView connectText;// 联系我们
	private EditText userEdit;// 用户名
	private EditText codeEdit;// 验证码
	private RelativeLayout codeBtn;// 验证码按扭
	private RelativeLayout registerBtn;// 提交验证
	private RelativeLayout loginRoot;
	private RelativeLayout clearBtn;

	private ImageView codeImg;
	/**
	 * Picks the request that requestServer() sends; the reply carries the type it was sent
	 * with, so the shared response handler reads that one.
	 */
	private int type = 1;// 1提交验证，2发送验证码
	private Handler mHandle = new Handler();
	/**
	 * Seconds left before another code may be requested; it drops by one per countdown tick and is
	 * set back to 180 when the countdown ends.
	 */
	private int currentTime = 180;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_findpwd_main);
		// Views must be bound first, because initValues() writes to titleText and the listeners
		// attached here read the other fields.
		initComponse();
		initValues();
		initNtalke();
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button shows only while the username field holds text, so emptying it by
			// hand or with the clear button hides it again.
			if (userEdit.getText().toString() == null
					|| userEdit.getText().toString().equals("")) {
				clearBtn.setVisibility(View.INVISIBLE);
			} else {
				clearBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	View.OnClickListener funClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v == codeBtn) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						userEdit.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(
						codeEdit.getWindowToken(), 0);
				// The type is set before requestServer() so the request copies it; type 2 asks the
				// server to text a code and skips the empty-field check.
				type = 2;
				requestServer();
			} else if (v == registerBtn) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						userEdit.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(
						codeEdit.getWindowToken(), 0);
				// Type 1 submits the number and code for verification; requestServer() refuses it
				// when either field is empty.
				type = 1;
				requestServer();
			} else if (v == connectText) {
				// 打开在线客服
				Map<String, String> info = new HashMap<String, String>();// ntalk参数
				info.put("sellerid", "ss_1000");// ntalk参数
				info.put("lorrolorTeam",
						"ss_1000_ISME9754_GT2D_embed_ss_1000_9999_icon");// ntalk参数
				info.put("userId", "");
				info.put("userName", "[android]" + "客户端游客 ");
				openNatalkChat(info);
			} else if (v == clearBtn) {
				userEdit.setText("");
			}
			// Runs after every click, whichever view it came from, so the clear button also hides
			// after a send, submit or chat click.
			clearBtn.setVisibility(View.INVISIBLE);
		}
	};

	// 倒计时
	Runnable r4 = new Runnable() {
		@Override
		public void run() {
			// One countdown tick: while seconds remain, hand shows them and schedules this
			// runnable again; at zero the label, icon and colour are restored, the counter goes
			// back to 180 and the button is enabled. Starting at 180, the label reads 180 down to
			// 1 about one second apart, and then the reset happens.
			if (currentTime > 0) {
				Message m = new Message();
				hand.sendMessage(m);
			} else {
				sendCodeText.setText("获取短信验证码");
				codeImg.setVisibility(View.VISIBLE);
				sendCodeText.setTextColor(getResources().getColor(R.color.white));
				currentTime = 180;
				codeBtn.setClickable(true);
			}

		}
	};

	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			// Shows the count before decrementing it, then posts r4 one second later, which is
			// what keeps the loop going.
			String showStr = currentTime + "秒后再获取";
			sendCodeText.setText(showStr);
			currentTime--;
			mHandle.postDelayed(r4, 1000);
		}
	};

	public MyBroadcastReciver mb;

	private void initNtalke() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorrolor.broadcast");
		mb = new MyBroadcastReciver();
		// The receiver registered here is the one onDestroy() unregisters when mb is set.
		registerReceiver(mb, intentFilter);
		MyMethod.mRMsg(this, "");

	}

	/**
	 * Copies the chat parameters into the extras the Chat activity opens with: userName becomes
	 * username, lorrolorTeam becomes settingid, and userid is always sent empty.
	 */
	public void openNatalkChat(Map<String, String> argMap) {

		Intent it = new Intent(this, Chat.class);
		it.putExtra("username", argMap.get("userName"));
		it.putExtra("sellerid", argMap.get("sellerid"));
		it.putExtra("userid", "");
		it.putExtra("settingid", argMap.get("lorrolorTeam"));
		it.putExtra("group", "山山商城");
		it.putExtra("itemparam", "");
		it.putExtra("useridup", "0");
		startOutActivity(it);

	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lorrolor.broadcast")) {
				intent.getStringExtra("total");
			}
		}
	}

	private void initComponse() {
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		sendCodeText = (TextView) findViewById(R.id.login_code_text);

		connectText = (TextView) findViewById(R.id.login_contract_text);

		topReturn.setOnClickListener(gotoHome);

		userEdit = (EditText) findViewById(R.id.login_username_value);
		codeEdit = (EditText) findViewById(R.id.login_code_value);
		codeBtn = (RelativeLayout) findViewById(R.id.login_code_btn);
		registerBtn = (RelativeLayout) findViewById(R.id.register_layout);
		loginRoot = (RelativeLayout) findViewById(R.id.login_root);
		codeImg = (ImageView) findViewById(R.id.login_code_img);
		clearBtn = (RelativeLayout) findViewById(R.id.login_clean_btn);

		codeBtn.setOnClickListener(funClick);
		registerBtn.setOnClickListener(funClick);
		connectText.setOnClickListener(funClick);
		clearBtn.setOnClickListener(funClick);
		loginRoot.setOnTouchListener(funTouch);

		userEdit.addTextChangedListener(mTextWatcher);
	}

	// 点击空白地方隐藏软键盘
	View.OnTouchListener funTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == userEdit || v == codeEdit) {
			} else {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Only a press down hides the keyboard for both fields and hides the clear button;
				// returning false leaves the event unconsumed, so other touch handling still
				// happens.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					inputManager.hideSoftInputFromWindow(
							userEdit.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(
							codeEdit.getWindowToken(), 0);
					clearBtn.setVisibility(View.INVISIBLE);
				}
			}
			return false;
		}

	};

	private void initValues() {
		titleText.setText("找回密码");
	}

	@Override
	protected void locationSuccessful() {

	}

	/**
	 * Runs on the main thread with what requestServer() posted. The type stored in the bundle
	 * picks the branch, not the field, so a reply is handled as the request it answers even if the
	 * user tapped another button meanwhile.
	 */
	Handler showMsgHeader = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			stopLoading();
			Bundle data = msg.getData();
			int type = data.getInt("type");
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			if (flag) {
				String jsonStr = data.getString("json");
				try {
					JSONObject json = new JSONObject(jsonStr);
					// Verification passes only when the reply's isVerify equals 1; the typed
					// number and code are passed on to PhoneInitPwdActivity.
					if (type == 1) {
						if (json.getString("isVerify").equals("1")) {
							// 验证成功
							Intent intent = new Intent();
							Bundle bd = new Bundle();
							bd.putString("mobile", userEdit.getText()
									.toString());
							bd.putString("code", codeEdit.getText().toString());
							intent.putExtras(bd);
							intent.setClass(PhoneFindPwdActivity.this,
									PhoneInitPwdActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.anim_from_right,
									R.anim.anim_to_left);

						} else {
							Toast.makeText(PhoneFindPwdActivity.this, message,
									Toast.LENGTH_LONG).show();
						}
					} else {
						// A code was sent: the button is disabled and greyed out, and the first
						// countdown message is sent, which starts the hand and r4 loop.
						codeBtn.setClickable(false);
						codeImg.setVisibility(View.INVISIBLE);
						sendCodeText.setTextColor(getResources().getColor(
								R.color.textGray));
						Message m = new Message();
						hand.sendMessage(m);
						Toast.makeText(PhoneFindPwdActivity.this,
								json.getString("info"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					// A reply missing isVerify or info ends up here and is only logged; loading
					// was already stopped above.
					e.printStackTrace();
				}
			} else {
				stopLoading();
				sendAlertMessage(message);
			}
		};

	};

	private void requestServer() {
		// The fields and the type are copied on the calling thread, so the worker reads fixed
		// values even if the user edits or clicks again.
		final String name = userEdit.getText().toString();
		final String sms = codeEdit.getText().toString();
		final int reqType = type;
		if (type == 1 && (Tools.isNull(name) || Tools.isNull(sms))) {
			sendAlertMessage("信息添写不全！");
			stopLoading();
		} else {
			Thread downLoadData = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("type", reqType);
					TreeMap<String, String> map = new TreeMap<String, String>();
					BaseData baseData = new BaseData();
					if (reqType == 1) {
						map.put("mobile", name);
						map.put("moblieCode", sms);
						baseData = HttpHelper.requestServerToParse(
								getApplicationContext(),
								"find_passowrd_verify", "Member", map,
								baseData);
					} else {
						map.put("mobile", name);
						map.put("type", "2");
						baseData = HttpHelper.requestServerToParse(
								getApplicationContext(), "send_mobile_code",
								"Member", map, baseData);
					}
					// Three outcomes reach the handler. HTTP_STATUS 2 is a server failure with a
					// fixed message. isSuccess() carries the reply JSON. Otherwise, a return code
					// of 0 with a JSON body is still passed on as usable, and anything else fails
					// with the server's return message.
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
						if (!baseData.getReturnCode().equals("0") || baseData.json == null) {
							bundle.putBoolean("flag", false);
						} else {
							bundle.putBoolean("flag", true);
							bundle.putString("json", baseData.json.toString());
						}
						bundle.putString("message",
								baseData.getReturnMessage());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}
				}
			});
			downLoadData.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any loading indicator still showing when the screen comes back to the front.
		stopLoading();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown at both ends, removing pending r4 posts and queued hand messages, so
		// no tick touches views after the activity is gone; it then drops the receiver registered
		// in initNtalke().
		mHandle.removeCallbacks(r4);
		hand.removeCallbacksAndMessages(null);
		if (mb != null) {
			unregisterReceiver(mb);
		}
		super.onDestroy();
	}

	View.OnClickListener gotoHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			 overridePendingTransition(R.anim.anim_from_left,
			 R.anim.anim_to_right);
		}
	};
}
