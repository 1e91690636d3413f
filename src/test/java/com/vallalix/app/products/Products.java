package com.vallalix.app.products;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallalix.app.TestShop;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.stub.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers of the products tests: a signed-in user on the shop stand-in and reading goods lists. */
final class Products {
	static ShopServer server() {
		ShopServer s = TestShop.server();
		System.setProperty("vallalix.server", s.base);
		return s;
	}

	/** A new user on the server, signed in on the device as a login reply would leave it. */
	static String signIn() throws Exception {
		ShopServer s = server();
		JSONObject u;
		synchronized (s.data) {
			String id = s.data.nextId();
			u = new JSONObject().put("userId", id).put("userName", "buyer" + id).put("passWord", "123456")
					.put("payPassword", "").put("token", "t" + id).put("headImg", "");
			s.data.list("users").put(u);
		}
		VerbierData.setUserInfo(RuntimeEnvironment.getApplication(), u, null);
		return u.getString("userId");
	}

	/** The goods values (goods_name, goods_id ...) of a two-per-row goods list, in order. */
	static List<String> goods(ListView list, String key) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		for (int i = 0; a != null && i < a.getCount(); i++) {
			HomeData d = (HomeData) a.getItem(i);
			for (Map<String, String> m : new Map[] { d.getGoodsLeftMap(), d.getGoodsRightMap() }) {
				if (m != null && m.containsKey(key)) {
					out.add(m.get(key));
				}
			}
		}
		return out;
	}

	/** The favourites the server keeps for a user: "type:value" entries. */
	static List<String> favorites(String userId) throws Exception {
		List<String> out = new ArrayList<String>();
		JSONArray fav = server().data.list("favorites");
		for (int i = 0; i < fav.length(); i++) {
			JSONObject f = fav.getJSONObject(i);
			if (userId.equals(f.optString("userId"))) {
				out.add(f.optString("type") + ":" + f.optString("favoriteValue"));
			}
		}
		return out;
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}
}
