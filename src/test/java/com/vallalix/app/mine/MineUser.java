package com.vallalix.app.mine;

import com.vallalix.app.TestShop;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.stub.ShopServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The Mine tests' logged-in user: a user of the server stand-in, stored in the app as a login stores it. */
final class MineUser {
	static JSONObject login(String userId) {
		try {
			ShopServer s = TestShop.server();
			JSONObject u = s.data.find("users", "userId", userId);
			if (u == null) {
				u = new JSONObject().put("userId", userId).put("userName", "mine" + userId).put("token", "t" + userId)
						.put("payPassword", "").put("headImg", "").put("money", "88.00").put("jifen", "66")
						.put("userBgImg", "/users/bg" + userId + ".png");
				s.data.list("users").put(u);
			}
			VerbierData.setUserInfo(RuntimeEnvironment.getApplication(), u, "");
			return u;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
