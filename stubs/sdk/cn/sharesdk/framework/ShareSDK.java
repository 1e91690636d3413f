/*
 * Stand-in for the ShareSDK social sign-in and share SDK, which cannot be had here (a sign-in
 * service): only the members the app calls. It does not reach any network; see README.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static synchronized Platform getPlatform(String name) {
		if (appContext == null) {
			throw new IllegalStateException("ShareSDK.initSDK must be called first");
		}
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		return p;
	}

	public static Platform getPlatform(Context context, String name) {
		initSDK(context);
		return getPlatform(name);
	}
}
