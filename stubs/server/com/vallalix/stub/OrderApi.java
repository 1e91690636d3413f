/*
 * Part of the shop backend stand-in (see ShopServer): the orders of the logged-in user over the
 * collection "orders" (made by checkout), their moves between states (remind, ship, receive,
 * evaluate), tracking and refunds. The seller's side (ship, answer a refund) is the public
 * methods ship and answerRefund, which the app never calls.
 * Order status: "1" to pay, "2" to ship, "3" to receive, "4" to evaluate, "7" finished.
 */
package com.vallalix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class OrderApi {
	/** Days the seller has to answer a refund; detail_refund counts down to it. */
	static final long REFUND_DAYS = 7;
	static final String[] RECEIVED = { "未收到货", "已收到货" };

	static void register(ShopServer s) {
		s.api("User", "list_order", req -> {
			String uid = req.needUser().getString("userId");
			String status = req.param("status");
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("orders");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject o = all.getJSONObject(i);
				if (uid.equals(o.optString("userId")) && (status.isEmpty() || status.equals(o.optString("status")))) {
					out.put(view(s.data, o));
				}
			}
			return new JSONObject().put("orderList", out);
		});
		s.api("Member", "order_detail", req -> new JSONObject().put("orderInfo", view(s.data, own(req))));
		s.api("Member", "notice_ship", req -> {
			JSONObject o = own(req);
			need(o, "2", "订单不是待发货状态");
			o.put("noticeShipTime", now());
			return new JSONObject();
		});
		s.api("Member", "get_wuliu_info", req -> {
			JSONObject o = own(req);
			if (!o.has("wuliu")) {
				throw new ShopServer.Fail("1", "订单尚未发货");
			}
			return new JSONObject().put("data", o.getJSONArray("wuliu"));
		});
		s.api("Member", "confirm_order", req -> {
			JSONObject o = own(req);
			need(o, "3", "订单不是待收货状态");
			o.put("status", "4").put("finishedTime", now());
			return new JSONObject();
		});
		s.api("Member", "goods_evaluation", req -> {
			JSONObject u = req.needUser();
			JSONObject o = own(req);
			need(o, "4", "订单不是待评价状态");
			JSONObject g = goods(o, "goodsId", req.param("goodsId"));
			if ("1".equals(g.optString("evaluated"))) {
				throw new ShopServer.Fail("1", "该商品已评价");
			}
			int stars = Integer.parseInt(req.param("evaluation"));
			if (stars < 1 || stars > 5) {
				throw new ShopServer.Fail("1", "评分须为1到5");
			}
			JSONObject e = new JSONObject().put("evaluationId", s.data.nextId()).put("orderId", o.getString("orderId"))
					.put("goodsId", g.getString("goodsId")).put("userId", u.getString("userId"))
					.put("userName", "1".equals(req.param("anonymity")) ? "匿名" : u.optString("userName"))
					.put("evaluation", String.valueOf(stars)).put("comment", req.param("comment"))
					.put("images", photos(s.data, req)).put("addTime", now());
			list(s.data, "evaluations").put(e);
			g.put("evaluated", "1");
			boolean all = true;
			JSONArray goods = o.getJSONArray("order_goods");
			for (int i = 0; i < goods.length(); i++) {
				all &= "1".equals(goods.getJSONObject(i).optString("evaluated"));
			}
			if (all) {
				o.put("status", "7").put("evaluationStatus", "1");
			}
			return new JSONObject();
		});
		s.api("Member", "money_refund", req -> {
			JSONObject o = own(req);
			return new JSONObject().put("refundMoney", money(cap(o, goods(o, "orderGoodsId", req.param("orderGoodsId")))));
		});
		s.api("Member", "submit_refund", req -> {
			JSONObject o = own(req);
			JSONObject g = goods(o, "orderGoodsId", req.param("orderGoodsId"));
			if (!"99".equals(g.optString("orderGoodsStatus"))) {
				throw new ShopServer.Fail("1", "该商品不能申请退款");
			}
			double cap = cap(o, g);
			double money;
			try {
				money = Double.parseDouble(req.param("money"));
			} catch (NumberFormatException e) {
				throw new ShopServer.Fail("1", "退款金额必须是数字");
			}
			if (money < 0 || money > cap + 1e-9) {
				throw new ShopServer.Fail("1", "退款金额最多为 " + money(cap) + " 元");
			}
			int received = java.util.Arrays.asList(RECEIVED).indexOf(req.param("isReceivceGoods"));
			JSONArray imgs = photos(s.data, req);
			JSONObject r = new JSONObject().put("refundSn", "TK" + s.data.nextId()).put("orderId", o.getString("orderId"))
					.put("orderGoodsId", g.getString("orderGoodsId")).put("refundAmount", money(money))
					.put("addTime", now()).put("addMillis", System.currentTimeMillis()).put("refundStatus", "等待卖家处理")
					.put("isReceivceGoods", Math.max(received, 0)).put("refundReason", req.param("reason"))
					.put("refundMessage", req.param("explain"));
			for (int i = 0; i < 3; i++) {
				r.put("refundCertificate" + (i + 1), i < imgs.length() ? imgs.getString(i) : "");
			}
			list(s.data, "refunds").put(r);
			g.put("orderGoodsStatus", "1");
			return new JSONObject();
		});
		s.api("Member", "detail_refund", req -> {
			own(req);
			JSONObject r = s.data.find("refunds", "orderGoodsId", req.param("orderGoodsId"));
			if (r == null) {
				throw new ShopServer.Fail("1", "没有退款申请");
			}
			JSONObject out = new JSONObject(r.toString());
			long left = 0;
			if (!r.has("answerTime")) {
				left = Math.max(0, REFUND_DAYS * 86400 - (System.currentTimeMillis() - r.getLong("addMillis")) / 1000);
			}
			out.remove("addMillis");
			return out.put("refundTimeOut", left);
		});
	}

	/** The seller ships a paid order ("2") with a carrier and a waybill number: it is then to receive ("3"). */
	public static void ship(ShopData data, String orderId, String carrier, String number) throws Exception {
		JSONObject o = data.find("orders", "orderId", orderId);
		need(o, "2", "订单不是待发货状态");
		o.put("status", "3").put("shippingName", carrier).put("invoiceNo", number).put("shipTime", now());
		o.put("wuliu", new JSONArray().put(entry(carrier + " 已揽收，运单号 " + number)).put(entry("卖家已发货")));
	}

	/** The seller answers a refund of one ordered item: agreed it is done ("6"), else refused ("3"). */
	public static void answerRefund(ShopData data, String orderGoodsId, boolean agree) throws Exception {
		JSONObject r = data.find("refunds", "orderGoodsId", orderGoodsId);
		JSONObject o = data.find("orders", "orderId", r.getString("orderId"));
		goods(o, "orderGoodsId", orderGoodsId).put("orderGoodsStatus", agree ? "6" : "3");
		r.put("refundStatus", agree ? "卖家同意退款" : "卖家拒绝退款").put("answerTime", now());
	}

	/** The order as the app reads it: every field a String, absent ones empty. */
	static JSONObject view(ShopData data, JSONObject o) throws Exception {
		JSONObject v = new JSONObject();
		for (String k : new String[] { "orderId", "orderSn", "status", "orderAmount", "goodsAmount",
				"shippingFee", "addTime", "payTime", "storeId", "storeName", "consignee", "regionName", "address",
				"mobile", "phone", "shippingName", "invoiceNo", "invoiceHead" }) {
			v.put(k, o.optString(k));
		}
		v.put("evaluationStatus", o.optString("evaluationStatus", "0"));
		v.put("couponPrice", o.optString("couponPrice", "0.00"));
		v.put("paymentName", o.optString("payType"));
		v.put("invoice", o.optString("invoice", "0"));
		// the seller's chat id is kept with the store's page (stores area)
		JSONObject store = data.db.has("store_floors") ? data.find("store_floors", "storeId", o.optString("storeId")) : null;
		v.put("lorrolorId", store == null ? o.optString("storeId") : store.optString("lorrolorId", o.optString("storeId")));
		JSONArray goods = new JSONArray();
		JSONArray og = o.getJSONArray("order_goods");
		for (int i = 0; i < og.length(); i++) {
			JSONObject g = og.getJSONObject(i);
			JSONObject c = new JSONObject();
			for (Iterator<String> it = g.keys(); it.hasNext();) {
				String k = it.next();
				c.put(k, g.optString(k));
			}
			goods.put(c);
		}
		return v.put("order_goods", goods);
	}

	/** The order named by orderId that belongs to the caller. */
	static JSONObject own(ShopServer.Request req) throws Exception {
		String uid = req.needUser().getString("userId");
		JSONObject o = req.server.data.find("orders", "orderId", req.param("orderId"));
		if (o == null || !uid.equals(o.optString("userId"))) {
			throw new ShopServer.Fail("1", "订单不存在");
		}
		return o;
	}

	static void need(JSONObject o, String status, String info) throws Exception {
		if (o == null || !status.equals(o.optString("status"))) {
			throw new ShopServer.Fail("1", info);
		}
	}

	static JSONObject goods(JSONObject o, String field, String value) throws Exception {
		JSONArray goods = o.getJSONArray("order_goods");
		for (int i = 0; i < goods.length(); i++) {
			if (goods.getJSONObject(i).optString(field).equals(value)) {
				return goods.getJSONObject(i);
			}
		}
		throw new ShopServer.Fail("1", "订单中没有该商品");
	}

	/**
	 * What may be refunded for an item of a paid order (any but unpaid "1" or closed "0", as the
	 * app offers it): its price times its quantity, at most what was paid for the order.
	 */
	static double cap(JSONObject o, JSONObject g) throws Exception {
		String st = o.optString("status");
		if ("1".equals(st) || "0".equals(st)) {
			throw new ShopServer.Fail("1", "该订单不能退款");
		}
		double paid = Double.parseDouble(o.optString("orderAmount", "0")) - Double.parseDouble(o.optString("couponPrice", "0"));
		return Math.min(paid, Double.parseDouble(g.optString("price", "0")) * Integer.parseInt(g.optString("quantity", "1")));
	}

	/** Keeps the uploaded photos (goodsEvaluationImage1..3) and returns their URLs. */
	static JSONArray photos(ShopData data, ShopServer.Request req) {
		JSONArray out = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			byte[] b = req.files.get("goodsEvaluationImage" + i);
			if (b != null && b.length > 0) {
				out.put(data.img(Images.keep(b)));
			}
		}
		return out;
	}

	static JSONArray list(ShopData data, String name) throws Exception {
		if (!data.db.has(name)) {
			data.db.put(name, new JSONArray());
		}
		return data.list(name);
	}

	static JSONObject entry(String context) throws Exception {
		return new JSONObject().put("time", now()).put("context", context);
	}

	static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
