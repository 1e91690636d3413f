/*
 * Checks the coupon screen against four coupons seeded on the shop server for user 8103. The type
 * "1" coupons fill the platform tab, where each row's button text follows from the coupon's status
 * and end date. The single type "0" coupon fills the shop tab, and its button opens that coupon's
 * store. Back on the platform tab, using a coupon finishes the screen and leaves static flags on
 * PhoneMainActivity that select the home fragment. The test resets one of those flags at the end.
 */
package com.vallalix.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.mine.PhoneCouponActivity;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneCouponActivityTest {
	/**
	 * Builds one coupon record in the form the server stores, with a fixed price of 20, a minimum
	 * of 100 and a fixed start date. Only the id, type, status, end date and store id vary between
	 * the seeded coupons.
	 */
	private static JSONObject coupon(String id, String type, String status, String end, String storeId) throws Exception {
		return new JSONObject().put("couponId", id).put("couponPrice", "20").put("minAmount", "100")
				.put("startTime", "2026-01-01").put("endTime", end).put("couponStatus", status)
				.put("storeId", storeId).put("storeName", "").put("type", type);
	}

	/**
	 * Passes a null convertView, so the adapter inflates a fresh row for position i and binds it.
	 * The test can then read a row even if the ListView never laid it out.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void couponsListByTabAndUseOpensStoreOrHome() throws Exception {
		// The seeded coupons are: 1 is platform, active and unexpired; 2 is platform and expired;
		// 3 is platform with status "3"; 4 is a shop coupon for store 7.
		TestShop.server().data.db.getJSONObject("user_coupons").put("8103", new JSONArray()
				.put(coupon("1", "1", "1", "2099-01-01", "0")).put(coupon("2", "1", "1", "2020-01-01", "0"))
				.put(coupon("3", "1", "3", "2099-01-01", "0")).put(coupon("4", "0", "1", "2099-01-01", "7")));
		MineUser.login("8103");
		PhoneCouponActivity a = Robolectric.buildActivity(PhoneCouponActivity.class, new Intent()).setup().get();
		ListView pt = (ListView) a.findViewById(R.id.coupon_pingtai_listview);
		// The list is filled after the server answers, so the test polls until the adapter exists
		// before it counts rows.
		TestShop.waitFor("platform coupons", () -> pt.getAdapter() != null);
		// Three platform coupons are listed, so coupon 4 (type "0") is left off this tab.
		assertEquals(3, pt.getAdapter().getCount());
		assertEquals("平台优惠券", ((TextView) row(pt, 0).findViewById(R.id.phone_shan_coupone_name)).getText().toString());
		// The condition text is built from minAmount 100.
		assertEquals("满100元可用", ((TextView) row(pt, 0).findViewById(R.id.phone_shan_coupone_condation_content)).getText().toString());
		assertEquals("立即使用", ((Button) row(pt, 0).findViewById(R.id.phone_shan_coupone_user_btn)).getText().toString());
		// Coupon 2 has the same status as coupon 1 but ended in 2020, so the end date alone turns
		// its button to the expired text.
		assertEquals("已过期", ((Button) row(pt, 1).findViewById(R.id.phone_shan_coupone_user_btn)).getText().toString());
		// Coupon 3 is still in date, so its status "3" alone gives the used text.
		assertEquals("已使用", ((Button) row(pt, 2).findViewById(R.id.phone_shan_coupone_user_btn)).getText().toString());

		// Opening the shop tab loads its list separately and shows that list's layout.
		a.findViewById(R.id.coupon_dian_layout).performClick();
		ListView dp = (ListView) a.findViewById(R.id.coupon_dianpu_listview);
		TestShop.waitFor("shop coupons", () -> dp.getAdapter() != null);
		assertEquals(1, dp.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.coupon_dianpu_listview_layout).getVisibility());
		// Waits on the intent queue rather than asserting at once, because the store screen is
		// started after the click is handled.
		row(dp, 0).findViewById(R.id.phone_shan_coupone_user_btn).performClick();
		TestShop.waitFor("store opened", () -> {
			Intent i = shadowOf(a).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(PhoneStoreActivity.class.getName());
		});
		// The started store screen receives the storeId of coupon 4.
		assertEquals("7", shadowOf(a).getNextStartedActivity().getStringExtra("storeId"));

		// back on the platform tab, using a platform coupon goes home
		a.findViewById(R.id.coupon_pingtai_layout).performClick();
		// The platform list keeps its adapter from before, so row 0 is still coupon 1.
		row(pt, 0).findViewById(R.id.phone_shan_coupone_user_btn).performClick();
		TestShop.waitFor("home", () -> a.isFinishing());
		// Using a platform coupon sets the static switch and selects fragment 0 before finishing.
		assertTrue(PhoneMainActivity.fragmentIsChang);
		assertEquals(0, PhoneMainActivity.fragmentIsChangValue);
		// The flag is static, so it is cleared here to keep it from reaching any later test in the
		// same process.
		PhoneMainActivity.fragmentIsChang = false;
	}
}
