/*
 * Holds process-wide static settings and small helpers. The settings are the server base
 * addresses, a log switch and the last picked bitmap; the helpers cover the device id, URL
 * encoding, date checks and reading the sdk asset. The server fields start out null and are used
 * as URL prefixes, for example in the image upload.
 */
package com.lorrolor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LorrolorUtils {
	
	
	public static String mAgentserver = null;
	public static String mManageserver=null;
	public static String mFileserver=null;
	public static String trailserver=null;

	public static Boolean mface=true;
	public static Bitmap Bp;
	
	/**
	 * Gates the debug Log calls in these classes, and is off by default.
	 */
	public static Boolean logFlag = false;
	public static String sid;
	public static boolean t = true;
	public static int mTimer=0;  
	  
	
	public static String getOnly(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device id needs the phone-state permission.
		String IMEI = telephonyManager.getDeviceId();
		if (LorrolorUtils.logFlag) {
			Log.e("IMEI++++++++++++++++++", IMEI);
		}
		return IMEI;
	}

	public static String getString(String query) throws UnsupportedEncodingException {
		// Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c".
		String enString = URLEncoder.encode(query, "utf-8");
		return enString;
	}
	
	
   /**
    * Returns true only when mtime, read as yyyy-MM-dd HH:mm:ss, falls on today's year, month and
    * day in the default time zone. Unparseable input leaves now2 null, so the result is false.
    */
   public static boolean getMtime(String mtime){
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now2 = null;
		try {
			now2 = formatter.parse(mtime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		Date now1=new Date();
		String hehe = formatter.format(now1);
		try {
			Date now=formatter.parse(hehe);
			if (now2 != null && now2.getYear()==now.getYear() && now2.getMonth()==now.getMonth() && now2.getDate()==now.getDate()) {
				return true;
			}
		} catch (ParseException e) {
		}
		
		return false;
	}
	
	
	public static String gettime() throws ParseException{    
        // Formatting and re-parsing the time drops the milliseconds, so a time ending in 456 ms
        // comes back ending in 000.
        Date now = new Date();   
        SimpleDateFormat   dateFormat   =   new   SimpleDateFormat("yyyy/MM/dd HH:mm:ss");   
        String   hehe   = dateFormat.format(now);   
        Date   date   =   dateFormat.parse(hehe);
        return date.getTime()+"";  
	}
	
	
	/**
	 * 服务器地址的设置: 系统属性 lorrolor.server 有值时, "http://主机/路径" 变为 "<lorrolor.server>/主机/路径"
	 */
	public static String host(String url) {
		String server = System.getProperty("lorrolor.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^https?://", server + "/");
	}

	/**
	 * Joins all lines of the sdk asset with no separator, using the default charset; IOException
	 * reaches the caller.
	 */
	public static String getfloat(Context context) throws IOException{
			InputStreamReader inputReader = null;
			inputReader = new InputStreamReader(context.getResources().getAssets().open("sdk"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String siteidsub = "";
			String line="";
			while((line = bufReader.readLine()) != null){
				siteidsub +=line;
			}
			return siteidsub;
		}
	
	
}
