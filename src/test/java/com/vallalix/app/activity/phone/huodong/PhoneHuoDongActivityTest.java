/*
 * Checks how the promotion screen's WebViewClient routes the links its page hands over. Each link
 * given to follow must be claimed by the client and, by its path, start the product detail, a
 * store, login or the group-buy detail, or close the screen. Another promotion page is instead
 * loaded in place. open builds the screen with the type and value a home floor uses and keeps its
 * WebView and client in fields; follow runs a path through that client and returns the intent it
 * caused. A last test checks the group-buy list's adapter.
 */
package com.vallalix.app.activity.phone.huodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;
import com.vallalix.app.config.MC_Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The promotion page routes the links its WebView hands over; the group-buy list. */
@RunWith(RobolectricTestRunner.class)
public class PhoneHuoDongActivityTest {
	/**
	 * Promotion page URL passed through MC_Config.host; the screen must load it first.
	 */
	static final String PAGE = MC_Config.host("https://m.shopmall.example/index.php/Special/index/id/3.html");

	/**
	 * Set by open(); any test that calls follow must call open first.
	 */
	PhoneHuoDongActivity page;
	WebView web;
	WebViewClient client;

	/** Opens the page as a home floor's "pcSpecial" link does. */
	void open() {
		TestShop.server();
		// type "pcSpecial" with the page URL as value is how a home floor opens this screen.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PhoneHuoDongActivity.class)
				.putExtra("type", "pcSpecial").putExtra("value", PAGE);
		page = Robolectric.buildActivity(PhoneHuoDongActivity.class, it).setup().get();
		web = (WebView) page.findViewById(R.id.huodon_webview);
		// Taken from the shadow so URLs can be fed straight to the client.
		client = shadowOf(web).getWebViewClient();
	}

	Intent follow(String path) {
		// Asserts the client claims the URL, then returns the next intent the screen started, or
		// null if none.
		assertTrue(client.shouldOverrideUrlLoading(web, MC_Config.host("https://m.shopmall.example/index.php" + path)));
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void goodsLinkOpensTheDetailAndStoreLinkTheStore() {
		open();
		assertEquals("平台专题", ((TextView) page.findViewById(R.id.common_title)).getText().toString());
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		Intent detail = follow("/Goods/index/id/3.html");
		assertEquals(PhoneProductInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("goodsId"));
		Intent store = follow("/Store/index/id/2.html");
		assertEquals(PhoneStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("2", store.getStringExtra("storeId"));
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl()); // the page stays under the native screens
	}

	@Test
	public void loggedOutLinksAskForLoginAndGroupBuyOpensTheGroupBuyDetail() {
		open();
		// With nobody logged in, both the coupon-list link and the login link start the login
		// screen.
		assertEquals(PhoneLoginActivity.class.getName(), follow("/User/coupon_list/id/7.html").getComponent().getClassName());
		assertEquals(PhoneLoginActivity.class.getName(), follow("/Member/login.html").getComponent().getClassName());
		Intent tuan = follow("/Goods/show/id/5/type/tuan.html");
		assertEquals("5", tuan.getStringExtra("goodsId"));
		// isTurn set to true marks the group-buy detail.
		assertTrue(tuan.getBooleanExtra("isTurn", false));
		String other = MC_Config.host("https://m.shopmall.example/index.php/Special/index/id/4.html");
		// Called directly, not through follow: this link starts nothing and loads the new page in
		// the same WebView.
		client.shouldOverrideUrlLoading(web, other);
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
		// The category link closes the promotion screen.
		follow("/Default/category.html");
		assertTrue(page.isFinishing());
	}

	@Test
	public void groupBuyListShowsTheServersOffers() {
		TestShop.server();
		PhoneHuoDongStyleTuanActivity a = Robolectric.buildActivity(PhoneHuoDongStyleTuanActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.huodong_product_list_listview);
		// Polls until an adapter is set; the list wraps it in a HeaderViewListAdapter, so the
		// count is read from the wrapped one.
		TestShop.waitFor("group-buy list", () -> list.getAdapter() != null);
		// three offers in the seed, two a row
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}
}
