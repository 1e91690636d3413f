/*
 * Part of the shop backend stand-in (see ShopServer): the shell area's calls over the catalogue
 * (stubs/data/catalogue.json): home page, recommended goods, categories and articles
 * (Cart/get_cart_goods_number is CartPages' call).
 */
package com.vallalix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppApi {
	/** Recommended goods per page (App/index page 1, App/goodsList page p). */
	static final int PAGE_SIZE = 6;

	static void register(ShopServer s) {
		ShopData d = s.data;

		s.api("App", "index", req -> {
			JSONObject user = req.user();
			JSONObject out = new JSONObject();
			out.put("SESS_ID", ShopServer.md5("sess" + d.nextId() + System.nanoTime()));
			JSONArray banner = new JSONArray();
			JSONArray seed = d.list("homeBanners");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject b = seed.getJSONObject(i);
				banner.put(new JSONObject().put("head_banner", d.img(b.getString("head_banner")))
						.put("type", b.getString("type")).put("target_id", b.getString("target_id")));
			}
			out.put("banner", banner);
			JSONArray floors = new JSONArray();
			JSONArray fseed = d.list("homeFloors");
			for (int i = 0; i < fseed.length(); i++) {
				floors.put(floor(d, fseed.getJSONObject(i)));
			}
			out.put("floor", floors);
			out.put("goods", new JSONObject().put("title", "为你推荐").put("list", recommended(d, user, pageOf(req.param("p")))));
			return out;
		});

		s.api("App", "goodsList", req -> {
			JSONArray list = recommended(d, req.user(), pageOf(req.param("p")));
			JSONObject out = new JSONObject();
			if (list.length() > 0) {
				out.put("goods", list);
			}
			return out;
		});

		s.api("App", "category", req -> {
			JSONArray cate = new JSONArray();
			JSONArray seed = d.list("categories");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject c = seed.getJSONObject(i);
				JSONArray child = new JSONArray();
				JSONArray cs = c.getJSONArray("child");
				for (int j = 0; j < cs.length(); j++) {
					JSONObject ch = cs.getJSONObject(j);
					child.put(new JSONObject().put("cate_id", ch.getString("cate_id")).put("cate_name", ch.getString("cate_name"))
							.put("advert", d.img(ch.getString("advert"))));
				}
				cate.put(new JSONObject().put("cate_id", c.getString("cate_id")).put("cate_name", c.getString("cate_name"))
						.put("advert", d.img(c.getString("advert"))).put("advert_url", c.getString("advert_url")).put("child", child));
			}
			JSONArray brand = new JSONArray();
			JSONArray bs = d.list("brands");
			for (int i = 0; i < bs.length(); i++) {
				JSONObject b = bs.getJSONObject(i);
				brand.put(new JSONObject().put("title", b.getString("brandName")).put("type", b.getString("type"))
						.put("image", d.img(b.getString("image"))).put("url", b.getString("url")));
			}
			return new JSONObject().put("cate", cate).put("brand", brand);
		});

		s.api("App", "articleList", req -> {
			JSONArray list = new JSONArray();
			JSONArray cats = d.list("articleCategories");
			JSONArray arts = d.list("articles");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = cats.getJSONObject(i);
				JSONArray items = new JSONArray();
				for (int j = 0; j < arts.length(); j++) {
					JSONObject a = arts.getJSONObject(j);
					if (a.getString("cate_id").equals(c.getString("cate_id"))) {
						items.put(new JSONObject().put("aid", a.getString("aid")).put("title", a.getString("title")));
					}
				}
				list.put(new JSONObject().put("cate_id", c.getString("cate_id")).put("cate_name", c.getString("cate_name"))
						.put("list", items));
			}
			return new JSONObject().put("list", list);
		});

		s.api("App", "article", req -> {
			JSONObject a = d.find("articles", "aid", req.param("id"));
			if (a == null) {
				throw new ShopServer.Fail("1", "文章不存在");
			}
			return new JSONObject().put("article", new JSONObject().put("aid", a.getString("aid"))
					.put("title", a.getString("title")).put("add_time", a.getString("add_time"))
					.put("content", a.getString("content")));
		});

	}

	/** Whether the user keeps the goods among the favourites: favorites = [{userId, type "0", favoriteValue goodsId}]. */
	public static boolean isFavorite(ShopData d, JSONObject user, String goodsId) throws Exception {
		if (user == null) {
			return false;
		}
		JSONArray fav = d.list("favorites");
		for (int i = 0; i < fav.length(); i++) {
			JSONObject f = fav.getJSONObject(i);
			if (user.getString("userId").equals(f.optString("userId")) && "0".equals(f.optString("type", "0"))
					&& goodsId.equals(f.optString("favoriteValue"))) {
				return true;
			}
		}
		return false;
	}

	/** A goods as the app's lists read it: goodsId, goodsName, price, defaultImage, isFavorite. */
	public static JSONObject goodsRow(ShopData d, JSONObject g, JSONObject user) throws Exception {
		return new JSONObject().put("goodsId", g.getString("goodsId")).put("goodsName", g.getString("goodsName"))
				.put("price", g.getString("price")).put("defaultImage", d.img(g.getString("defaultImage")))
				.put("isFavorite", isFavorite(d, user, g.getString("goodsId")) ? "1" : "0");
	}

	private static int pageOf(String p) {
		try {
			return Math.max(1, Integer.parseInt(p));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** Page p of the recommended goods: the best sellers first. */
	static JSONArray recommended(ShopData d, JSONObject user, int p) throws Exception {
		JSONArray all = d.list("goods");
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			goods.add(all.getJSONObject(i));
		}
		goods.sort((a, b) -> b.optInt("sales") - a.optInt("sales"));
		JSONArray out = new JSONArray();
		for (int i = (p - 1) * PAGE_SIZE; i < Math.min(goods.size(), p * PAGE_SIZE); i++) {
			out.put(goodsRow(d, goods.get(i), user));
		}
		return out;
	}

	/** A home floor: entries that point at a goods take its name, price and picture from the catalogue. */
	static JSONObject floor(ShopData d, JSONObject f) throws Exception {
		JSONObject out = new JSONObject().put("layoutType", f.getInt("layoutType")).put("title", f.getString("title"));
		if (f.has("floorType")) {
			out.put("floorType", f.getString("floorType")).put("floorTarget", f.getString("floorTarget")).put("id", f.getString("id"));
		}
		JSONArray info = new JSONArray();
		JSONArray seed = f.getJSONArray("info");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject e = seed.getJSONObject(i);
			JSONObject o = new JSONObject().put("infoType", e.getString("infoType")).put("img_ad_url", e.getString("img_ad_url"));
			JSONObject g = "goods".equals(e.getString("infoType")) ? d.find("goods", "goodsId", e.getString("img_ad_url")) : null;
			if (g != null) {
				o.put("img_ad_title", g.getString("goodsName")).put("price", g.getString("price"));
			}
			o.put("img_ad", d.img(e.has("img_ad") ? e.getString("img_ad") : g.getString("defaultImage")));
			info.put(o);
		}
		return out.put("info", info);
	}
}
