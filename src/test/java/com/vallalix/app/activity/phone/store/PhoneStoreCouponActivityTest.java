/*
 * Checks that tapping the store name row on PhoneStoreActivity starts PhoneStoreCouponActivity,
 * and that this screen, built from that same intent, shows its title and the offers of store 1
 * only. The home list's queued intents are drained first, so the next intent popped comes from the
 * row tap.
 */
package com.vallalix.app.activity.phone.store;

import static com.vallalix.app.activity.phone.store.StoreTestSupport.adapter;
import static com.vallalix.app.activity.phone.store.StoreTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A store row tap opens the store coupons screen, which lists its store's offers (Gbuy/get_tuangou). */
@RunWith(RobolectricTestRunner.class)
public class PhoneStoreCouponActivityTest {
	@Test
	public void storeRowOpensTheListOfItsStoresOffers() {
		TestShop.server();
		PhoneStoreActivity store = Robolectric.buildActivity(PhoneStoreActivity.class,
				new Intent(app(), PhoneStoreActivity.class).putExtra("storeId", "1")).setup().get();
		ListView home = (ListView) store.findViewById(R.id.store_list_listview);
		TestShop.waitFor("store home", () -> adapter(home) != null);
		while (shadowOf(store).getNextStartedActivity() != null) {
			// the chat module's start, not this screen's
		}
		// ListView positions count the header views first, so adding their count makes this
		// position address adapter item 1.
		int row = home.getHeaderViewsCount() + 1; // the store's name row
		// The view passed is item 0's; the position and id alone pick the row that is clicked.
		home.performItemClick(adapter(home).getView(0, null, home), row, row);
		Intent it = shadowOf(store).getNextStartedActivity();
		assertEquals(PhoneStoreCouponActivity.class.getName(), it.getComponent().getClassName());

		// Built from the intent the tap started, so it gets whatever extras the store screen put
		// in.
		PhoneStoreCouponActivity a = Robolectric.buildActivity(PhoneStoreCouponActivity.class, it).setup().get();
		assertEquals("店铺优惠券", ((TextView) a.findViewById(R.id.common_title)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.store_coupon_list_listview);
		TestShop.waitFor("the store's coupons", () -> adapter(list) != null);
		// store 1 has two offers in the seed; store 3's offer is not listed
		assertEquals(2, adapter(list).getCount());
		TextView name = (TextView) adapter(list).getView(1, null, list).findViewById(R.id.phone_store_coupone_name);
		assertEquals("桂花红茶礼盒", name.getText().toString());
	}
}
