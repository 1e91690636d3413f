/*
 * Stand-in for the ShareSDK social sign-in and share SDK, which cannot be had here (a sign-in
 * service): only the members the app calls. It does not reach any network; see README.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
