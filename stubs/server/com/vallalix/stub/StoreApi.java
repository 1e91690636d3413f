/*
 * Part of the shop backend stand-in (see ShopServer): store home, store categories and goods
 * list, claiming a store coupon, the group-buy list. Works over the catalogue (goods, stores) and
 * the seed stubs/data/stores.json (store_floors, store_categories, store_coupons, tuangou).
 */
package com.vallalix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers five request handlers on the server, each answering from the shared ShopData: a store
 * home page built from the store record and its floor layout, a two-level store category tree, a
 * goods list that is filtered by category and keyword, sorted, and paged ten at a time, claiming a
 * coupon into per-user lists kept in d.db while holding a lock on d, and group-buy entries. Shared
 * helpers pick a store's goods, collect a category's goods ids, shape goods summaries with d.img
 * image paths and an optional favourite flag, and parse numbers, giving 0 for text that does not
 * parse.
 */
class StoreApi {
	static final int PAGE = 10;

	static void register(ShopServer s) {
		ShopData d = s.data;

		s.api("App", "store", req -> {
			String storeId = req.param("storeId");
			JSONObject store = d.find("stores", "storeId", storeId);
			JSONObject home = d.find("store_floors", "storeId", storeId);
			if (store == null) {
				throw new ShopServer.Fail("1", "店铺不存在");
			}
			JSONObject user = req.user();
			JSONObject out = new JSONObject();
			out.put("storeId", storeId);
			out.put("storeName", store.getString("storeName"));
			out.put("isFavorite", user != null && isFavorite(d, user.getString("userId"), "1", storeId) ? "1" : "0");
			out.put("lorrolorId", home == null ? storeId : home.optString("lorrolorId", storeId));
			JSONArray banner = new JSONArray();
			JSONArray floor = new JSONArray();
			if (home != null) {
				JSONArray b = home.getJSONArray("banner");
				for (int i = 0; i < b.length(); i++) {
					JSONObject o = new JSONObject(b.getJSONObject(i).toString());
					o.put("head_banner", d.img(o.getString("head_banner")));
					banner.put(o);
				}
				JSONArray f = home.getJSONArray("floor");
				for (int i = 0; i < f.length(); i++) {
					JSONObject o = new JSONObject(f.getJSONObject(i).toString());
					JSONArray info = o.getJSONArray("info");
					for (int j = 0; j < info.length(); j++) {
						JSONObject in = info.getJSONObject(j);
						in.put("img_ad", d.img(in.getString("img_ad")));
					}
					floor.put(o);
				}
			}
			out.put("banner", banner);
			out.put("floor", floor);
			List<JSONObject> goods = storeGoods(d, storeId);
			JSONArray custom = new JSONArray();
			if (home != null) {
				JSONArray ids = home.getJSONArray("customGoods");
				for (int i = 0; i < ids.length(); i++) {
					JSONObject g = d.find("goods", "goodsId", ids.getString(i));
					if (g != null) {
						custom.put(item(d, g, null));
					}
				}
			}
			out.put("customGoodsTitle", home == null ? "" : home.optString("customGoodsTitle"));
			out.put("customGoodsList", custom);
			// 新品：按上架时间倒序取前 4 个
			List<JSONObject> newest = new ArrayList<JSONObject>(goods);
			newest.sort(Comparator.comparing((JSONObject g) -> g.optString("addTime")).reversed());
			JSONArray newList = new JSONArray();
			for (int i = 0; i < newest.size() && i < 4; i++) {
				newList.put(item(d, newest.get(i), null));
			}
			out.put("newGoodsList", newList);
			JSONArray all = new JSONArray();
			for (JSONObject g : goods) {
				all.put(item(d, g, null));
			}
			out.put("allGoodsList", all);
			return out;
		});

		s.api("App", "get_store_category", req -> {
			String storeId = req.param("storeId");
			JSONArray list = new JSONArray();
			JSONArray cates = d.list("store_categories");
			for (int i = 0; i < cates.length(); i++) {
				JSONObject c = cates.getJSONObject(i);
				if (c.getString("storeId").equals(storeId) && c.getString("parent_id").equals("0")) {
					JSONArray child = new JSONArray();
					for (int j = 0; j < cates.length(); j++) {
						JSONObject k = cates.getJSONObject(j);
						if (k.getString("parent_id").equals(c.getString("cate_id"))) {
							child.put(new JSONObject().put("cate_id", k.getString("cate_id")).put("cate_name",
									k.getString("cate_name")));
						}
					}
					list.put(new JSONObject().put("cate_id", c.getString("cate_id"))
							.put("cate_name", c.getString("cate_name")).put("child", child));
				}
			}
			return new JSONObject().put("categoryList", list);
		});

		s.api("App", "store_list", req -> {
			String storeId = req.param("storeId");
			String cateId = req.param("cateId");
			String keyword = req.param("keyword").trim();
			JSONObject user = req.user();
			List<String> inCate = cateId.isEmpty() ? null : cateGoods(d, storeId, cateId);
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject g : storeGoods(d, storeId)) {
				if (inCate != null && !inCate.contains(g.getString("goodsId"))) {
					continue;
				}
				if (!keyword.isEmpty() && !g.getString("goodsName").contains(keyword)) {
					continue;
				}
				hits.add(g);
			}
			String order = req.param("order");
			String field = order.startsWith("sales") ? "sales" : order.startsWith("price") ? "price" : "views";
			Comparator<JSONObject> by = Comparator.comparingDouble(g -> g.optDouble(field, 0));
			hits.sort(order.endsWith("_asc") ? by : by.reversed());
			int page = (int) Math.max(1, num(req.param("pageIndex")));
			JSONArray goods = new JSONArray();
			for (int i = (page - 1) * PAGE; i < hits.size() && i < page * PAGE; i++) {
				goods.put(item(d, hits.get(i), user));
			}
			return new JSONObject().put("total", String.valueOf(hits.size())).put("goods", goods);
		});

