/*
 * Part of the shop backend stand-in (see ShopServer): the Mine tab's calls — the user's points,
 * balance and background, order counts by status, the app's current version, the user's coupons,
 * the news flash and the recharge rebate. Seed: stubs/data/mine.json.
 */
package com.vallalix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

class MineApi {
	static void register(final ShopServer s) {
		final ShopData d = s.data;

		s.api("Member", "userInfo", req -> {
			JSONObject u = req.needUser();
			String bg = u.optString("userBgImg", "");
			JSONObject data = new JSONObject()
					.put("userBgImg", bg.isEmpty() ? "" : d.img(bg))
					.put("jifen", u.optString("jifen", "0"))
					.put("money", u.optString("money", "0.00"));
			return new JSONObject().put("data", data);
		});

		s.api("Member", "list_allorder_status", req -> {
			String userId = req.needUser().getString("userId");
			int[] n = new int[5];
			JSONArray orders = d.list("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				if (userId.equals(o.optString("userId"))) {
					String st = o.optString("status");
					if (st.length() == 1 && st.charAt(0) >= '1' && st.charAt(0) <= '4') {
						n[st.charAt(0) - '0']++;
					}
				}
			}
			return new JSONObject().put("payOrderNumber", n[1]).put("shipOrderNumber", n[2])
					.put("receOrderNumber", n[3]).put("evaOrderNumber", n[4]);
		});

		s.api("App", "get_new_version", req -> {
			JSONObject v = d.find("app_versions", "platform", req.param("platform"));
			if (v == null) {
				throw new ShopServer.Fail("1", "没有该平台的版本");
			}
			return new JSONObject().put("version", v.getString("version"))
					.put("downloadURL", s.url("m.store.example", v.getString("downloadPath")));
		});

		s.api("Member", "list_coupon", req -> {
			String userId = req.needUser().getString("userId");
			JSONObject all = d.db.optJSONObject("user_coupons");
			JSONArray mine = all == null ? null : all.optJSONArray(userId);
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			JSONArray out = new JSONArray();
			for (int i = 0; mine != null && i < mine.length(); i++) {
				JSONObject c = mine.getJSONObject(i);
				if (!req.param("type").equals(c.optString("type"))) {
					continue;
				}
				JSONObject row = new JSONObject();
				for (Iterator<String> it = c.keys(); it.hasNext();) {
					String k = it.next();
					row.put(k, String.valueOf(c.get(k)));
				}
				// an unused coupon past its end date is reported as expired
				if ("1".equals(row.optString("couponStatus")) && row.optString("endTime").compareTo(today) < 0) {
					row.put("couponStatus", "4");
				}
				out.put(row);
			}
			return new JSONObject().put("couponList", out);
		});

		s.api("App", "newsflash", req -> {
			JSONArray news = d.list("news");
			JSONArray out = new JSONArray();
			for (int i = 0; i < news.length(); i++) {
				JSONObject n = news.getJSONObject(i);
				out.put(new JSONObject().put("aid", n.getString("aid")).put("title", n.getString("title"))
						.put("add_time", n.getString("add_time")));
			}
			return new JSONObject().put("list", out);
		});

		s.api("App", "news", req -> {
			JSONObject n = d.find("news", "aid", req.param("id"));
			if (n == null) {
				throw new ShopServer.Fail("1", "快报不存在");
			}
			return new JSONObject().put("article", new JSONObject().put("title", n.getString("title"))
					.put("add_time", n.getString("add_time")).put("content", n.getString("content")));
		});

		s.api("Cashier", "rebates", req -> {
			req.needUser();
			JSONObject r = d.db.getJSONObject("recharge");
			return new JSONObject().put("data", new JSONObject().put("rebates", r.getString("rebates"))
					.put("notifyUrl", s.url("m.store.example", r.getString("notifyPath"))));
		});
	}
}
