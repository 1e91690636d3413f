/*
 * Runs as a short-lived screen that resolves the current user, starts the chat service and then
 * closes itself. onCreate calls receiver(), which reads a bracketed settings string and picks a
 * user id from the launching intent, falling back to a guest id. It then hands a combined
 * site-and-user key and a database helper to ListService. The public static userid keeps the
 * resolved id reachable by other classes after this activity ends.
 */
package com.lorrolor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorrolor.cache.ListService;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.utils.LorrolorUtils;

import java.io.IOException;
import java.util.Timer;

public class MessageReceived extends Activity {
	static LorrolorDbhelper ndb;
	static ContrastedDbHelper ch;
	public static String userid;
	private Timer timer;
	String muserid;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_received);
		receiver();
	}

	private void receiver() {
		Intent intent = getIntent();
		// These locals shadow the static ch and ndb fields, which stay unassigned here.
		ContrastedDbHelper ch = new ContrastedDbHelper(this);
		LorrolorDbhelper ndb = new LorrolorDbhelper(ch);
		if (LorrolorUtils.logFlag) {
			Log.e(".........服务开启.......", "_+_+_+_+___________");
		}
		try {
			String siteidsub = LorrolorUtils.getfloat(this);
			int ff = siteidsub.indexOf("siteid[");
			int ffl = siteidsub.indexOf("]");
			// indexOf returns -1 when "siteid[" or "]" is absent, so the substring runs only
			// when both markers are present and in order.
			if (ff >= 0 && ffl > ff) {
				String siteidF = siteidsub.substring(ff, ffl);
				String wiid2 = siteidF.substring("siteid[".length());
			}

			if (LorrolorUtils.logFlag) {
				Log.e("siteidsub", siteidsub);
			}
			try {
				userid = intent.getStringExtra("userid");
				// A missing, empty or unreadable extra each fall back to "guest" plus the value
				// from Receivechat.getOnly.
				if (userid == null) {
					userid = "guest" + Receivechat.getOnly(this);
				} else if ("".equals(userid)) {
					userid = "guest" + Receivechat.getOnly(this);
				}
			} catch (Exception e) {
				userid = "guest" + Receivechat.getOnly(this);
			}

			// With site id "s1" and user "u7", the key is "s1_ISME9754_u7".
			muserid = Receivechat.Getsiteid(this) + "_ISME9754_" + userid;
			LorrolorUtils.t = true;
			ListService.getInstance().getService(this, muserid, ndb);

			// Cuts the string after its first "]", so "siteid[12]float[3]" leaves rest as
			// "float[3]" for the second parse.
			String first = siteidsub.substring(0, siteidsub.indexOf("]") + 1);
			String rest = siteidsub.replace(first, "");
			System.out.println(first);
			int fff = rest.indexOf("float[");
			int fffl = rest.indexOf("]");
			if (fff >= 0 && fffl > fff) {
				String siteidF2 = rest.substring(fff, fffl);
				String wiid3 = siteidF2.substring("float[".length());
			}
			if (LorrolorUtils.logFlag) {
				Log.e("ddddddddddddd", siteidsub);
			}
		} catch (IOException e) {
			if (LorrolorUtils.logFlag) {
				Log.e(".....", "//////////////");
			}
		}
		// Sits outside the try, so the activity closes whether or not the setup threw IOException.
		finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