		s.api("Member", "add_coupon", req -> {
			JSONObject user = req.needUser();
			String couponId = req.param("couponId");
			JSONObject coupon = d.find("store_coupons", "couponId", couponId);
			if (coupon == null || !coupon.getString("storeId").equals(req.param("storeId"))) {
				throw new ShopServer.Fail("1", "优惠券不存在");
			}
			synchronized (d) {
				if (!d.db.has("user_coupons")) {
					d.db.put("user_coupons", new JSONObject());
				}
				JSONObject all = d.db.getJSONObject("user_coupons");
				String userId = user.getString("userId");
				if (!all.has(userId)) {
					all.put(userId, new JSONArray());
				}
				JSONArray mine = all.getJSONArray(userId);
				for (int i = 0; i < mine.length(); i++) {
					if (couponId.equals(mine.getJSONObject(i).optString("couponId"))) {
						throw new ShopServer.Fail("1", "您已领取过该优惠券");
					}
				}
				JSONObject store = d.find("stores", "storeId", coupon.getString("storeId"));
				mine.put(new JSONObject().put("couponId", couponId)
						.put("couponPrice", coupon.getString("couponPrice"))
						.put("minAmount", coupon.getString("minAmount"))
						.put("startTime", coupon.getString("startTime"))
						.put("endTime", coupon.getString("endTime"))
						.put("couponStatus", "1")
						.put("storeId", coupon.getString("storeId"))
						.put("storeName", store == null ? "" : store.getString("storeName"))
						.put("type", "0"));
			}
			return new JSONObject();
		});

		s.api("Gbuy", "get_tuangou", req -> {
			String storeId = req.param("storeId");
			JSONArray list = new JSONArray();
			JSONArray all = d.list("tuangou");
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				JSONObject g = d.find("goods", "goodsId", t.getString("goodsId"));
				if (g == null || (!storeId.isEmpty() && !storeId.equals(t.getString("storeId")))) {
					continue;
				}
				list.put(new JSONObject().put("goods_id", g.getString("goodsId"))
						.put("goods_name", g.getString("goodsName")).put("price", t.getString("price"))
						.put("default_image", d.img(g.getString("defaultImage"))));
			}
			return new JSONObject().put("goods", new JSONObject().put("list", list));
		});
	}

	/** The catalogue's goods of a store, in catalogue order. */
	static List<JSONObject> storeGoods(ShopData d, String storeId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray goods = d.list("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			if (storeId.equals(g.optString("storeId"))) {
				out.add(g);
			}
		}
		return out;
	}

	/** The goods ids filed under a store category and its child categories. */
	static List<String> cateGoods(ShopData d, String storeId, String cateId) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray cates = d.list("store_categories");
		for (int i = 0; i < cates.length(); i++) {
			JSONObject c = cates.getJSONObject(i);
			if (c.getString("storeId").equals(storeId)
					&& (c.getString("cate_id").equals(cateId) || c.getString("parent_id").equals(cateId))) {
				JSONArray g = c.getJSONArray("goods");
				for (int j = 0; j < g.length(); j++) {
					ids.add(g.getString(j));
				}
			}
		}
		return ids;
	}

	static JSONObject item(ShopData d, JSONObject g, JSONObject user) throws Exception {
		JSONObject o = new JSONObject().put("goodsId", g.getString("goodsId")).put("goodsName", g.getString("goodsName"))
				.put("price", g.getString("price")).put("defaultImage", d.img(g.getString("defaultImage")));
		if (user != null) {
			o.put("isFavorite", isFavorite(d, user.getString("userId"), "0", g.getString("goodsId")) ? "1" : "0");
		}
		return o;
	}

	/** Whether the user's favourites (Member add_favorite) hold this goods ("0") or store ("1"). */
	static boolean isFavorite(ShopData d, String userId, String type, String value) throws Exception {
		JSONArray fav = d.list("favorites");
		for (int i = 0; i < fav.length(); i++) {
			JSONObject f = fav.getJSONObject(i);
			if (userId.equals(f.optString("userId")) && type.equals(f.optString("type"))
					&& value.equals(f.optString("favoriteValue"))) {
				return true;
			}
		}
		return false;
	}

	static long num(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
