/*
 * Tests the favourite heart and the add-to-cart flow against the stub server. A favourite is read
 * back from the server as a "type:value" string, such as "0:20" for goods 20. The first test adds
 * and removes the favourite from the keyword list, then from the detail screen, and checks that a
 * new list shows the server's flag. The second test sets quantity 3 and adds to cart, which must
 * raise the badge to 3, play the snapshot animation and store one cart line of 3. Then a buy now
 * with quantity 2 adds to the same line and opens the cart as a buy-now cart.
 */
package com.vallalix.app.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.PhoneProductListActivity;
import com.vallalix.app.activity.phone.order.PhoneCartActivity;
import com.vallalix.app.componse.mesh.BitmapMesh;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The heart on a list and on the detail; add to cart and buy now. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteCartTest {

	@Test
	public void heartAddsAndRemovesTheFavouriteFromListAndDetail() throws Exception {
		String userId = Products.signIn();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhoneProductListActivity.class)
				.putExtra("type", "keywords").putExtra("value", "蓝牙");
		PhoneProductListActivity list = Robolectric.buildActivity(PhoneProductListActivity.class, i).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.product_list_listview);
		TestShop.waitFor("the goods", () -> Products.goods(lv, "goods_id").size() == 2);
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.promotion_right_favorite).performClick();
		// The heart on row 1 favourites goods 20. The wait also needs the success toast, so the
		// request has returned to the screen.
		TestShop.waitFor("the favourite on the server", () -> favorites(userId).equals(Arrays.asList("0:20"))
				&& "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap on the same row view removes the favourite, so the heart toggles rather
		// than only adding.
		row.findViewById(R.id.promotion_right_favorite).performClick();
		TestShop.waitFor("the favourite taken off", () -> favorites(userId).isEmpty());

		PhoneProductInfoActivity a = ProductInfoTest.open("20");
		// Counts toasts shown so far, so the wait below asks for a new toast and not an older one.
		int toasts = ShadowToast.shownToastCount();
		Products.click(a.getWindow().getDecorView(), R.id.product_info_favorite_btn);
		TestShop.waitFor("the favourite from the detail", () -> favorites(userId).equals(Arrays.asList("0:20"))
				&& ShadowToast.shownToastCount() > toasts);
		// the list shows the heart the server now keeps
		PhoneProductListActivity again = Robolectric.buildActivity(PhoneProductListActivity.class, i).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.product_list_listview);
		// A fresh list reads isFavorite from the server: the second goods is now flagged "1" and
		// the first stays "0".
		TestShop.waitFor("the goods again", () -> Products.goods(lv2, "isFavorite").equals(Arrays.asList("0", "1")));
		// The detail screen a is still live, so its heart removes the favourite added from it.
		Products.click(a.getWindow().getDecorView(), R.id.product_info_favorite_btn);
		TestShop.waitFor("the favourite taken off from the detail", () -> favorites(userId).isEmpty());
	}

	@Test
	public void addToCartRaisesTheBadgeByTheQuantityAndBuyNowOpensTheCart() throws Exception {
		String userId = Products.signIn();
		// Prepares the static argument map that buy now fills with cartId and storeId.
		PhoneMainActivity.initArgMap();
		PhoneProductInfoActivity a = ProductInfoTest.open("4");
		View root = a.getWindow().getDecorView();
		TextView badge = (TextView) a.findViewById(R.id.phone_home_bottom_shopcat_num_txt);
		// Two plus taps raise the quantity from 1 to 3 before the add.
		Products.click(root, R.id.product_info_nubmer_plus);
		Products.click(root, R.id.product_info_nubmer_plus);
		Products.click(root, R.id.product_info_join_shopcat_btn);
		TestShop.waitFor("the badge", () -> "3".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		// the page's snapshot flies into the cart icon, then its layer hides
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		android.view.ViewGroup mesh = (android.view.ViewGroup) a.findViewById(R.id.mesh_test_layout);
		assertTrue(mesh.getVisibility() == View.VISIBLE && mesh.getChildAt(0) instanceof BitmapMesh.SampleView);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, mesh.getVisibility());
		// The server keeps one line for this user with the full quantity of 3.
		JSONArray cart = Products.server().data.db.getJSONObject("carts").getJSONArray(userId);
		assertEquals(1, cart.length());
		assertEquals(3, cart.getJSONObject(0).getInt("quantity"));

		// One minus tap takes the quantity from 3 down to 2 for the buy now.
		Products.click(root, R.id.product_info_nubmer_minus);
		Products.click(root, R.id.product_info_just_pay_btn);
		TestShop.waitFor("the cart screen", () -> {
			Intent next = shadowOf(a).peekNextStartedActivity();
			return next != null && PhoneCartActivity.class.getName().equals(next.getComponent().getClassName());
		});
		// Buy now leaves the static type at 1 and passes the line's cartId and store "1" through
		// the static map.
		assertEquals(1, PhoneCartActivity.type);
		assertEquals(cart.getJSONObject(0).getString("cartId"), PhoneMainActivity.getArgsMap("cartId"));
		assertEquals("1", PhoneMainActivity.getArgsMap("storeId"));
		// The buy now adds its 2 to the existing line, 3 + 2 = 5, instead of making a second line.
		assertEquals(5, cart.getJSONObject(0).getInt("quantity"));
	}

	/**
	 * Any exception while reading the server's favourites gives an empty list, so a polling
	 * predicate returns a value instead of throwing.
	 */
	private static java.util.List<String> favorites(String userId) {
		try {
			return Products.favorites(userId);
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}
}
