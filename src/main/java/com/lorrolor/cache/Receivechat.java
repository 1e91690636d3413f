package com.lorrolor.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.example.entity.ChatGrouplist;
import com.example.entity.ChatMsgEntity;
import com.lorrolor.MessageReceived;
import com.lorrolor.R;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.floatwindow.MyWindowManager;
import com.lorrolor.menu.Chat;
import com.lorrolor.menu.Listservice;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回用户聊天的信息
 */
public class Receivechat {
	ArrayList<String> sessionList;
	int retryCount=0;
	int fallbackRetries = 0;
	private static Receivechat mReceivechat = null;
	private static int firstSplash = -1; // 首次启动

	public static Receivechat getInstance() {

		if (mReceivechat == null) {
			mReceivechat = new Receivechat();
		}

		return mReceivechat;
	}

	int totalChatCount = 0;

	public void getmReceivechat(final Context context, final String userid,
			final LorrolorDbhelper ndb) {
		final SharedPreferencesHelper sp = SharedPreferencesHelper.instance(
				context, "servicelist");

		Handler Hander = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					if(LorrolorUtils.logFlag){
					Log.e("我的二十秒请求返回值"+LorrolorUtils.logFlag, msg.obj + "");

					}

					try {

						JSONObject jsonobject = new JSONObject(
								msg.obj.toString());
						if (1 == jsonobject.getInt("result")) {
							JSONArray chatSessions = jsonobject
									.getJSONArray("chatSessions");

							sessionList = new ArrayList<String>();

							/** 重置过期时间 */
							if (chatSessions.length() > 0) {
								LorrolorUtils.mTimer = 0;
							} else {
								LorrolorUtils.mTimer += 5;
							}

							if (LorrolorUtils.mTimer == 180) {
								MyMethod.mCloseMsg();
								
							}
							if(LorrolorUtils.logFlag){
							Log.e("Receivechat", "\u93b4\u6220\u6b91\u7481\u2103\u6902\u9363\ue7d2\u7d30" + LorrolorUtils.mTimer);
							}

							for (int i = 0; i < chatSessions.length(); i++) {

								JSONObject jsonobj = chatSessions
										.getJSONObject(i);
								final String sellerid = jsonobj
										.getString("sellerid");

								final String settingid = jsonobj
										.getString("settingid");

								final JSONArray msgs = jsonobj.getJSONArray("msgs");
								final List<ChatMsgEntity> lc = new ArrayList<ChatMsgEntity>();
								for (int k = 0; k < msgs.length(); k++) {
									JSONObject jsmsg = msgs.getJSONObject(k);
									String content = jsmsg.optString("content",
											"");
									String fromuserid = jsmsg.optString(
											"fromuserid", "");
									final String fromusername = jsmsg.optString(
											"fromusername", "");
									final String msgid = jsmsg.optString(
											"msgid", "");
									final Long time = jsmsg.optLong("time", 0);

									String sendstatus = jsmsg.optString(
											"sendstatus", "0");
									final String type = jsmsg.optString("type",
											"");

									/** 接收聊天的方法 */
									final ChatMsgEntity entity = new ChatMsgEntity();
									entity.setMsgid(msgid);

									entity.setSettingid(settingid);
									entity.setUserid(userid);
									entity.setSendstatus(sendstatus);

									entity.setUsername(fromusername);
									try {
										entity.setDate(Long
												.parseLong(LorrolorUtils.gettime()));
									} catch (NumberFormatException e) {
										if(LorrolorUtils.logFlag){
										Log.e("..........", "................");
										}
									} catch (ParseException e) {
										if(LorrolorUtils.logFlag){
										Log.e("..........", "................");
										}
									}
									entity.setMsgtype(type);
									entity.setSellerid(sellerid);
									if ("image".equals(type)) {
										entity.setIsComMeg("2");
										entity.setText(jsmsg.optString("url",
												"0"));
										entity.setSourceurl(content);
									} else if ("text".equals(type)) {
										entity.setIsComMeg("0");
										entity.setText(content);
									}

									/***** 处理发来的消息 存在不回复消息 ********/

									final Handler hander = new Handler();

									new Thread() {
										@Override
										public void run() {

											// 收到并储存未读数据
											if (ndb.checkednewlist(settingid,
													msgid)) {
												ndb.add(entity);

											}

											hander.post(new Runnable() {

												@Override
												public void run() {
													lc.add(entity);

													/** 刷新未读消息 */
													if (Chat.settingid != null) {
														if (Chat.settingid
																.equals(settingid)) {

															Chat.Addchatinfo();

														}
													}

												}
											});
										};
									}.start();

								}

								/** 更新未读消息 */
								if (!settingid.equals(Chat.settingid)) {

									final Handler handler = new Handler();
									new Thread() {
										@Override
										public void run() {
											// The total is the sum over all rows plus the new
											// messages; this conversation's row gets its own
											// count plus the new messages.
											totalChatCount = ndb.selectChat()
													+ msgs.length();
											int own = 0;
											for (ChatGrouplist g : ndb.selectChatGroup(userid)) {
												if (settingid.equals(g.getSettingid()))
													own = g.getTotal();
											}
											ndb.updatet(userid, settingid,
													own + msgs.length());
											
											handler.post(new Runnable() {

												@Override
												public void run() {
													
													MyWindowManager
															.updateUsedPercent(
																	context,
																	totalChatCount
																			+ "");
													Intent intent = new Intent();
													intent.setAction("com.lorrolor.broadcast");
													
													intent.putExtra("total", totalChatCount+"");
													context.sendBroadcast(intent);
													
													if(Listservice.mlistservice==0){
														Listservice.refresh();
													}

												}
											});
										};
									}.start();
								}
							}
						} else {

							LorrolorUtils.mTimer += 5;
							if (LorrolorUtils.mTimer == 180) {
								// 重置
								
								Intent intent = new Intent(context,MessageReceived.class);
									context.stopService(intent);
							
								LorrolorUtils.t=false;
							}
							if(LorrolorUtils.logFlag){
							Log.e("计时器", "jishiqi" + LorrolorUtils.mTimer);
							}
						}

					} catch (JSONException e) {

						if(LorrolorUtils.logFlag){
						Log.e(".........", "json");
						}

					}

					break;

				case 20:
					if(retryCount<3){
					  getmReceivechat(context,userid, ndb);
					  retryCount++;
					}else{
						if(LorrolorUtils.logFlag){
						Log.e(".........", "json");
						}
					}
					break;
				}
			}
		};

		if (LorrolorUtils.mAgentserver != null) {

			if(LorrolorUtils.logFlag){
			Log.e("二十秒请求...........二十秒请求..............二十秒请求",
				LorrolorUtils.mAgentserver
					+ "?siteid=" + Getsiteid(context)
					+ "&userid=" + userid + "&pcid=" + getOnly(context)
					+ "&action=getmsg");
			}
			mHttpclient
					.getInstance()
					.addTask2(
							new MyRunnable(Hander),
							LorrolorUtils.mAgentserver
									+ "?siteid=" + Getsiteid(context)
									+ "&userid=" + userid + "&pcid=" + getOnly(context)
									+ "&action=getmsg",
							Hander);
		} else {
			
			LorrolorUtils.mAgentserver = sp.getValue("agentserver");
			LorrolorUtils.mFileserver = sp.getValue("fileserver");
			LorrolorUtils.mManageserver = sp.getValue("manageserver");
			LorrolorUtils.trailserver = sp.getValue("trailserver");
			if (fallbackRetries < 3) {
				Intent mintent = new Intent(context,MessageReceived.class);
				context.startActivity(mintent);
				getmReceivechat(context,userid, ndb);
				fallbackRetries++;

			} else {
				Toast.makeText(context, R.string.toast_netexception,
						Toast.LENGTH_LONG).show();
					fallbackRetries=0;
			}
		}

	}

	/**
	 * 获取sitdid
	 */
	public static String Getsiteid(final Context mContext) {

		String siteidre = null;
		SharedPreferencesHelper sp = SharedPreferencesHelper.instance(
				mContext, "siteid");
		String value = sp.getValue("siteid");

		if (value == null) {
			firstSplash = -1;
		} else {
			firstSplash = 0;
		}
		switch (firstSplash) {

		case 0:
			siteidre = value;
			break;

		case -1:

			try {
				InputStreamReader inputReader = new InputStreamReader(mContext
						.getResources().getAssets().open("sdk"));
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				String Result = "";

				while ((line = bufReader.readLine()) != null) {
					Result += line;
				}

				String siteidsub = Result.substring(
						Result.indexOf("siteid["), Result.indexOf("]"));
				String siteid = siteidsub.substring("siteid[".length());
				siteidre = siteid;
				sp.putValue("siteid", siteid);

			} catch (IOException | StringIndexOutOfBoundsException e) {
				if(LorrolorUtils.logFlag){
				Log.e("io", "获取siteid");
				}

			}

			break;

		}
		if(LorrolorUtils.logFlag){
		Log.e("siteid", siteidre);
		}
		return siteidre;
	}

	/**
	 * 唯一标识符
	 */
	public static String getOnly(Context mContext) {

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = null;
		try {
			IMEI = tm.getDeviceId();

		} catch (Exception e) {
			IMEI = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return IMEI;

	}

}
