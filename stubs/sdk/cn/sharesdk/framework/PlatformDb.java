/*
 * Stand-in for the ShareSDK social sign-in and share SDK, which cannot be had here (a sign-in
 * service): only the members the app calls. It does not reach any network; see README.
 */
package cn.sharesdk.framework;

/** The account that a sign-in gave: token, user id and name. */
public class PlatformDb {
	String token;
	String userId;
	String userName;

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
