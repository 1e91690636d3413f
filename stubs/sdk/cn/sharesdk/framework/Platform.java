/*
 * Stand-in for the ShareSDK social sign-in and share SDK, which cannot be had here (a sign-in
 * service): only the members the app calls. It does not reach any network; see README.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

/**
 * One sign-in platform. authorize() and showUser() sign in on a worker thread, as the real SDK
 * calls back, with this device's account of the platform (made once, kept until removeAccount).
 */
public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return Math.abs(name.hashCode() % 100) + 1;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void authorize() {
		signIn(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		signIn(ACTION_USER_INFOR);
	}

	public void removeAccount() {
		db.token = null;
		db.userId = null;
		db.userName = null;
	}

	private void signIn(final int action) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (db) {
					if (db.userId == null) {
						db.userId = name.toLowerCase() + "_" + UUID.randomUUID().toString().substring(0, 8);
						db.userName = name + "用户" + db.userId.substring(db.userId.length() - 4);
					}
					db.token = UUID.randomUUID().toString();
				}
				if (l != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", db.userId);
					res.put("nickname", db.userName);
					l.onComplete(Platform.this, action, res);
				}
			}
		}).start();
	}
}
