/*
 * Runs a chat screen: onCreate works out the user id and display name from the launching Intent,
 * may post an item message, records the conversation in the local database and loads its saved
 * messages into a list shown through ChatMsgAdapter. Sending goes through the static send and
 * sendScore, which append a ChatMsgEntity to the shared list, store it on a background thread and
 * post it to LorrolorUtils.mAgentserver through SendNet or SendNets, resending after failures.
 * Views, ids, the message list and the database helpers are static so the static methods can reach
 * them, so onCreate must run before any send. A connectivity receiver toggles a no-network banner,
 * and onDestroy reports a count from the database and then closes it.
 */
package com.lorrolor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.capricorn.FaceRelativeLayout;
import com.example.entity.ChatGrouplist;
import com.example.entity.ChatMsgEntity;
import com.lorrolor.MessageReceived;
import com.lorrolor.R;
import com.lorrolor.adapter.ChatMsgAdapter;
import com.lorrolor.cache.GoodsItemschat;
import com.lorrolor.cache.ListService;
import com.lorrolor.cache.MyMethod;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.dbservice.DatabaseManager;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.floatwindow.MyWindowManager;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.FaceConversionUtil;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.SharedPreferencesHelper;
import com.lorrolor.view.MyListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity is registered as a click listener, but its own onClick is empty; the real clicks
 * are handled by the anonymous listeners set in initView and initData.
 */
@SuppressLint({ "NewApi", "ShowToast" })
public class Chat extends Activity implements View.OnClickListener {

	// The banner and its text are static so that the static netVISIBLE and netGONE can reach the
	// views of the current screen; both are assigned in onCreate.
	static FrameLayout leave_sf;
	static TextView fk_s; // 聊天界面上的"无网络连接"页面
	static ContrastedDbHelper chatDbHelper;
	static LorrolorDbhelper lorrolorDbHelper;
	// Scale factor set by calculateEmojiSize: the larger screen-to-reference ratio when it is
	// below 1, otherwise 2/3.
	public static float inSampleSize;

	// sellerid and userid come from the launch Intent in onCreate and are read by the static send
	// path, so every message built afterwards carries the values of the most recent Chat.
	static String sellerid, username,
			userid;
	public static String settingid;
	String group;
	// User part before the site prefix is added; send prefers it when choosing the id handed to
	// MyMethod.mRMsg.
	static String userids;
	TextView chat_username;
	ImageButton addBtn;

	public static InputMethodManager mInputMethodManager;

