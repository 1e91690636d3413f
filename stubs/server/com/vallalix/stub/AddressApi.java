/*
 * Part of the shop backend stand-in (see ShopServer): the user's delivery addresses
 * (Member/list_address, add_address, edit_address, delete_address, edit_default_address),
 * kept in the state collection "addresses", one object per address with its userId.
 */
package com.vallalix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class AddressApi {
	/** The fields of an address as the app reads them (all strings). */
	static final String[] FIELDS = { "addressId", "consignee", "regionName", "regionId", "address", "mobile", "phone",
			"zipcode", "isDefault" };

	static void register(ShopServer s) {
		s.api("Member", "list_address", req -> {
			JSONObject u = req.needUser();
			JSONArray out = new JSONArray();
			for (JSONObject a : of(s.data, u.getString("userId"))) {
				JSONObject row = new JSONObject();
				for (String f : FIELDS) {
					row.put(f, a.optString(f));
				}
				out.put(row);
			}
			return new JSONObject().put("addressList", out);
		});
		s.api("Member", "add_address", req -> {
			JSONObject u = req.needUser();
			String userId = u.getString("userId");
			JSONObject a = new JSONObject().put("addressId", s.data.nextId()).put("userId", userId).put("phone", "");
			fill(s.data, a, req);
			boolean first = of(s.data, userId).length == 0;
			s.data.list("addresses").put(a);
			if (first || "1".equals(a.getString("isDefault"))) {
				makeDefault(s.data, userId, a);
			}
			return new JSONObject().put("addressId", a.getString("addressId"));
		});
		s.api("Member", "edit_address", req -> {
			JSONObject u = req.needUser();
			JSONObject a = mine(s.data, u, req.param("addressId"));
			fill(s.data, a, req);
			if ("1".equals(a.getString("isDefault"))) {
				makeDefault(s.data, u.getString("userId"), a);
			}
			return new JSONObject();
		});
		s.api("Member", "delete_address", req -> {
			JSONObject u = req.needUser();
			JSONObject a = mine(s.data, u, req.param("addressId"));
			JSONArray all = s.data.list("addresses");
			for (int i = 0; i < all.length(); i++) {
				if (all.get(i) == a) {
					all.remove(i);
					break;
				}
			}
			// the first remaining address becomes the default when the default is deleted
			JSONObject[] left = of(s.data, u.getString("userId"));
			if ("1".equals(a.getString("isDefault")) && left.length > 0) {
				makeDefault(s.data, u.getString("userId"), left[0]);
			}
			return new JSONObject();
		});
		s.api("Member", "edit_default_address", req -> {
			JSONObject u = req.needUser();
			makeDefault(s.data, u.getString("userId"), mine(s.data, u, req.param("addressId")));
			return new JSONObject();
		});
	}

	/** The addresses of a user, in the order they were added. */
	static JSONObject[] of(ShopData data, String userId) throws Exception {
		JSONArray all = data.list("addresses");
		java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (userId.equals(all.getJSONObject(i).optString("userId"))) {
				out.add(all.getJSONObject(i));
			}
		}
		return out.toArray(new JSONObject[0]);
	}

	/** The user's default address (or the first one), or null when the user has none. */
	static JSONObject defaultOf(ShopData data, String userId) throws Exception {
		JSONObject[] mine = of(data, userId);
		for (JSONObject a : mine) {
			if ("1".equals(a.optString("isDefault"))) {
				return a;
			}
		}
		return mine.length > 0 ? mine[0] : null;
	}

	private static JSONObject mine(ShopData data, JSONObject user, String addressId) throws Exception {
		for (JSONObject a : of(data, user.getString("userId"))) {
			if (a.getString("addressId").equals(addressId)) {
				return a;
			}
		}
		throw new ShopServer.Fail("1", "收货地址不存在");
	}

	private static void fill(ShopData data, JSONObject a, ShopServer.Request req) throws Exception {
		String[][] need = { { "consignee", "请填写收货人姓名" }, { "mobile", "请填写手机号码" }, { "regionId", "请选择所在地区" },
				{ "address", "请填写详细地址" } };
		for (String[] n : need) {
			if (req.param(n[0]).trim().isEmpty()) {
				throw new ShopServer.Fail("1", n[1]);
			}
		}
		a.put("consignee", req.param("consignee").trim());
		a.put("mobile", req.param("mobile").trim());
		a.put("regionId", req.param("regionId"));
		a.put("regionName", req.param("regionName"));
		a.put("address", req.param("address").trim());
		a.put("zipcode", req.param("zipcode"));
		a.put("isDefault", "1".equals(req.param("isDefault")) ? "1" : "0");
	}

	private static void makeDefault(ShopData data, String userId, JSONObject chosen) throws Exception {
		for (JSONObject a : of(data, userId)) {
			a.put("isDefault", a == chosen ? "1" : "0");
		}
	}
}
