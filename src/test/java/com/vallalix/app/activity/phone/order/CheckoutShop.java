package com.vallalix.app.activity.phone.order;

import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.vallalix.app.TestShop;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.stub.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Test helpers of the checkout area: a logged-in buyer, goods in the cart, a WebView's part. */
final class CheckoutShop {
	/** A new user, stored on the server and logged in on the device. */
	static JSONObject login(String money, String payPassword) throws Exception {
		ShopServer s = TestShop.server();
		String id = s.data.nextId();
		JSONObject u = new JSONObject().put("userId", id).put("userName", "buyer" + id).put("token", "tk" + id)
				.put("payPassword", payPassword).put("headImg", "").put("money", money);
		s.data.list("users").put(u);
		VerbierData.setUserInfo(RuntimeEnvironment.getApplication(), u, "");
		return u;
	}

	/** A goods of the catalogue put into the user's cart, as Cart/add stores it; returns the cart entry. */
	static JSONObject inCart(JSONObject user, String goodsId, int quantity) throws Exception {
		ShopServer s = TestShop.server();
		JSONObject carts = s.data.db.getJSONObject("carts");
		if (!carts.has(user.getString("userId"))) {
			carts.put(user.getString("userId"), new JSONArray());
		}
		JSONObject item = new JSONObject().put("goodsId", goodsId).put("quantity", quantity).put("specId", "0")
				.put("cartId", s.data.nextId());
		carts.getJSONArray(user.getString("userId")).put(item);
		return item;
	}

	/** An address of the user stored on the server (as add_address keeps it). */
	static JSONObject address(JSONObject user, String consignee, String isDefault) throws Exception {
		ShopServer s = TestShop.server();
		JSONObject a = new JSONObject().put("addressId", s.data.nextId()).put("userId", user.getString("userId"))
				.put("consignee", consignee).put("mobile", "1380000" + s.data.nextId()).put("phone", "")
				.put("regionName", "北京\t北京市\t东城区").put("regionId", "3").put("address", "长安街1号").put("zipcode", "")
				.put("isDefault", isDefault);
		s.data.list("addresses").put(a);
		return a;
	}

	/** Fetches a page as the WebView would, with the extra headers the app gave loadUrl. */
	static String fetch(String url, Map<String, String> headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				c.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		return read(c.getInputStream());
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The WebView's part once a page has loaded: onPageFinished, then the page's console "MAGIC" + innerHTML. */
	static void pageLoaded(WebView wv, String url, String html) {
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		String inner = html.substring(html.indexOf("<html>") + 6, html.lastIndexOf("</html>"));
		shadowOf(wv).getWebChromeClient().onConsoleMessage(
				new ConsoleMessage("MAGIC" + inner, url, 1, ConsoleMessage.MessageLevel.LOG));
	}

	/** Drags a view vertically by dy pixels with a finger. */
	static void drag(View v, float dy) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}

	/** The user's addresses on the server. */
	static java.util.List<JSONObject> addressesOf(JSONObject user) throws Exception {
		JSONArray all = TestShop.server().data.list("addresses");
		java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("userId").equals(user.getString("userId"))) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}
}
