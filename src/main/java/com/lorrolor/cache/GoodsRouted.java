/*
 * Builds a trail record of page, user and order fields and posts it to userinfo.php on the trail
 * server. getInstance hands out one shared instance, and getmReceivechat assembles the pairs and
 * queues the POST through mHttpclient with a Handler that receives the reply.
 * LorrolorUtils.trailserver has to be set beforehand. ListService.getService does this from the
 * fetched server list or from saved preferences, and unlike GoodsItemschat there is no null check
 * here.
 */
package com.lorrolor.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.LorrolorUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送给平台,用户轨迹信息
 */
public class GoodsRouted {
	ArrayList<String> itemList;
	private static GoodsRouted goodsRouted = null;
	private static int firstSplash = -1; // 首次启动
	
	public static GoodsRouted getInstance() {

		if (goodsRouted == null) {
			goodsRouted = new GoodsRouted();
		}

		return goodsRouted;
	}

	public void getmReceivechat(final Context mContext,String mCurPageUrl,String siteid, String sellerid,
			String userID, String userUserName, String userUserLevel,
			String orderID, String orderPrice, String ref, String lorrolorParam) throws ParseException {
		// The pairs are built fresh on each call, so nothing carries over between records.
		List<NameValuePair> mItems = new ArrayList<NameValuePair>();
		mItems.add(new BasicNameValuePair("action","save"));
		mItems.add(new BasicNameValuePair("url", "app://"+mCurPageUrl
				+"/" + LorrolorUtils.getOnly(mContext)+"/"+LorrolorUtils.gettime()));
		mItems.add(new BasicNameValuePair("siteid", siteid));
		mItems.add(new BasicNameValuePair("sellerid", sellerid));
		// uid joins siteid and userID around a fixed marker, so the same userID under two
		// different sites yields two distinct uids.
		mItems.add(new BasicNameValuePair("uid", siteid +"_ISME9754_"+ userID));
		mItems.add(new BasicNameValuePair("uname", userUserName));
		mItems.add(new BasicNameValuePair("userlevel", userUserLevel));
		mItems.add(new BasicNameValuePair("cid", LorrolorUtils.getOnly(mContext)));
		// gettime is called separately for url, sid and ts, so each of these fields carries the
		// result of its own call.
		mItems.add(new BasicNameValuePair("sid", LorrolorUtils.gettime()));
		mItems.add(new BasicNameValuePair("log", "1"));
		mItems.add(new BasicNameValuePair("orderid", orderID));
		mItems.add(new BasicNameValuePair("orderprice", orderPrice));
		mItems.add(new BasicNameValuePair("ref", ref));
		mItems.add(new BasicNameValuePair("ts",  LorrolorUtils.gettime()));
		// The lorrolorParam argument is sent under the key ntalkerparam.
		mItems.add(new BasicNameValuePair("ntalkerparam", lorrolorParam));
		mItems.add(new BasicNameValuePair("device","app"));
		Handler Hander = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					// The reply is logged only when LorrolorUtils.logFlag is on.
					if(LorrolorUtils.logFlag){
					Log.e("我的轨迹",""+msg.obj);
					}
			break;
			
			default:
			break;


				}

			}
		};

			// String concatenation turns an unset trailserver into the literal text "null", so
			// this call depends on ListService having filled the field first.
			mHttpclient.getInstance().addTaskpost(
					new MyRunnable(Hander),
					LorrolorUtils.trailserver + "/userinfo.php",
					Hander, mItems);

	}
}