	private static MyListView mListView;
	static ChatMsgAdapter mAdapter;
	// Backing list for mAdapter; Addchatinfo clears and refills it, and send and sendScore append
	// to it, all on the UI thread.
	static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private EditText mEditTextContent;
	private Button mBtnSend;
	ImageView sdk_chat_finsh;
	// Shared retry counter for SendNet and SendNets; a reply with result 1 resets it to 1, and
	// each resend after a failure raises it until it reaches 3.
	static int sendRetryCount = 1;
	ImageView sdt_chat_back;
	Intent ti;
	String useridup;
	public static WindowManager.LayoutParams params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chatpage);
		// 聊天界面上的"无网提示"的页面
		leave_sf = (FrameLayout) findViewById(R.id.leave_sf);
		fk_s = (TextView) findViewById(R.id.fk_s);
		chat_username = (TextView) findViewById(R.id.chat_username);
		sharedPrefsHelper = SharedPreferencesHelper.instance(this,
				"servicelist");
		// 开启对表情计算的线程
		if (LorrolorUtils.mface) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					FaceConversionUtil.getInstace().getFileText(Chat.this.getApplication());
				}
			}).start();

			// 监听网络广播
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(mReceiver, mFilter);
			LorrolorUtils.mface = false;
		}
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		params = getWindow().getAttributes();
		ti = getIntent();
		sellerid = ti.getStringExtra("sellerid");
		useridup = ti.getStringExtra("useridup");

		// With useridup "1" the Intent's userid is used as is; otherwise the id is site id +
		// "_ISME9754_" + user part, where a missing, empty or unreadable user part becomes "guest"
		// plus Receivechat.getOnly. Example: site id s1, no userid extra and getOnly abc give
		// s1_ISME9754_guestabc.
		if ("1".equals(useridup)) {
			userid = ti.getStringExtra("userid");
		} else {
			try {
				userids = ti.getStringExtra("userid");
				if (userids == null) {
					userids = "guest" + Receivechat.getOnly(this);
				} else if ("".equals(userids)) {
					userids = "guest" + Receivechat.getOnly(this);
				}
			} catch (Exception e) {
				userids = "guest" + Receivechat.getOnly(this);
			}
			userid = Receivechat.Getsiteid(this) + "_ISME9754_" + userids;
		}

		settingid = ti.getStringExtra("settingid");
		group = ti.getStringExtra("group");
		String useris = ti.getStringExtra("username");
		// Only the literal strings "null" and "NULL" become an empty name; any other value,
		// including a real null, is kept as is.
		if ("null".equals(useris)) {
			username = "";
		} else if ("NULL".equals(useris)) {
			username = "";
		} else {
			username = useris;
		}

		if (LorrolorUtils.logFlag) {
			Log.e("用户的名字", "用户名" + username);
		}

		chat_username.setText(group);
		String st = null;
		try {
			st = ti.getStringExtra("itemparam");
		} catch (Exception e) {
		}

		chatDbHelper = new ContrastedDbHelper(this);
		lorrolorDbHelper = new LorrolorDbhelper(chatDbHelper);
		// Runs off the UI thread because it touches the database; it is not ordered with the
		// insert or update started in initData.
		new Thread() {
			public void run() {
				lorrolorDbHelper.updatet(userid, settingid, 0);

			}
		}.start();

		// Parameters for an item-type message whose content is the itemparam extra; they reach
		// GoodsItemschat only when that extra is non-empty.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "sendmsg"));
		param.add(new BasicNameValuePair("userid", userid));
		param.add(new BasicNameValuePair("siteid", Receivechat
				.Getsiteid(this)));
		param.add(new BasicNameValuePair("msgtype", "item"));
		// initView and initData sit inside this try, so if LorrolorUtils.gettime throws
		// ParseException the views are not wired and no saved messages are loaded.
		try {
			// The message id is the timestamp from LorrolorUtils.gettime with "j" appended. The
			// same form is used for text messages in send.
			param.add(new BasicNameValuePair("msgid", LorrolorUtils
					.gettime() + "j"));
			param.add(new BasicNameValuePair("pcid", Receivechat
					.getOnly(this))); // 设备ID
			param.add(new BasicNameValuePair("settingid", settingid));
			param.add(new BasicNameValuePair("sellerid", sellerid));
			param.add(new BasicNameValuePair("content", st));
			param.add(new BasicNameValuePair("username", username));
			try {
					// Errors from GoodsItemschat are caught here so they cannot skip initView and
					// initData.
					if (TextUtils.isEmpty(st) == false) {
						GoodsItemschat.getInstance().getmReceivechat(
								Chat.this,
								st
										+ "",
								lorrolorDbHelper, param);
					}
			} catch (Exception e) {
				if (LorrolorUtils.logFlag) {
				Log.e("商品详情", "无商品详情");
			}
			}

			initView();
			initData();

		} catch (ParseException e) {
			if (LorrolorUtils.logFlag) {
				Log.e("....", ".........");
			}
		} catch (Exception e) {
			if (LorrolorUtils.logFlag) {
				Log.e("....", ".........");
			}
		}

	}

	// 计算表情大小
	private void calculateEmojiSize() {
		// Compares the longer side with 1280 and the shorter with 800 (setScreen makes width the
		// shorter) and keeps the larger ratio. Example: 480x800 gives 0.625 and 0.6, so
		// inSampleSize is 0.625; 720x1280 gives 1.0, which is not below 1, so it becomes 2/3.
		float w = (float) screenHeight / (float) 1280;
		float h = (float) screenWidth / (float) 800;
		// 选取比例大的
		if (w < h) {
			w = h;
		}
		if (w < 1) {
			inSampleSize = w;
		} else {
			inSampleSize = 2f / (float) 3f;
		}
	}

	private int screenWidth;
	private int screenHeight;

	// Reads pixel sizes from the display metrics; calculateEmojiSize reads these fields, so this
	// must run first.
	private void setScreen() {
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		// 这里做了兼容处理，保证宽不大于高
		if (screenWidth > screenHeight) {
			int t = screenHeight;
			screenHeight = screenWidth;
			screenWidth = t;
		}
	}

	public void initView() {
		mListView = (MyListView) findViewById(R.id.chatListView);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		addBtn = (ImageButton) findViewById(R.id.btn_plus);
		sdt_chat_back = (ImageView) findViewById(R.id.sdt_chat_back);
		// 4 is View.INVISIBLE: the send button starts hidden with the plus button in its place,
		// the same swap made after each send in initData.
		mBtnSend.setVisibility(4);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		this.sdk_chat_finsh = (ImageView) findViewById(R.id.sdk_chat_finsh);

		// Hides the soft keyboard when a touch scroll starts while the list's last or first
		// visible position equals the message count; other scroll states do nothing.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (LorrolorUtils.logFlag) {
					Log.e("lklllllllllllllllllllllllllllllllllllll", scrollState + "/////");
				}
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (mDataArrays.size() == view.getLastVisiblePosition()) {
						mInputMethodManager.hideSoftInputFromWindow(
								mEditTextContent.getWindowToken(), 0); // 隐藏

					} else if (mDataArrays.size() == view
							.getFirstVisiblePosition()) {
						mInputMethodManager.hideSoftInputFromWindow(
								mEditTextContent.getWindowToken(), 0); // 隐藏
					}
					break;
				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				

			}
		});

		sdt_chat_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens Listservice with useridchat "1" and the current userid, then finishes this
				// screen.
				Intent inte = new Intent(Chat.this, Listservice.class);
				inte.putExtra("useridchat", "1");
				inte.putExtra("userid", userid);
				startActivity(inte);
				finish();
			}
		});

		sdk_chat_finsh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void initData() {
		// Describes this conversation from the Intent extras; stock defaults to 0 and total starts
		// at 0.
		ChatGrouplist chatG = new ChatGrouplist();
		chatG.setSettingid(settingid);
		chatG.setSellerid(sellerid);
		chatG.setMgroup(group);
		if (LorrolorUtils.logFlag) {
			Log.e("chat+++++userid+++++", userid);
		}
		chatG.setUserid(userid);
		chatG.setUrl(ti.getStringExtra("url"));
		chatG.setId(ti.getStringExtra("id"));
		chatG.setImageurl(ti.getStringExtra("imageurl"));
		chatG.setCurrency(ti.getStringExtra("currency"));
		chatG.setCategory(ti.getStringExtra("category"));
		chatG.setPrice(ti.getStringExtra("price"));
		chatG.setStock(ti.getIntExtra("stock", 0));
		chatG.setName(ti.getStringExtra("name"));
		chatG.setUsername(username);
		chatG.setTotal(0);
		// On a background thread, adds the conversation row when checkedchatG returns true and
		// otherwise calls update with 0 for it.
		new Thread() {
			public void run() {
				if (lorrolorDbHelper.checkedchatG(settingid,userid)) {
					lorrolorDbHelper.add(chatG);
				} else {
					lorrolorDbHelper.update(settingid, 0,userid);
				}
			}
		}.start();

		// Addchatinfo loads on another thread, so the adapter is attached to the same list object
		// now and is notified when the rows arrive.
		Addchatinfo();
		mAdapter = new ChatMsgAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);

		mListView.setSelection(mDataArrays.size() - 1);
		// Same view as mBtnSend, so this listener replaces the Activity's empty onClick set in
		// initView.
		Button as = (Button) findViewById(R.id.btn_send);
		as.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addBtn.setVisibility(0);
				mBtnSend.setVisibility(4);
				String contString = mEditTextContent.getText().toString();
				// Sends with IsComMeg "1" and empty image fields; the text is read before the
				// field is cleared.
				send(Chat.this, "text", "1", contString, "", "");
				mEditTextContent.setText("");
				
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 普通文字发送信息
	 * 
	 * @param context
	 * @param setMsgtype
	 *            哪种类型的消息，Text，image等
	 * @param IsComMeg
	 *            是否是自己发的消息
	 * @param contString
	 *            消息内容
	 * @param localimage
	 *            本地图片地址
	 * @param sourceurl
	 *            服务器返回图片地址
	 */
	public static void send(Context context, String setMsgtype,
			String IsComMeg, String contString, String sourceurl,
			String localimage) {
		ChatMsgEntity entity = null;
		// With no agent server known, ListService.getService is asked for one; if it is still null
		// a toast is shown and nothing is stored or sent.
		if (null == LorrolorUtils.mAgentserver) {
			ListService.getInstance().getService(context, userid,
					lorrolorDbHelper);
			if (null == LorrolorUtils.mAgentserver) {
				Toast.makeText(context, R.string.toast_getservicefail,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Empty text is dropped only after the server lookup, so an empty send can still trigger
		// that lookup.
		if (contString.length() <= 0) {
			return;
		}
		try {
			// LorrolorUtils.t makes mRMsg start at most once. After that, later sends skip this
			// block.
			if (LorrolorUtils.t == false) {
				String mUserids = null;
				// Chooses the id for mRMsg: the Chat user part first, then MessageReceived.userid;
				// if neither is set, mRMsg gets null.
				if ((userids != null) & !("".equals(userids))) {
					mUserids = userids;
				} else if ((MessageReceived.userid != null)
						& !("".equals(MessageReceived.userid))) {
					mUserids = MessageReceived.userid;
				} else if ((userids != null) & !("".equals(userids))) {
					mUserids = userids.replace(Receivechat
							.Getsiteid(context)
							+ "ISME9754_"
							+ Receivechat.Getsiteid(context) + "_ISME9754_",
							Receivechat.Getsiteid(context)
									+ "ISME9754_");
				}
				MyMethod.mRMsg(context, mUserids);
				LorrolorUtils.t = true;
			}
			// Each send resets LorrolorUtils.mTimer to 0.
			LorrolorUtils.mTimer = 0;
			// Date and msgid each call LorrolorUtils.gettime, which can throw ParseException; that
			// is caught below, and the message is then neither shown nor sent.
			entity = new ChatMsgEntity();
			entity.setDate(Long
					.parseLong(LorrolorUtils.gettime()));
			entity.setIsComMeg(IsComMeg);
			entity.setText(contString);
			entity.setMsgid(LorrolorUtils.gettime() + "j");
			entity.setSellerid(sellerid);
			entity.setUserid(userid);
			entity.setSettingid(settingid);
			entity.setMsgtype(setMsgtype);
			entity.setPcid(Receivechat.getOnly(context));
			entity.setSiteid(Receivechat.Getsiteid(context));

			// Only image messages keep sourceurl and localimage; other types ignore them.
			if (setMsgtype.equals("image")) {
				entity.setSourceurl(sourceurl);
				entity.setLocalimage(localimage);
			}
			// The message is shown before the network call, so it stays in the list even if
			// sending later fails.
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

			mListView.setSelection(mListView.getCount() - 1);
			SendNet(context,contString,entity);
		
		} catch (ParseException e) {
			if (LorrolorUtils.logFlag) {
				Log.e("获取时间戳", "chat");
			}
		}

	}

	/**
	 * 提交评价的文字发送信息
	 * 
	 * @param context
	 * @param setMsgtype
	 *            哪种类型的消息
	 * @param IsComMeg
	 *            是否是自己发的消息
	 * @param contString
	 *            消息内容
	 */
	public static void sendScore(Context context, String setMsgtype,
			String IsComMeg, String contString) {

		// An empty score text is dropped before anything is shown or stored.
		if (contString.length() <= 0) {
			return;
		}
		try {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(Long
					.parseLong(LorrolorUtils.gettime()));
			entity.setIsComMeg(IsComMeg);
			// The list shows a fixed confirmation text; contString itself is only posted, as the
			// content parameter of SendNets.
			entity.setText("您的评价已提交.");
			entity.setMsgid(LorrolorUtils.gettime() + "j");
			entity.setSellerid(sellerid);
			entity.setUserid(userid);
			entity.setSettingid(settingid);
			entity.setMsgtype(setMsgtype);
			entity.setPcid(Receivechat.getOnly(context));
			entity.setSiteid(Receivechat.Getsiteid(context));
			entity.setSellerid(sellerid);
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

			mListView.setSelection(mListView.getCount() - 1);
		
			SendNets(context,contString,entity,contString);
		} catch (ParseException e) {
			if (LorrolorUtils.logFlag) {
				Log.e("获取时间戳", "chat");
			}
		}
	}

	// Counts server reloads in SendNet and SendNets when mAgentserver is null; once it reaches 3
	// the next attempt shows a network toast and sets it back to 1.
	public static int ap = 0;

	// Stores the entity and posts it to LorrolorUtils.mAgentserver through mHttpclient. The
	// Handler binds to the calling thread's Looper, so this must run on a thread that has one,
	// such as the UI thread where send is called.
	private static void SendNet(final Context context, final String contString, final ChatMsgEntity entity){
		if (LorrolorUtils.logFlag) {
			Log.e(".tianjia", "++++++++++++++'+++++++++++++++++++");
		}
		// The database insert runs on its own thread and is not ordered with the network request.
		new Thread() {
			public void run() {
				lorrolorDbHelper.add(entity);
			}
		}.start();

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// What 10 carries a reply parsed as JSON; result 1 resets sendRetryCount, while
				// any other value or a missing field (optInt default 0) shows toast_sendfail.
				case 10:
					if (LorrolorUtils.logFlag) {
						Log.e("msg", ""
								+ msg.obj);
					}
					try {
						JSONObject liststruct = new JSONObject(msg.obj.toString());
						int result = liststruct.optInt("result", 0);
						if (result == 1) {
							sendRetryCount = 1;
						} else {
							if (LorrolorUtils.logFlag) {
								Log.e("聊天返回值", "" + msg.obj);
							}
							Toast.makeText(context, R.string.toast_sendfail,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						if (LorrolorUtils.logFlag) {
							Log.e("聊天返回值", "json");
						}
					}
					break;
				// What 20 resends while sendRetryCount is below 3: starting from 1, two failures
				// each trigger a resend and the third shows toast_netexception. Each resend
				// re-enters SendNet, so the entity is passed to add again and a new Handler is
				// made.
				case 20:
					if (sendRetryCount < 3) {
						SendNet(context, contString,entity);
						sendRetryCount++;
					} else {
						Toast.makeText(context, R.string.toast_netexception,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "sendmsg"));
		params.add(new BasicNameValuePair("userid", entity.getUserid()));
		params.add(new BasicNameValuePair("siteid", entity.getSiteid()));
		params.add(new BasicNameValuePair("msgtype", entity.getMsgtype()));
		params.add(new BasicNameValuePair("msgid", entity.getMsgid()));
		params.add(new BasicNameValuePair("pcid", entity.getPcid())); // 设备ID
		params.add(new BasicNameValuePair("settingid", entity
				.getSettingid()));
		params.add(new BasicNameValuePair("sellerid", entity.getSellerid()));
		params.add(new BasicNameValuePair("content", entity.getText()));
		try {
			// username is read from the static field, not from the entity, so it holds the name of
			// the last Chat opened.
			params.add(new BasicNameValuePair("username", username));
			if (LorrolorUtils.mAgentserver != null) {
				if (LorrolorUtils.logFlag) {
					Log.e("请求", LorrolorUtils.mAgentserver
							+ "?action=sendmsg" + "&userid="
							+ entity.getUserid() + "&siteid="
							+ entity.getSiteid() + "&msgid="
							+ entity.getMsgid() + "&msgtype="
							+ entity.getMsgtype() + "&pcid="
							+ entity.getPcid() + "&settingid="
							+ entity.getSettingid() + "&sellerid="
							+ entity.getSellerid() + "&content="
							+ entity.getText() + "&username=" + username);

				}
				mHttpclient.getInstance().addTaskpost(new MyRunnable(handler),
						LorrolorUtils.mAgentserver, handler, params);
			} else {

				// With no agent server, the four server addresses are reloaded from the
				// servicelist preferences; while ap is below 3 the receive side is restarted with
				// userid minus its site prefix (s1_ISME9754_guestabc gives guestabc) and the send
				// is tried again.
				LorrolorUtils.mAgentserver = sharedPrefsHelper
						.getValue("agentserver");
				LorrolorUtils.mFileserver = sharedPrefsHelper
						.getValue("fileserver");
				LorrolorUtils.mManageserver = sharedPrefsHelper
						.getValue("manageserver");
				LorrolorUtils.trailserver = sharedPrefsHelper
						.getValue("trailserver");
				if (ap < 3) {
					MyMethod.mCloseMsg();
					MyMethod.mRMsg(context, userid.replace(Receivechat.Getsiteid(context) + "_ISME9754_", ""));
					SendNet(context, contString, entity);
					ap++;
				} else {
					Toast.makeText(context, R.string.toast_netexception,
							Toast.LENGTH_LONG).show();
					ap = 1;
				}
			}
		} catch (Exception e) {
			if (LorrolorUtils.logFlag) {
				Log.e("...............", "失败");
			}
		}
	
	}
	
	// Works like SendNet but posts an empty sellerid and the separate content argument, and when
	// the server is unknown it asks ListService.getService instead of restarting the receive side.
	private static void SendNets(final Context context,
			final String contString, final ChatMsgEntity entity,
			final String content) {
		new Thread() {
			public void run() {
				lorrolorDbHelper.add(entity);
			}
		}.start();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					if (LorrolorUtils.logFlag) {
						Log.e("msg", ""
								+ msg.obj);
					}
					try {
						JSONObject liststruct = new JSONObject(msg.obj.toString());
						int result = liststruct.optInt("result", 0);
						if (result == 1) {
							sendRetryCount = 1;
						} else {
							if (LorrolorUtils.logFlag) {
								Log.e("聊天返回值", "" + msg.obj);
							}
							Toast.makeText(context, R.string.toast_sendfail,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						if (LorrolorUtils.logFlag) {
							Log.e("聊天返回值", "json");
						}
					}

					break;
				case 20:
					if (sendRetryCount < 3) {
						SendNets(context, contString, entity, content);
						sendRetryCount++;
					} else {
						// When resends run out this path shows toast_nonet rather than
						// toast_netexception.
						Toast.makeText(context, R.string.toast_nonet,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "sendmsg"));
		params.add(new BasicNameValuePair("userid", entity.getUserid()));
		params.add(new BasicNameValuePair("siteid", entity.getSiteid()));
		params.add(new BasicNameValuePair("msgtype", entity.getMsgtype()));
		params.add(new BasicNameValuePair("msgid", entity.getMsgid()));
		params.add(new BasicNameValuePair("pcid", entity.getPcid())); // 设备ID
		params.add(new BasicNameValuePair("settingid", entity
				.getSettingid()));
		params.add(new BasicNameValuePair("sellerid", ""));
		params.add(new BasicNameValuePair("content", content));
		try {
			params.add(new BasicNameValuePair("username", username));
			if (LorrolorUtils.mAgentserver != null) {
				mHttpclient.getInstance().addTaskpost(new MyRunnable(handler),
						LorrolorUtils.mAgentserver, handler, params);
			} else {
				LorrolorUtils.mAgentserver = sharedPrefsHelper
						.getValue("agentserver");
				LorrolorUtils.mFileserver = sharedPrefsHelper
						.getValue("fileserver");
				LorrolorUtils.mManageserver = sharedPrefsHelper
						.getValue("manageserver");
				LorrolorUtils.trailserver = sharedPrefsHelper
						.getValue("trailserver");
				if (ap < 3) {
					ListService.getInstance().getService(context, userid, lorrolorDbHelper);
					// Resends only if the lookup found an agent server; ap is raised either way.
					if (LorrolorUtils.mAgentserver != null) {
						SendNets(context, contString, entity, contString);
					}
					ap++;
				} else {
					Toast.makeText(context, R.string.toast_netexception,
							Toast.LENGTH_LONG).show();
					ap = 1;
				}
			}
		} catch (Exception e) {
			if (LorrolorUtils.logFlag) {
				Log.e("...............", "失败");
			}
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// settingid is static; the next Chat sets it again from its own Intent in onCreate.
		settingid = null;
		// 释放被缩放的大图片
		if (LorrolorUtils.Bp != null) {
			LorrolorUtils.Bp.recycle();
			System.gc();
		}
		// Made on the UI thread, so the count from the background query is applied to the floating
		// window and broadcast from there.
		final Handler mmHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					// The query result arrives as msg.obj and is cast to Integer, then passed as a
					// string both to MyWindowManager.updateUsedPercent and as the total extra of
					// the com.lorrolor.broadcast Intent.
					int number = (Integer) msg.obj;
					MyWindowManager.updateUsedPercent(Chat.this, number + "");
					Intent intent = new Intent();
					intent.setAction("com.lorrolor.broadcast");
					intent.putExtra("total", number + "");
					sendBroadcast(intent);
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// The count is read before closeDatabase, which runs right after on the same
				// thread.
				mmHander.sendMessage(mmHander.obtainMessage(100, lorrolorDbHelper.selectChat()));
				try {
					if (LorrolorUtils.logFlag) {
						Log.e("尝试关闭数据库", "关闭数据库");
					}
					DatabaseManager.getInstance().closeDatabase();
				} catch (Exception e) {
					if (LorrolorUtils.logFlag) {
						Log.e("关闭数据库错误", "关闭数据库时出现问题");
					}
				}
			}

		}.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FaceRelativeLayout ll_facechoose = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		// Back first closes the emoji panel when hideFaceView reports that it hid one; only
		// otherwise does normal back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && ll_facechoose.hideFaceView()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Opened in onCreate on the servicelist preferences; SendNet and SendNets read server
	// addresses from it.
	static SharedPreferencesHelper sharedPrefsHelper;

	// Replaces the shared list with the saved messages for the current settingid and userid. The
	// list is cleared at once, the query runs on a new thread, and the rows are added through a
	// Handler on the calling thread, so the caller needs a Looper and mAdapter must exist when the
	// post runs.
	public static void Addchatinfo() {
		try {
			if (LorrolorUtils.logFlag) {
				Log.e("...", mDataArrays.size()+settingid);
			}
			mDataArrays.clear();
			final Handler handler = new Handler();
			new Thread() {
				public void run() {
					final List<ChatMsgEntity> select = lorrolorDbHelper
							.select(settingid,userid);
					if (LorrolorUtils.logFlag) {
						Log.e("select数：", select.size() + "");
					}
					
					handler.post(new Runnable() {
						public void run() {
							if (LorrolorUtils.logFlag) {
								Log.e("select数：", select.size() + "");
							}
							mDataArrays.addAll(select);
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}.start();

		} catch (Exception e) {
			if (LorrolorUtils.logFlag) {
				Log.e("...", "无数据");
			}
		}

	}

	// Registered in onCreate only while LorrolorUtils.mface is true. An active, available network
	// hides the banner; no network or an unavailable one shows it.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (LorrolorUtils.logFlag) {
					Log.d("mark", "网络状态已经改变");
				}
				connectivityManager = (ConnectivityManager) Chat.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					if (LorrolorUtils.logFlag) {
						Log.d("mark", "当前网络名称：" + name);
					}
					netGONE();
				} else {
					netVISIBLE();
				}
			}
		}
	};

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	// The null check on leave_sf covers calls made before any Chat has run onCreate; fk_s is set
	// alongside it there.
	public static void netVISIBLE() {
		if (null != Chat.leave_sf) {
			Chat.fk_s.setText("No network connection");
			Chat.leave_sf.setVisibility(View.VISIBLE);
		}

	}

	// Hides the banner; does nothing if no Chat has set leave_sf yet.
	public static void netGONE() {
		if (null != Chat.leave_sf) {
			Chat.leave_sf.setVisibility(View.GONE);
		}
	}
}
