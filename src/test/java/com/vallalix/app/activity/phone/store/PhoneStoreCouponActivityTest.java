package com.vallalix.app.activity.phone.store;

import static com.vallalix.app.activity.phone.store.StoreTestSupport.adapter;
import static com.vallalix.app.activity.phone.store.StoreTestSupport.app;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15: the store coupons screen lists its store's offers (Gbuy/get_tuangou for that store). */
@RunWith(RobolectricTestRunner.class)
public class PhoneStoreCouponActivityTest {
	@Test
	public void listsTheOffersOfItsStore() {
		TestShop.server();
		Intent it = new Intent(app(), PhoneStoreCouponActivity.class).putExtra("storeId", "1");
		PhoneStoreCouponActivity a = Robolectric.buildActivity(PhoneStoreCouponActivity.class, it).setup().get();
		assertEquals("店铺优惠券", ((TextView) a.findViewById(R.id.common_title)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.store_coupon_list_listview);
		TestShop.waitFor("the store's coupons", () -> adapter(list) != null);
		// store 1 has two offers in the seed; store 3's offer is not listed
		assertEquals(2, adapter(list).getCount());
	}
}
