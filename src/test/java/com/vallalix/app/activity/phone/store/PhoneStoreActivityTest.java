/*
 * Drives PhoneStoreActivity under Robolectric against the server from TestShop and checks what its
 * home list shows and what its clicks start or change. open() must run first: it builds the screen
 * for a storeId, waits for the home and category lists to get adapters, drops already-queued
 * intents, and builds every home row into rows. rowAt and rowOfTitle then turn a HomeData postion
 * or a floor title into an index into rows. Results are checked as started intents, alert texts,
 * or records read back from the server's db by favourite() and userCoupons().
 */
package com.vallalix.app.activity.phone.store;

import static com.vallalix.app.activity.phone.store.StoreTestSupport.adapter;
import static com.vallalix.app.activity.phone.store.StoreTestSupport.app;
import static com.vallalix.app.activity.phone.store.StoreTestSupport.login;
import static com.vallalix.app.activity.phone.store.StoreTestSupport.userCoupons;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.mine.PhoneCouponActivity;
import com.vallalix.app.common.data.HomeData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The store home (App/store, App/get_store_category), its heart and its coupons. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStoreActivityTest {
	/**
	 * Set by open(); store and list stay null in a test that never calls it.
	 */
	PhoneStoreActivity store;
	ListView list;
	/**
	 * Holds the built home rows, so rows.get(i) is the view for adapter position i; it starts
	 * empty in each test because JUnit makes a new instance per test method.
	 */
	List<View> rows = new ArrayList<View>();

	/** Opens the store as the product detail's store button does, and builds every row in order. */
	void open(String storeId) {
		TestShop.server();
		Intent it = new Intent(app(), PhoneStoreActivity.class).putExtra("storeId", storeId);
		// setup() takes the activity through create, start and resume, with the storeId extra in
		// its intent.
		store = Robolectric.buildActivity(PhoneStoreActivity.class, it).setup().get();
		list = (ListView) store.findViewById(R.id.store_list_listview);
		ListView cates = (ListView) store.findViewById(R.id.product_list_filter_listview);
		// The adapter helper unwraps the list's header wrapper, so a non-null adapter on both
		// lists marks that the home data and the categories have arrived.
		TestShop.waitFor("store home and categories", () -> adapter(list) != null && adapter(cates) != null);
		// getNextStartedActivity pops one queued intent per call, so this empty loop empties the
		// queue and later reads see only intents started by the test's own clicks.
		while (shadowOf(store).getNextStartedActivity() != null) {
			// the chat module's start, not this screen's
		}
		// Each call passes a null convertView, so every position gets its own new view, appended
		// in adapter order.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			rows.add(adapter(list).getView(i, null, list));
		}
	}

	/**
	 * Scans the adapter items up to rows.size() and returns the first index whose HomeData postion
	 * matches; rowAt(201) is the row with the store name, service and favourite buttons. An
	 * unknown code fails the test with an AssertionError naming it.
	 */
	int rowAt(int postion) {
		for (int i = 0; i < rows.size(); i++) {
			if (((HomeData) adapter(list).getItem(i)).getPostion() == postion) {
				return i;
			}
		}
		throw new AssertionError("no row " + postion);
	}

	/**
	 * Rows with no home_item_title view are skipped; only the first row with an exactly equal
	 * title is returned.
	 */
	int rowOfTitle(String title) {
		for (int i = 0; i < rows.size(); i++) {
			TextView t = (TextView) rows.get(i).findViewById(R.id.home_item_title);
			if (t != null && t.getText().toString().equals(title)) {
				return i;
			}
		}
		throw new AssertionError("no title " + title);
	}

	@Test
	public void opensWithServerBannersFloorsGoodsAndCategories() {
		open("1");
		ViewPager banner = (ViewPager) rows.get(0).findViewById(R.id.phone_home_item_banner);
		// The banner pager has one page per banner, two for store 1.
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals("山野食品旗舰店", ((TextView) rows.get(rowAt(201)).findViewById(R.id.product_info_dian_title)).getText().toString());
		List<String> titles = new ArrayList<String>();
		for (View r : rows) {
			TextView t = (TextView) r.findViewById(R.id.home_item_title);
			if (t != null) {
				titles.add(t.getText().toString());
			}
		}
		// Titles come only from rows that carry a title view, so the list gives the floors in
		// display order.
		assertEquals("[掌柜推荐, 新鲜上市, 热卖美食, 全部商品]", titles.toString());
		// the first row under 全部商品 starts with the store's first goods
		View first = rows.get(rowOfTitle("全部商品") + 1);
		first.findViewById(R.id.home_item_promotion_left).performClick();
		// peek leaves the intent queued, so the next line can still pop it.
		TestShop.waitFor("detail opened", () -> shadowOf(store).peekNextStartedActivity() != null);
		Intent detail = shadowOf(store).getNextStartedActivity();
		assertEquals(PhoneProductInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("goodsId"));
		// logged out, 客服 opens the chat as a guest
		rows.get(rowAt(201)).findViewById(R.id.store_service_btn).performClick();
		// The guest chat intent is read straight after the click, with no wait.
		Intent chat = shadowOf(store).getNextStartedActivity();
		assertEquals("游客", chat.getStringExtra("username"));
		assertEquals("", chat.getStringExtra("userid"));

		ListView cates = (ListView) store.findViewById(R.id.product_list_filter_listview);
		ListAdapter ca = adapter(cates);
		assertEquals(6, ca.getCount()); // 全部分类 + 3 categories + 2 child categories
		for (int i = 0; i < ca.getCount(); i++) {
			ca.getView(i, null, cates); // the adapter keeps its rows in the order the list lays them out
		}
		// Position and id 1 select the first entry after 全部分类; the intent carries the store's id
		// and that category's id, s13.
		cates.performItemClick(ca.getView(1, null, cates), 1, 1);
		Intent goods = shadowOf(store).getNextStartedActivity();
		assertEquals(PhoneStoreListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("storeId"));
		assertEquals("s13", goods.getStringExtra("cateId"));
		cates.performItemClick(ca.getView(0, null, cates), 0, 0); // 全部分类
		// 全部分类 starts the same screen with an empty cateId.
		assertEquals("", shadowOf(store).getNextStartedActivity().getStringExtra("cateId"));
	}

	@Test
	public void heartAddsThenRemovesTheStoreFavourite() throws Exception {
		// Creates user 9101 on the server if absent and stores its login in the app before the
		// screen opens.
		String user = login("9101");
		open("2");
		View heart = rows.get(rowAt(201)).findViewById(R.id.store_favorite_btn);
		// The first tap adds the favourite and the second removes it; each result is waited for in
		// the server's favorites, not asserted at once.
		heart.performClick();
		TestShop.waitFor("store favourite added", () -> favourite(user, "2"));
		heart.performClick();
		TestShop.waitFor("store favourite removed", () -> !favourite(user, "2"));
	}

	@Test
	public void couponClaimedOnceAppearsInTheUsersCoupons() throws Exception {
		// The screen opens logged out, so the first coupon tap starts PhoneLoginActivity instead
		// of claiming.
		open("1");
		View coupon = rows.get(rowAt(2)).findViewById(R.id.home_item_xxxx_x1_img);
		coupon.performClick();
		TestShop.waitFor("login asked", () -> shadowOf(store).peekNextStartedActivity() != null);
		assertEquals(PhoneLoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());

		// The user logs in after the screen is built, and the same coupon view is tapped again.
		String user = login("9102");
		coupon.performClick();
		TestShop.waitFor("coupon claimed", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("获取优惠券成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// my coupons (Mine tab), shop tab: the claimed coupon is listed
		PhoneCouponActivity mine = Robolectric.buildActivity(PhoneCouponActivity.class).setup().get();
		mine.findViewById(R.id.coupon_dian_layout).performClick();
		ListView shop = (ListView) mine.findViewById(R.id.coupon_dianpu_listview);
		TestShop.waitFor("my shop coupons", () -> adapter(shop) != null && adapter(shop).getCount() == 1);
		View row = adapter(shop).getView(0, null, shop);
		assertEquals("10 元", ((TextView) row.findViewById(R.id.phone_shan_coupone_price)).getText().toString());
		assertEquals("满99元可用", ((TextView) row.findViewById(R.id.phone_shan_coupone_condation_content)).getText().toString());

		// Clears the success dialog so the wait below can only be satisfied by the dialog from the
		// second tap.
		ShadowAlertDialog.reset();
		coupon.performClick();
		TestShop.waitFor("second claim refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您已领取过该优惠券", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused claim leaves exactly one coupon stored for the user.
		assertEquals(1, userCoupons(user).length());
	}

	@Test
	public void unknownStoreShowsTheServersMessage() {
		// Store 99 is not in the server data, so the alert shows the server's own message.
		TestShop.server();
		Robolectric.buildActivity(PhoneStoreActivity.class,
				new Intent(app(), PhoneStoreActivity.class).putExtra("storeId", "99")).setup();
		TestShop.waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("店铺不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Scans the server db's favorites for an entry with this userId, type "1" and favoriteValue
	 * equal to the storeId; any match gives true.
	 */
	static boolean favourite(String userId, String storeId) {
		JSONArray fav = TestShop.server().data.db.optJSONArray("favorites");
		for (int i = 0; i < fav.length(); i++) {
			JSONObject f = fav.optJSONObject(i);
			if (userId.equals(f.optString("userId")) && "1".equals(f.optString("type"))
					&& storeId.equals(f.optString("favoriteValue"))) {
				return true;
			}
		}
		return false;
	}
}
