/*
 * Static helpers for chat. One opens MessageReceived with a user id and a fade transition, one
 * clears LorrolorUtils.t, and one broadcasts the value of LorrolorDbhelper.selectChat.
 */
package com.lorrolor.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrolor.MessageReceived;
import com.lorrolor.R;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.utils.LorrolorUtils;

public class MyMethod {

	/**
	 * Both helpers are created anew on each showChatNum call and kept in static fields.
	 */
	static ContrastedDbHelper contactDbHelper;
	static LorrolorDbhelper chatDb;

	/**
	 * mContext must be an Activity, because it is cast for overridePendingTransition after
	 * startActivity; any other Context throws ClassCastException.
	 */
	@SuppressLint("NewApi")
	public static void mRMsg(Context mContext, String userId) {
		// Null and empty ids both end in an empty "userid" extra, so MessageReceived always
		// receives a non-null string.
		if (!TextUtils.isEmpty(userId)) {
			Intent mintent = new Intent(mContext, MessageReceived.class);
			mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mintent.putExtra("userid", userId);
			mContext.startActivity(mintent);
			((Activity) mContext).overridePendingTransition(
					R.anim.my_alpha_action_in, R.anim.my_alpha_action_out);
		} else {
			Intent mintent = new Intent(mContext, MessageReceived.class);
			mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mintent.putExtra("userid", "");
			mContext.startActivity(mintent);
			((Activity) mContext).overridePendingTransition(
					R.anim.my_alpha_action_in, R.anim.my_alpha_action_out);

		}

	}

	public static void mCloseMsg() {
		LorrolorUtils.t = false;

	}


	/**
	 * Reads the selectChat result from a freshly opened database helper and broadcasts it as text.
	 */
	public static void showChatNum(Context mContext) {

		contactDbHelper = new ContrastedDbHelper(mContext);

		chatDb = new LorrolorDbhelper(contactDbHelper);

		
		Intent intent = new Intent();
		intent.setAction("com.lorrolor.broadcast");
		

	 // The value goes out as the "total" string extra on the com.lorrolor.broadcast action,
	 // reaching any receiver registered for that action.
	 intent.putExtra("total", chatDb.selectChat()+"");
	 mContext.sendBroadcast(intent);
	}

}
