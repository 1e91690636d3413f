/*
 * Resolves the agent, file, manage and trail server addresses, then starts fetching chat content
 * through Receivechat. On first use it reads the site id from LorrolorUtils.getfloat, requests the
 * server list, and cuts each address out of the tagged reply by substring search. The results go
 * both into the "servicelist" preferences and into static fields of LorrolorUtils, which other
 * classes read. Later calls reuse the saved values without any request. Failures call getService
 * again, bounded by counters kept on the shared instance that this class never resets.
 */
package com.lorrolor.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorrolor.R;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.SharedPreferencesHelper;

/**
 * 获取服务器列表
 */
public class ListService {
	private static ListService mListService = null;
	/**
	 * times bounds retries after a reply with msg.what 20 and after exceptions in the outer block.
	 * httpre bounds retries after a reply fails to parse. Each allows three extra attempts over
	 * the lifetime of the instance.
	 */
	int times = 0;
	int httpre = 0;

	public static ListService getInstance() {

		if (mListService == null) {
			mListService = new ListService();
		}

		return mListService;
	}

	public void getService(final Context mContext, final String userid,
			final LorrolorDbhelper ndb) {

		final SharedPreferencesHelper sp = SharedPreferencesHelper.instance(
				mContext, "servicelist");
		try {

			String siteidsub = LorrolorUtils.getfloat(mContext);
			// Takes the text from "siteid[" up to the first "]" in the whole string, then drops
			// the prefix. For example, "a siteid[abc] b" becomes "siteid[abc" and then "abc". If
			// either marker is missing, substring throws and the outer catch handles it.
			String siteid = siteidsub.substring(siteidsub.indexOf("siteid["),
					siteidsub.indexOf("]")).substring("siteid[".length());
			
			if(LorrolorUtils.logFlag){
			Log.e("网站的id", "+++++++++++++++" + siteid);
			}
			
			Handler Hander = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 10:

						// An empty reply skips parsing and instead shows a dialog. Its connection
						// button calls getService again, and that path is not counted by times or
						// httpre.
						if (!"".equals(msg.obj.toString())) {
							try {
								if(LorrolorUtils.logFlag){
								Log.e("服务器列表", msg.obj.toString());
								}

								// Each slice runs from the opening tag up to, but not including,
								// the closing tag, so it still starts with the opening tag. A
								// missing tag makes indexOf return -1, and substring then throws
								// into the catch below.
								String fileserverget = msg.obj.toString()
										.substring(
												msg.obj.toString().indexOf(
														"<fileserver>"),
												msg.obj.toString().indexOf(
														"</fileserver>"));
								// The file server address is everything from the first "http" to
								// the end of the slice.
								String mFileserver = fileserverget.substring(
										fileserverget.indexOf("http"),
										fileserverget.length());

								String manageserverget = msg.obj.toString()
										.substring(
												msg.obj.toString().indexOf(
														"<manageserver>"),
												msg.obj.toString().indexOf(
														"</manageserver>"));
								String mManageserver = manageserverget
										.substring(manageserverget
												.indexOf("http"), manageserverget
												.indexOf("]"));

								String trailserverget = msg.obj.toString()
										.substring(
												msg.obj.toString().indexOf(
														"<trailserver>"),
												msg.obj.toString().indexOf(
														"</trailserver>"));
								String trailserver = trailserverget.replace(
										"<trailserver><![CDATA[", "").replace(
										"]]>", "");

								String agentserverget = msg.obj.toString()
										.substring(
												msg.obj.toString().indexOf(
														"<agentserver>"),
												msg.obj.toString().indexOf(
														"</agentserver>"));
								String agentserver = agentserverget.replace(
										"<agentserver><![CDATA[", "").replace(
										"]]>", "");

								// Later calls test only agentserver to decide whether these saved
								// values can be reused.
								sp.putValue("agentserver", agentserver);

								sp.putValue("fileserver", mFileserver);

								sp.putValue("manageserver", mManageserver);

								sp.putValue("trailserver", trailserver);

								// GoodsItemschat and GoodsRouted read these static copies when
								// they post.
								LorrolorUtils.mAgentserver = agentserver;
								LorrolorUtils.mFileserver = mFileserver;
								LorrolorUtils.mManageserver = mManageserver;
								LorrolorUtils.trailserver = trailserver;
								/** 获取用户聊天的内容 */
								Receivechat.getInstance().getmReceivechat(
										mContext, userid, ndb);

							} catch (Exception e) {
								// A parse failure re-requests the list up to three more times,
								// then falls back to a network-exception toast.
								if (httpre < 3) {
									getService(mContext, userid, ndb);
									httpre++;

								} else {
									Toast.makeText(mContext,
											R.string.toast_netexception,
											Toast.LENGTH_LONG).show();
								}
							}
						} else {

							new AlertDialog.Builder(mContext)
									.setTitle("Chat Net Exception")
									.setNeutralButton(
											"connection",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 重连
													getService(mContext,
															userid, ndb);
												}
											})
									.setNegativeButton(
											"cancel",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();

												}
											}).show();

						}

						break;
					case 20:
						// A reply with msg.what 20 re-requests the list up to three times; after
						// that it only logs, and only when logFlag is set.
						if (times < 3) {
							getService(mContext, userid, ndb);
							times++;
						} else {
							if(LorrolorUtils.logFlag){
							Log.e("获取服务器列表错误", "检查经检查吧");
							}
						}
						break;

					default:
						break;
					}

				}
			};
			// Only agentserver is checked: once it has been saved, all four addresses are loaded
			// from preferences and no request is made.
			if (sp.getValue("agentserver") == null) {
				// The site id is appended as a query parameter, and the URL passes through
				// LorrolorUtils.host before the request is queued.
				mHttpclient.getInstance().addTask(
						new MyRunnable(Hander),
						LorrolorUtils.host("http://serverlist.example/t2d/func/getflashserver.php?siteid="
								+ siteid), Hander);
			} else {
				LorrolorUtils.mAgentserver = sp.getValue("agentserver");
				LorrolorUtils.mFileserver = sp.getValue("fileserver");
				LorrolorUtils.mManageserver = sp.getValue("manageserver");
				LorrolorUtils.trailserver = sp.getValue("trailserver");

				Receivechat.getInstance().getmReceivechat(mContext, userid, ndb);
				

			}

		} catch (Exception e) {
			// Exceptions here, such as a getfloat string without "siteid[", share the times
			// counter with the msg.what 20 retries, so together they get three retries.
			if (times < 3) {

				times++;
				getService(mContext, userid, ndb);
			} else {

				if(LorrolorUtils.logFlag){
				Log.e("获取服务器列表错误", "检查经检查吧");
				}
			}
		}

	}

}
