/*
 * Robolectric tests of the phone cart and buy-now checkout against the test shop server, up to the
 * pay screen. The shadow WebView only records loadUrl, so each test plays the browser's part. It
 * fetches the recorded URL over HTTP or takes the page from the client's shouldInterceptRequest.
 * CheckoutShop.pageLoaded then fires onPageFinished and hands the page body back through a "MAGIC"
 * console message. startBuyNow must fill the static arg map and set the static
 * PhoneCartActivity.type before building the screen, because both are read at setup and outlive a
 * test. lastOrders and lastOrderOf read one user's orders from the server to check what checkout
 * stored.
 */
package com.vallalix.app.activity.phone.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.config.MC_Config;
import com.vallalix.stub.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web cart, buy now / submit order up to the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {

	@Test
	public void cartPageShowsTheUsersGoodsAndItsLinksOpenTheProduct() throws Exception {
		JSONObject u = CheckoutShop.login("0", "");
		// Quantity 2 is what makes the served page show "x2" below.
		JSONObject item = CheckoutShop.inCart(u, "2", 2);
		// from the start: the cart tab of the main screen
		PhoneMainActivity main = Robolectric.buildActivity(PhoneMainActivity.class, new Intent()).setup().get();
		// The cart tab does not load the cart in place; it starts PhoneCartActivity, whose intent
		// is read back and built here.
		main.findViewById(R.id.phone_home_bottom_shopcat).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PhoneCartActivity.class.getName(), open.getComponent().getClassName());
		PhoneCartActivity cart = Robolectric.buildActivity(PhoneCartActivity.class, open).setup().get();
		WebView wv = cart.findViewById(R.id.shopcart_webview);
		// loadUrl happens after setup returns, so the test polls until the shadow has recorded a
		// URL.
		TestShop.waitFor("cart page loaded", () -> shadowOf(wv).getLastLoadedUrl() != null);
		String url = shadowOf(wv).getLastLoadedUrl();
		assertEquals(MC_Config.host("http://m.store.example/index.php/Cart/index.html"), url);
		// The logged-in user's token travels as an extra header, not in the URL; the fetch below
		// reuses these same headers.
		assertEquals(u.getString("token"), shadowOf(wv).getLastAdditionalHttpHeaders().get("token"));

		// Nothing is rendered under Robolectric, so the page is fetched directly with the app's
		// headers.
		String html = CheckoutShop.fetch(url, shadowOf(wv).getLastAdditionalHttpHeaders());
		assertTrue(html, html.contains("原味牛肉干") && html.contains("x2"));
		CheckoutShop.pageLoaded(wv, url, html);
		// The empty-cart panel stays hidden once a page with goods has loaded.
		assertEquals(View.GONE, cart.findViewById(R.id.shan_order_layout).getVisibility());

		// Takes the first link into a product page from the served HTML.
		Matcher link = Pattern.compile("href=\"([^\"]*Goods/index/id/[^\"]*)\"").matcher(html);
		assertTrue(link.find());
		// A true result means the app handled the link itself instead of letting the WebView
		// navigate. The product screen's intent must then carry the cart item's goodsId.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1)));
		Intent detail = shadowOf(cart).getNextStartedActivity();
		assertEquals(PhoneProductInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(item.getString("goodsId"), detail.getStringExtra("goodsId"));
	}

	@Test
	public void anEmptyCartShowsTheEmptyPanelWithoutThePage() throws Exception {
		CheckoutShop.login("0", "");
		// type is static and startBuyNow sets it to 1, so it is set back to 0 here for the plain
		// cart.
		PhoneCartActivity.type = 0;
		PhoneCartActivity cart = Robolectric.buildActivity(PhoneCartActivity.class).setup().get();
		// With no goods the screen shows the empty panel and never calls loadUrl.
		TestShop.waitFor("empty panel", () -> cart.findViewById(R.id.shan_order_layout).getVisibility() == View.VISIBLE);
		WebView wv = cart.findViewById(R.id.shopcart_webview);
		assertEquals(null, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void buyNowSubmitsTheOrderAndLandsOnThePayScreenWithTheServersAmount() throws Exception {
		JSONObject u = CheckoutShop.login("0", "");
		// A default address ("1" as isDefault) is needed; without one the order page asks for an
		// address, as the next test shows.
		CheckoutShop.address(u, "张三", "1");
		JSONObject item = CheckoutShop.inCart(u, "2", 1);
		Intent pay = buyNow(item);
		assertEquals(PhoneOrderPayActivity.class.getName(), pay.getComponent().getClassName());

		JSONObject order = lastOrderOf(u);
		// Status "1" is the unpaid state, the one OrderPayTest sees kept when a payment fails. The
		// amount is the server's.
		assertEquals("1", order.getString("status"));
		assertEquals("45.90", order.getString("orderAmount"));
		assertEquals("张三", order.getString("consignee"));
		// Submitting the order empties the user's cart on the server.
		assertEquals(0, TestShop.server().data.db.getJSONObject("carts").getJSONArray(u.getString("userId")).length());

		PhoneOrderPayActivity p = Robolectric.buildActivity(PhoneOrderPayActivity.class, pay).setup().get();
		TextView amount = p.findViewById(R.id.shan_order_price_value);
		// The pay screen shows the amount prefixed with "¥ ".
		TestShop.waitFor("amount shown", () -> amount.getText().toString().equals("¥ 45.90"));
	}

	@Test
	public void checkoutWithoutAnAddressAsksForOneAndOpensTheAddScreen() throws Exception {
		JSONObject u = CheckoutShop.login("0", "");
		CheckoutShop.inCart(u, "3", 1);
		// Two goods are in the cart but only goods 7 is bought now, so the order made at the end
		// must hold just that one.
		JSONObject item = CheckoutShop.inCart(u, "7", 1);
		PhoneCartActivity cart = startBuyNow(item);
		WebView wv = cart.findViewById(R.id.shopcart_webview);
		String url = shadowOf(wv).getLastLoadedUrl();
		// Here the page comes from the client's shouldInterceptRequest, which returns the order
		// page's HTML.
		String html = CheckoutShop.read(shadowOf(wv).getWebViewClient().shouldInterceptRequest(wv, url).getData());
		assertTrue(html, html.contains("请先添加收货地址"));
		CheckoutShop.pageLoaded(wv, url, html);
		// Without an address no order may be created yet.
		assertEquals(0, lastOrders(u).length());

		// The add-address link opens the edit screen and leaves "add" as the arg map's type.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
				MC_Config.host("http://m.store.example/index.php/User/add_addressshow/cart/1.html"));
		Intent add = shadowOf(cart).getNextStartedActivity();
		assertEquals(PhoneAddressEditActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("add", PhoneMainActivity.getArgsMap("type"));

		// 选择收货地址 -> 新建 in the list, saved, then back on the order page: only the goods bought
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
				MC_Config.host("http://m.store.example/index.php/User/my_address/cart/1.html"));
		PhoneAddressListActivity list = Robolectric.buildActivity(PhoneAddressListActivity.class,
				shadowOf(cart).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.common_right_title).performClick();
		assertEquals(PhoneAddressEditActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The address is stored on the server directly instead of filling in the edit screen.
		CheckoutShop.address(u, "李四", "1");
		// onResume is called by reflection to make the cart screen ask for the order page again;
		// postArg turning non-null shows that it did.
		ReflectionHelpers.callInstanceMethod(cart, "onResume");
		TestShop.waitFor("the order page asked again", () -> ReflectionHelpers.getField(cart, "postArg") != null);
		url = shadowOf(wv).getLastLoadedUrl();
		// Loading the page again now that an address exists submits the order.
		CheckoutShop.pageLoaded(wv, url, CheckoutShop.read(shadowOf(wv).getWebViewClient().shouldInterceptRequest(wv, url).getData()));
		JSONArray goods = lastOrderOf(u).getJSONArray("order_goods");
		assertEquals(1, goods.length());
		assertEquals("7", goods.getJSONObject(0).getString("goodsId"));
	}

	/** The product page's buy now: the arg map holds cartId, goodsId, storeId and PhoneCartActivity.type is 1. */
	static PhoneCartActivity startBuyNow(JSONObject item) throws Exception {
		// initArgMap clears arguments left by earlier screens or tests before the three buy-now
		// ones are added.
		PhoneMainActivity.initArgMap();
		PhoneCartActivity.type = 1;
		PhoneMainActivity.addArgStr("cartId", item.getString("cartId"));
		PhoneMainActivity.addArgStr("goodsId", item.getString("goodsId"));
		PhoneMainActivity.addArgStr("storeId", "1");
		PhoneCartActivity cart = Robolectric.buildActivity(PhoneCartActivity.class).setup().get();
		WebView wv = cart.findViewById(R.id.shopcart_webview);
		TestShop.waitFor("order page requested", () -> shadowOf(wv).getLastLoadedUrl() != null);
		// Buy now loads the order page, not the cart page.
		assertEquals(MC_Config.host("http://m.store.example/index.php/Order/index/goods/cart.html"), shadowOf(wv).getLastLoadedUrl());
		return cart;
	}

	/** Buy now up to the pay screen, the WebView's part played here; returns the Intent of the pay screen. */
	static Intent buyNow(JSONObject item) throws Exception {
		PhoneCartActivity cart = startBuyNow(item);
		WebView wv = cart.findViewById(R.id.shopcart_webview);
		String url = shadowOf(wv).getLastLoadedUrl();
		WebViewClient client = shadowOf(wv).getWebViewClient();
		WebResourceResponse r = client.shouldInterceptRequest(wv, url);
		String html = CheckoutShop.read(r.getData());
		// The order page must carry the form posting to the cashier, which is what sends the app
		// on to the pay screen.
		assertTrue(html, html.contains("action=\"/index.php/Cashier/index.html\""));
		CheckoutShop.pageLoaded(wv, url, html);
		// Once the page has loaded, the cart screen finishes and the pay screen's intent is the
		// next one started.
		assertTrue(cart.isFinishing());
		return shadowOf(cart).getNextStartedActivity();
	}

	/**
	 * Collects the orders whose userId matches, in the server list's order, so the last entry is
	 * the newest one stored.
	 */
	static JSONArray lastOrders(JSONObject u) throws Exception {
		JSONArray all = TestShop.server().data.list("orders");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("userId").equals(u.getString("userId"))) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}

	/**
	 * If the user has no order, index -1 makes getJSONObject throw a JSONException.
	 */
	static JSONObject lastOrderOf(JSONObject u) throws Exception {
		JSONArray mine = lastOrders(u);
		return mine.getJSONObject(mine.length() - 1);
	}
}
