package com.vallalix.app.activity.phone.store;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallalix.app.TestShop;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.stub.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared by the store and promotion tests: a logged-in buyer and the lists' own adapters. */
final class StoreTestSupport {
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A buyer known to the shop stand-in, logged in on the device as the login screen leaves it. */
	static String login(String userId) throws Exception {
		ShopServer s = TestShop.server();
		synchronized (s.data) {
			if (s.data.find("users", "userId", userId) == null) {
				s.data.list("users").put(new JSONObject().put("userId", userId).put("userName", "buyer" + userId)
						.put("token", "tok" + userId));
			}
		}
		VerbierData.setUserInfo(app(), "userName", "buyer" + userId);
		VerbierData.setUserInfo(app(), "userId", userId);
		VerbierData.setUserInfo(app(), "token", "tok" + userId);
		return userId;
	}

	/** The list's adapter without the XListView's header and footer, or null before it is set. */
	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The coupons the stand-in keeps for a user (what Member/list_coupon lists). */
	static JSONArray userCoupons(String userId) throws Exception {
		JSONObject all = TestShop.server().data.db.optJSONObject("user_coupons");
		return all == null || !all.has(userId) ? new JSONArray() : all.getJSONArray(userId);
	}

	private StoreTestSupport() {
	}
}
