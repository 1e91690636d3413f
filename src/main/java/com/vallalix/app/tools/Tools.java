/*
 * Static helpers used around requests: tests for empty and numeric strings, network state, the
 * current time as Unix seconds or as a formatted string, an MD5 hex digest, the default language,
 * and the first non-loopback IPv4 address.
 */
package com.vallalix.app.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class Tools {

	/** null、空串或 "null" 都算空 */
	public static boolean isNull(String str) {
		// "  " counts as empty through trim, but " null " does not, because the "null" comparison
		// uses the untrimmed string.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isNum(String str) {
		// Accepts unsigned decimals only: "12" and "3.5" pass, while "-1", ".5" and "1e3" fail.
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}

	public static boolean isAccessNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 请求时间：秒 */
	public static String getNowTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String getNowTimeStr() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes as two hex digits, giving 32 lowercase
				// characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4, so IPv6 addresses are skipped; if none is found
					// the method returns an empty string.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
