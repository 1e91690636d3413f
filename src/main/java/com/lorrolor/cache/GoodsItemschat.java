/*
 * Posts form pairs supplied by the caller to the agent server address held in
 * LorrolorUtils.mAgentserver, and logs the reply. ListService.getService fills that address, so it
 * must have run first; if the address is still null, only a network-exception toast is shown.
 */
package com.lorrolor.cache;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 平台发过来的用户商品信息
 */
public class GoodsItemschat {
	ArrayList<String> itemList;
	private static GoodsItemschat goodsItemschat = null;
	private static int firstSplash = -1; // 首次启动

	public int ap = 0;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static GoodsItemschat getInstance() {

		if (goodsItemschat == null) {
			goodsItemschat = new GoodsItemschat();
		}

		return goodsItemschat;
	}

	public void getmReceivechat(final Context mContext,
			final String userid, final LorrolorDbhelper ndb,List<NameValuePair> mItems) {

		final SharedPreferencesHelper sp = SharedPreferencesHelper.instance(
				mContext, "servicelist");
		// A no-argument Handler is bound to the calling thread's Looper, so replies are handled on
		// that thread. It logs the reply body only when msg.what is 10 and ignores every other
		// code.
		Handler Hander = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
			Log.e("我的商品详情",""+msg.obj);
			break;
			
			default:
			break;


				}

			}
		};

		// With no agent server address there is nowhere to post, so the request is skipped and the
		// user gets a toast instead.
		if (LorrolorUtils.mAgentserver != null) {

			mHttpclient.getInstance().addTaskpost(new MyRunnable(Hander), LorrolorUtils.mAgentserver, Hander,mItems);
				
		} else {
			Toast.makeText(mContext, R.string.toast_netexception,
	      		   Toast.LENGTH_LONG).show();
		}

	}

}
