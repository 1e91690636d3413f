/*
 * Part of the shop backend stand-in (see ShopServer): the goods side of the shop over the
 * catalogue (stubs/data/catalogue.json: goods, categories, brands, stores) and the comments seed
 * (stubs/data/comments.json): the search URL (keyword, category, brand, filter, order, paging),
 * Goods/search_goods_id, Goods/index, Goods/comments, Goods/hotGoods; the cart's Cart/add
 * (carts: userId -> [{goodsId, quantity, specId, cartId}]); and the favourites, Member
 * add_favorite / delete_favorite / list_favorite (favorites: [{userId, type, favoriteValue,
 * addTime}], type "0" goods, "1" stores).
 */
package com.vallalix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GoodsApi {
	/** Goods a page of the search URL holds. */
	static final int SEARCH_PAGE = 10;

	static void register(ShopServer s) {
		ShopData d = s.data;

		s.search(req -> search(d, req));

		s.api("Goods", "search_goods_id", req -> {
			JSONObject user = req.user();
			JSONArray out = new JSONArray();
			for (String id : req.param("goodsId").split(",")) {
				JSONObject g = d.find("goods", "goodsId", id.trim());
				if (g != null) {
					out.put(row(d, g, user));
				}
			}
			return new JSONObject().put("goods", out);
		});

		s.api("Goods", "index", req -> {
			JSONObject g = d.find("goods", "goodsId", req.param("id"));
			if (g == null) {
				throw new ShopServer.Fail("1", "商品不存在或已下架");
			}
			JSONObject user = req.user();
			JSONArray images = new JSONArray();
			JSONArray paths = g.optJSONArray("images");
			for (int i = 0; paths != null && i < paths.length(); i++) {
				images.put(new JSONObject().put("URL", d.img(paths.getString(i))));
			}
			if (images.length() == 0) {
				images.put(new JSONObject().put("URL", d.img(g.getString("defaultImage"))));
			}
			JSONObject goods = new JSONObject().put("goodsId", g.getString("goodsId"))
					.put("goodsName", g.getString("goodsName")).put("price", g.getString("price"))
					.put("specId", g.optString("specId", g.getString("goodsId")))
					.put("currType", g.optString("currType", "")).put("shipPrice", g.optString("shipPrice", ""))
					.put("isFavorite", isFavorite(d, user, "0", g.getString("goodsId")) ? "1" : "0")
					.put("description", g.optString("description", "")).put("imageList", images);
			JSONObject st = d.find("stores", "storeId", g.optString("storeId"));
			JSONObject store = new JSONObject().put("storeId", g.optString("storeId"));
			store.put("storeName", st == null ? "" : st.optString("storeName"));
			store.put("storeScoreDescribe", st == null ? "" : st.optString("storeScoreDescribe"));
			store.put("scoreDesPer", st == null ? "" : st.optString("scoreDesPer").replace("%", ""));
			for (String k : new String[] { "zpbz", "qtth", "ttfp" }) {
				store.put(k, st == null ? "0" : st.optString(k, "0"));
			}
			return new JSONObject().put("goods", goods).put("proInfo", g.optString("proInfo", "")).put("storeData", store);
		});

		s.api("Goods", "comments", req -> {
			String goodsId = req.param("goodsId");
			boolean picsOnly = "1".equals(req.param("showPic"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray all = d.db.optJSONArray("comments");
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				JSONArray pics = c.optJSONArray("images");
				if (goodsId.equals(c.optString("goodsId")) && (!picsOnly || (pics != null && pics.length() > 0))) {
					found.add(c);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject c : page(found, num(req.param("pageIndex"), 1), num(req.param("pageSize"), 10))) {
				JSONArray images = new JSONArray();
				JSONArray pics = c.optJSONArray("images");
				for (int i = 0; pics != null && i < pics.length(); i++) {
					images.put(new JSONObject().put("URL", d.img(pics.getString(i))));
				}
				out.put(new JSONObject().put("comment", c.getString("comment")).put("images", images)
						.put("evTime", c.optString("evTime")).put("buyerName", c.optString("buyerName")));
			}
			return new JSONObject().put("comment", out);
		});

		s.api("Goods", "hotGoods", req -> {
			JSONObject user = req.user();
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray all = d.list("goods");
			for (int i = 0; i < all.length(); i++) {
				if (req.param("storeId").equals(all.getJSONObject(i).optString("storeId"))) {
					found.add(all.getJSONObject(i));
				}
			}
			found.sort((a, b) -> b.optInt("sales") - a.optInt("sales"));
			JSONArray out = new JSONArray();
			for (JSONObject g : page(found, num(req.param("pageIndex"), 1), num(req.param("pageSize"), 10))) {
				out.put(row(d, g, user));
			}
			return new JSONObject().put("goods", out);
		});

		s.api("Cart", "add", req -> {
			JSONObject user = req.needUser();
			String goodsId = req.param("goodsId").isEmpty() ? req.param("id") : req.param("goodsId");
			JSONObject g = d.find("goods", "goodsId", goodsId);
			if (g == null) {
				throw new ShopServer.Fail("1", "商品不存在或已下架");
			}
			int quantity = num(req.param("quantity"), 0);
			if (quantity < 1) {
				throw new ShopServer.Fail("1", "购买数量不正确");
			}
			String specId = req.param("specId").isEmpty() ? g.optString("specId", goodsId) : req.param("specId");
			JSONArray cart = cartOf(d, user.getString("userId"));
			synchronized (cart) {
				for (int i = 0; i < cart.length(); i++) {
					JSONObject item = cart.getJSONObject(i);
					if (goodsId.equals(item.optString("goodsId")) && specId.equals(item.optString("specId"))) {
						item.put("quantity", item.optInt("quantity", 1) + quantity);
						return new JSONObject().put("cartId", item.getString("cartId"));
					}
				}
				String cartId = d.nextId();
				cart.put(new JSONObject().put("goodsId", goodsId).put("quantity", quantity).put("specId", specId)
						.put("cartId", cartId));
				return new JSONObject().put("cartId", cartId);
			}
		});

		s.api("Member", "add_favorite", req -> {
			JSONObject user = req.needUser();
			String type = req.param("type").isEmpty() ? "0" : req.param("type");
			String value = req.param("favoriteValue");
			if (type.equals("0") ? d.find("goods", "goodsId", value) == null : d.find("stores", "storeId", value) == null) {
				throw new ShopServer.Fail("1", "收藏的对象不存在");
			}
			JSONArray fav = d.list("favorites");
			synchronized (fav) {
				if (!isFavorite(d, user, type, value)) {
					fav.put(new JSONObject().put("userId", user.getString("userId")).put("type", type)
							.put("favoriteValue", value)
							.put("addTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
				}
			}
			return new JSONObject();
		});

		s.api("Member", "delete_favorite", req -> {
			JSONObject user = req.needUser();
			String type = req.param("type").isEmpty() ? "0" : req.param("type");
			JSONArray fav = d.list("favorites");
			synchronized (fav) {
				for (int i = fav.length() - 1; i >= 0; i--) {
					JSONObject f = fav.getJSONObject(i);
					if (user.getString("userId").equals(f.optString("userId")) && type.equals(f.optString("type", "0"))
							&& req.param("favoriteValue").equals(f.optString("favoriteValue"))) {
						fav.remove(i);
					}
				}
			}
			return new JSONObject();
		});

		s.api("Member", "list_favorite", req -> {
			JSONObject user = req.needUser();
			String type = req.param("type").isEmpty() ? "0" : req.param("type");
			JSONArray out = new JSONArray();
			JSONArray fav = d.list("favorites");
			for (int i = fav.length() - 1; i >= 0; i--) {
				JSONObject f = fav.getJSONObject(i);
				if (!user.getString("userId").equals(f.optString("userId")) || !type.equals(f.optString("type", "0"))) {
					continue;
				}
				if (type.equals("0")) {
					JSONObject g = d.find("goods", "goodsId", f.getString("favoriteValue"));
					if (g != null) {
						out.put(new JSONObject().put("goodsId", g.getString("goodsId")).put("goodsName", g.getString("goodsName"))
								.put("price", g.getString("price")).put("defaultImage", d.img(g.getString("defaultImage"))));
					}
				} else {
					JSONObject st = d.find("stores", "storeId", f.getString("favoriteValue"));
					if (st == null) {
						continue;
					}
					List<JSONObject> goods = new ArrayList<JSONObject>();
					JSONArray all = d.list("goods");
					for (int j = 0; j < all.length(); j++) {
						if (st.getString("storeId").equals(all.getJSONObject(j).optString("storeId"))) {
							goods.add(all.getJSONObject(j));
						}
					}
					goods.sort((a, b) -> b.optInt("sales") - a.optInt("sales"));
					JSONArray list = new JSONArray();
					for (JSONObject g : page(goods, 1, 3)) {
						list.put(new JSONObject().put("goodsId", g.getString("goodsId")).put("goodsName", g.getString("goodsName"))
								.put("price", g.getString("price")).put("defaultImage", d.img(g.getString("defaultImage"))));
					}
					out.put(new JSONObject().put("storeName", st.getString("storeName")).put("storeId", st.getString("storeId"))
							.put("storeLogo", d.img(st.optString("storeLogo"))).put("scoreServe", st.optString("scoreServe"))
							.put("addTime", f.optString("addTime")).put("goodsList", list));
				}
			}
			return new JSONObject().put("favoriteList", out);
		});
	}

	/**
	 * The search URL: goods of a keyword (name or brand), a category (or its children), brands,
	 * free shipping (ep), discount (vd) and a price range, in the order asked, a page at a time;
	 * total counts all matches and brand lists the brands among the goods before the brand filter.
	 */
	static JSONObject search(ShopData d, ShopServer.Request req) throws Exception {
		JSONObject user = req.user();
		String keyword = req.param("keyword").trim();
		Set<String> cates = split(req.param("cate_id"));
		Set<String> brands = split(req.param("brands"));
		double minp = price(req.param("minp"), -1);
		double maxp = price(req.param("maxp"), -1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		Set<String> brandIds = new java.util.LinkedHashSet<String>();
		JSONArray all = d.list("goods");
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			JSONObject brand = d.find("brands", "brandId", g.optString("brandId"));
			if (!keyword.isEmpty() && !g.optString("goodsName").contains(keyword)
					&& (brand == null || !brand.optString("brandName").contains(keyword))) {
				continue;
			}
			if (!cates.isEmpty() && !cates.contains(g.optString("cateId")) && !cates.contains(parentOf(d, g.optString("cateId")))) {
				continue;
			}
			if ("1".equals(req.param("ep")) && !"1".equals(g.optString("freeShip"))) {
				continue;
			}
			if ("1".equals(req.param("vd")) && !"1".equals(g.optString("discount"))) {
				continue;
			}
			double p = price(g.optString("price"), 0);
			if ((minp >= 0 && p < minp) || (maxp >= 0 && p > maxp)) {
				continue;
			}
			brandIds.add(g.optString("brandId"));
			if (!brands.isEmpty() && !brands.contains(g.optString("brandId"))) {
				continue;
			}
			found.add(g);
		}
		String order = req.param("order").isEmpty() ? "view_desc" : req.param("order");
		String field = order.startsWith("sales") ? "sales" : order.startsWith("price") ? "price" : "views";
		Comparator<JSONObject> by = (a, b) -> Double.compare(price(a.optString(field), 0), price(b.optString(field), 0));
		found.sort(order.endsWith("_asc") ? by : by.reversed());
		JSONArray goods = new JSONArray();
		for (JSONObject g : page(found, num(req.param("page"), 1), SEARCH_PAGE)) {
			goods.put(row(d, g, user));
		}
		JSONArray brand = new JSONArray();
		for (String id : brandIds) {
			JSONObject b = d.find("brands", "brandId", id);
			if (b != null) {
				brand.put(new JSONObject().put("brandId", b.getString("brandId")).put("brandName", b.getString("brandName")));
			}
		}
		return new JSONObject().put("total", String.valueOf(found.size())).put("goods", goods).put("brand", brand);
	}

	/** A goods as the app's lists read it. */
	static JSONObject row(ShopData d, JSONObject g, JSONObject user) throws Exception {
		return new JSONObject().put("goodsId", g.getString("goodsId")).put("goodsName", g.getString("goodsName"))
				.put("price", g.getString("price")).put("defaultImage", d.img(g.getString("defaultImage")))
				.put("isFavorite", isFavorite(d, user, "0", g.getString("goodsId")) ? "1" : "0");
	}

	/** Whether the user keeps this goods ("0") or store ("1") among the favourites. */
	static boolean isFavorite(ShopData d, JSONObject user, String type, String value) throws Exception {
		if (user == null) {
			return false;
		}
		JSONArray fav = d.list("favorites");
		for (int i = 0; i < fav.length(); i++) {
			JSONObject f = fav.getJSONObject(i);
			if (user.getString("userId").equals(f.optString("userId")) && type.equals(f.optString("type", "0"))
					&& value.equals(f.optString("favoriteValue"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The user's cart (Cart/add, the cart count and the cart pages); made under the lock, so a request
	 * on another thread can't replace a new cart.
	 */
	static JSONArray cartOf(ShopData d, String userId) throws Exception {
		JSONObject carts = d.db.getJSONObject("carts");
		synchronized (carts) {
			if (!carts.has(userId)) {
				carts.put(userId, new JSONArray());
			}
			return carts.getJSONArray(userId);
		}
	}

	private static String parentOf(ShopData d, String cateId) throws Exception {
		JSONArray top = d.db.optJSONArray("categories");
		for (int i = 0; top != null && i < top.length(); i++) {
			JSONArray child = top.getJSONObject(i).optJSONArray("child");
			for (int j = 0; child != null && j < child.length(); j++) {
				if (cateId.equals(child.getJSONObject(j).optString("cate_id"))) {
					return top.getJSONObject(i).getString("cate_id");
				}
			}
		}
		return null;
	}

	private static <T> List<T> page(List<T> all, int index, int size) {
		int from = Math.max(0, (index - 1) * size);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static Set<String> split(String list) {
		Set<String> out = new HashSet<String>();
		for (String v : list.split(",")) {
			if (!v.trim().isEmpty()) {
				out.add(v.trim());
			}
		}
		return out;
	}

	private static int num(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static double price(String v, double dflt) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
