/*
 * Part of the shop backend stand-in (see ShopServer): the cart and checkout web pages that the
 * app shows in a WebView (Cart/index.html, Order/index/goods/cart.html, the address pages),
 * Cart/get_cart_goods_number (the sum of the quantities) and the Cashier calls of the pay
 * screen (Cashier/index, Cashier/plat_coupon_pay: balance with the pay password and a platform
 * coupon of the user's user_coupons, Cashier/goto_pay: the Alipay order).
 * Carts are the state collection "carts" (userId -> [{goodsId, quantity, specId, cartId}]),
 * orders the collection "orders"; createOrder is the one place an order is made.
 */
package com.vallalix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CartPages {
	/** The web host the app's cart screen names. */
	static final String WEB = "m.store.example";

	static void register(ShopServer s) {
		s.api("Cart", "get_cart_goods_number", req -> {
			JSONArray cart = GoodsApi.cartOf(s.data, req.needUser().getString("userId"));
			int n = 0;
			for (int i = 0; i < cart.length(); i++) {
				n += cart.getJSONObject(i).optInt("quantity", 1);
			}
			return new JSONObject().put("cartGoodsNumber", n);
		});
		s.page("/index.php/Cart/index.html", req -> ShopServer.Reply.html(cartPage(s, req.user())));
		s.page("/index.php/Order/index/goods/cart.html", req -> ShopServer.Reply.html(orderPage(s, req)));
		s.page("/index.php/User/my_address/cart/1.html", req -> ShopServer.Reply.html(addressPage(s, req.user())));
		s.page("/index.php/User/add_addressshow/cart/1.html", req -> ShopServer.Reply.html(page("新增收货地址",
				"<form method=\"post\" action=\"" + s.url(WEB, "/index.php/User/my_address/cart/1.html") + "\">"
						+ "<p>收货人<input name=\"consignee\" value=\"\"/></p><p>手机<input name=\"mobile\" value=\"\"/></p>"
						+ "<p>地址<input name=\"address\" value=\"\"/></p><button type=\"submit\">保存</button></form>")));

		s.api("Cashier", "index", req -> {
			JSONObject u = req.needUser();
			JSONObject o = orderOf(s.data, u, req.param("orderId"));
			JSONObject c = coupon(s.data, u, o, null);
			return new JSONObject().put("data", new JSONObject().put("orderId", o.getString("orderId"))
					.put("orderSn", o.getString("orderSn")).put("orderAmount", o.getString("orderAmount"))
					.put("status", o.getString("status")).put("money", money(u))
					.put("couponId", c == null ? "" : c.getString("couponId"))
					.put("couponPrice", c == null ? "0" : c.getString("couponPrice")));
		});
		s.api("Cashier", "plat_coupon_pay", req -> {
			JSONObject u = req.needUser();
			JSONObject o = unpaid(s.data, u, req.param("orderId"));
			String pwd = u.optString("payPassword");
			if (pwd.isEmpty()) {
				throw new ShopServer.Fail("1", "请先设置支付密码");
			}
			if (!pwd.equals(req.param("payPassword"))) {
				throw new ShopServer.Fail("1", "支付密码错误");
			}
			JSONObject c = null;
			if (!req.param("couponId").isEmpty()) {
				c = coupon(s.data, u, o, req.param("couponId"));
				if (c == null) {
					throw new ShopServer.Fail("1", "优惠券不可用");
				}
			}
			double off = c == null ? 0 : Double.parseDouble(c.getString("couponPrice"));
			double amount = Math.max(0, Double.parseDouble(o.getString("orderAmount")) - off);
			double balance = Double.parseDouble(money(u));
			if (balance < amount) {
				throw new ShopServer.Fail("1", "账户余额不足");
			}
			u.put("money", String.format(Locale.US, "%.2f", balance - amount));
			if (c != null) {
				c.put("couponStatus", "2");
				o.put("couponPrice", String.format(Locale.US, "%.2f", off));
			}
			o.put("status", "2").put("payType", "余额支付").put("payTime", now());
			return new JSONObject().put("data", new JSONObject().put("orderId", o.getString("orderId"))
					.put("money", u.getString("money")));
		});
		s.api("Cashier", "goto_pay", req -> {
			JSONObject u = req.needUser();
			JSONObject o = unpaid(s.data, u, req.param("orderId"));
			return new JSONObject().put("data", new JSONObject().put("orderSn", o.getString("orderSn"))
					.put("orderAmount", o.getString("orderAmount")).put("subject", o.optString("storeName"))
					.put("notifyUrl", s.url(WEB, "/index.php/Cashier/notify.html")));
		});
	}

	/**
	 * Makes an unpaid order (status "1") of the given cart entries for the user (goods plus the
	 * highest shipPrice of its goods), with the user's default address, stores it in "orders" and
	 * takes the entries out of the user's cart.
	 */
	public static JSONObject createOrder(ShopData data, JSONObject user, JSONArray cartItems) throws Exception {
		String userId = user.getString("userId");
		String orderId = data.nextId();
		JSONArray goodsList = new JSONArray();
		double total = 0, ship = 0;
		String storeId = "";
		for (int i = 0; i < cartItems.length(); i++) {
			JSONObject item = cartItems.getJSONObject(i);
			JSONObject g = data.find("goods", "goodsId", item.getString("goodsId"));
			if (g == null) {
				throw new ShopServer.Fail("1", "商品不存在");
			}
			int quantity = item.optInt("quantity", 1);
			double price = Double.parseDouble(g.optString("price", "0"));
			total += price * quantity;
			ship = Math.max(ship, Double.parseDouble(g.optString("shipPrice", "0")));
			if (storeId.isEmpty()) {
				storeId = g.optString("storeId");
			}
			goodsList.put(new JSONObject().put("goodsId", g.getString("goodsId")).put("goodsName", g.optString("goodsName"))
					.put("price", String.format(Locale.US, "%.2f", price)).put("quantity", String.valueOf(quantity))
					.put("specId", item.optString("specId")).put("defaultImage", data.img(g.optString("defaultImage")))
					.put("orderGoodsStatus", "99").put("orderGoodsId", data.nextId()).put("orderId", orderId));
		}
		JSONObject store = storeId.isEmpty() || !data.db.has("stores") ? null : data.find("stores", "storeId", storeId);
		JSONObject addr = AddressApi.defaultOf(data, userId);
		String now = now();
		JSONObject o = new JSONObject().put("orderId", orderId)
				.put("orderSn", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + orderId)
				.put("userId", userId).put("status", "1").put("evaluationStatus", "0")
				.put("goodsAmount", String.format(Locale.US, "%.2f", total))
				.put("shippingFee", String.format(Locale.US, "%.2f", ship))
				.put("orderAmount", String.format(Locale.US, "%.2f", total + ship)).put("addTime", now).put("payTime", "")
				.put("payType", "").put("storeId", storeId).put("storeName", store == null ? "" : store.optString("storeName"))
				.put("order_goods", goodsList);
		for (String f : new String[] { "consignee", "regionName", "address", "mobile", "phone" }) {
			o.put(f, addr == null ? "" : addr.optString(f));
		}
		data.list("orders").put(o);

		JSONArray cart = GoodsApi.cartOf(data, userId);
		for (int i = cart.length() - 1; i >= 0; i--) {
			for (int j = 0; j < cartItems.length(); j++) {
				if (cart.getJSONObject(i).optString("cartId").equals(cartItems.getJSONObject(j).optString("cartId"))) {
					cart.remove(i);
					break;
				}
			}
		}
		return o;
	}

	private static String cartPage(ShopServer s, JSONObject u) throws Exception {
		if (u == null) {
			return page("购物车", "<p>请先登录</p>");
		}
		JSONArray cart = GoodsApi.cartOf(s.data, u.getString("userId"));
		if (cart.length() == 0) {
			return page("购物车", "<div class=\"empty\">购物车没有商品</div>");
		}
		StringBuilder b = new StringBuilder("<ul class=\"cart\">");
		StringBuilder ids = new StringBuilder();
		double total = 0;
		for (int i = 0; i < cart.length(); i++) {
			JSONObject item = cart.getJSONObject(i);
			JSONObject g = s.data.find("goods", "goodsId", item.getString("goodsId"));
			if (g == null) {
				continue;
			}
			int q = item.optInt("quantity", 1);
			total += Double.parseDouble(g.optString("price", "0")) * q;
			b.append("<li><a href=\"").append(s.url(WEB, "/index.php/Goods/index/id/" + g.getString("goodsId")))
					.append("\"><img src=\"").append(s.data.img(g.optString("defaultImage"))).append("\"/><span class=\"name\">")
					.append(esc(g.optString("goodsName"))).append("</span></a><span class=\"price\">¥")
					.append(g.optString("price")).append("</span><span class=\"num\">x").append(q).append("</span></li>");
			ids.append(ids.length() > 0 ? "," : "").append(item.optString("cartId"));
		}
		b.append("</ul><form method=\"post\" action=\"").append(s.url(WEB, "/index.php/Order/index/goods/cart.html"))
				.append("\"><input type=\"hidden\" name=\"rec_id\" value=\"").append(ids)
				.append("\"/><input type=\"hidden\" name=\"user_id\" value=\"").append(u.getString("userId"))
				.append("\"/><input type=\"hidden\" name=\"token\" value=\"").append(u.optString("token"))
				.append("\"/><input type=\"hidden\" name=\"order_post\" value=\"1\"/><p>合计：¥")
				.append(String.format(Locale.US, "%.2f", total)).append("</p><button type=\"submit\">去结算</button></form>");
		return page("购物车", b.toString());
	}

	/**
	 * The checkout: the cart entries named by rec_id (the buy-now entry, or the cart page's
	 * entries; none named = the whole cart) become an order when the user has an address, and the
	 * page then holds the Cashier form with the order_id; without an address it asks for one.
	 */
	private static String orderPage(ShopServer s, ShopServer.Request req) throws Exception {
		JSONObject u = req.user();
		if (u == null && !req.param("user_id").isEmpty()) {
			u = s.data.userFor(req.param("user_id"), req.param("token"), null, null);
		}
		if (u == null) {
			return page("提交订单", "<p>请先登录</p>");
		}
		String userId = u.getString("userId");
		JSONArray cart = GoodsApi.cartOf(s.data, userId);
		JSONArray items = new JSONArray();
		String rec = "," + req.param("rec_id") + ",";
		for (int i = 0; i < cart.length(); i++) {
			if (req.param("rec_id").isEmpty() || rec.contains("," + cart.getJSONObject(i).optString("cartId") + ",")) {
				items.put(cart.getJSONObject(i));
			}
		}
		String addrLinks = "<p><a href=\"" + s.url(WEB, "/index.php/User/my_address/cart/1.html") + "\">选择收货地址</a> <a href=\""
				+ s.url(WEB, "/index.php/User/add_addressshow/cart/1.html") + "\">新增收货地址</a></p>";
		if (items.length() == 0) {
			return page("提交订单", "<div class=\"empty\">购物车没有商品</div>");
		}
		if (AddressApi.defaultOf(s.data, userId) == null) {
			return page("提交订单", "<p>请先添加收货地址</p>" + addrLinks);
		}
		JSONObject o = createOrder(s.data, u, items);
		return page("订单已提交", "<form method=\"post\" action=\"/index.php/Cashier/index.html\"><input type=\"hidden\" name=\"order_id\" value=\""
				+ o.getString("orderId") + "\"/><p>订单号：" + o.getString("orderSn") + "</p><p>收货人："
				+ esc(o.getString("consignee")) + " " + esc(o.getString("mobile")) + "</p><p>应付金额：¥" + o.getString("orderAmount")
				+ "</p><button type=\"submit\">去付款</button></form>" + addrLinks);
	}

	private static String addressPage(ShopServer s, JSONObject u) throws Exception {
		if (u == null) {
			return page("收货地址", "<p>请先登录</p>");
		}
		StringBuilder b = new StringBuilder("<ul>");
		for (JSONObject a : AddressApi.of(s.data, u.getString("userId"))) {
			b.append("<li>").append(esc(a.optString("consignee"))).append(" ").append(esc(a.optString("mobile"))).append(" ")
					.append(esc(a.optString("regionName").replace('\t', ' '))).append(" ").append(esc(a.optString("address")))
					.append("1".equals(a.optString("isDefault")) ? " [默认]" : "").append("</li>");
		}
		return page("收货地址", b.append("</ul>").toString());
	}

	/** An XHTML page (no head elements without an end), so the app's XML parser reads its markup. */
	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static JSONObject orderOf(ShopData data, JSONObject u, String orderId) throws Exception {
		JSONObject o = data.find("orders", "orderId", orderId);
		if (o == null || !u.getString("userId").equals(o.optString("userId"))) {
			throw new ShopServer.Fail("1", "订单不存在");
		}
		return o;
	}

	private static JSONObject unpaid(ShopData data, JSONObject u, String orderId) throws Exception {
		JSONObject o = orderOf(data, u, orderId);
		if (!"1".equals(o.optString("status"))) {
			throw new ShopServer.Fail("1", "订单已支付");
		}
		return o;
	}

	/**
	 * The user's unused platform coupon (user_coupons, type "1") named by couponId, or with
	 * couponId null the one worth most, that is in date and whose minAmount the order reaches.
	 */
	private static JSONObject coupon(ShopData data, JSONObject u, JSONObject order, String couponId) throws Exception {
		JSONObject all = data.db.optJSONObject("user_coupons");
		JSONArray mine = all == null ? null : all.optJSONArray(u.getString("userId"));
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		double amount = Double.parseDouble(order.getString("orderAmount"));
		JSONObject best = null;
		for (int i = 0; mine != null && i < mine.length(); i++) {
			JSONObject c = mine.getJSONObject(i);
			if ("1".equals(c.optString("type")) && "1".equals(c.optString("couponStatus"))
					&& c.optString("endTime").compareTo(today) >= 0 && c.optString("startTime").compareTo(today) <= 0
					&& Double.parseDouble(c.optString("minAmount", "0")) <= amount
					&& (couponId == null ? best == null || c.optDouble("couponPrice") > best.optDouble("couponPrice")
							: couponId.equals(c.optString("couponId")))) {
				best = c;
			}
		}
		return best;
	}

	private static String money(JSONObject u) {
		return String.format(Locale.US, "%.2f", Double.parseDouble(u.optString("money", "0").isEmpty() ? "0" : u.optString("money", "0")));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
