/*
 * Seeds two favourite goods and one favourite store for the signed-in user, then drives the
 * favourites tab of the main screen. The goods grid opens a goods on tap. In edit mode a tap
 * selects an item and the delete button removes it from the server. The store list opens the store
 * and two of its goods, and in edit mode its delete button removes the store and shows the empty
 * layout. After each delete, the server's favourites are read back as "type:value" strings.
 */
package com.vallalix.app.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The favourites tab lists, opens and deletes the goods and stores the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {

	private static String opened(PhoneMainActivity main, Class<?> cls, String extra) {
		// Takes the next started intent off the queue, asserts its class and returns one string
		// extra. Each call removes that intent, so calls must follow the taps in order.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next.getStringExtra(extra);
	}

	@Test
	public void listsOpensAndDeletesGoodsAndStores() throws Exception {
		String userId = Products.signIn();
		JSONArray fav = Products.server().data.list("favorites");
		// Each entry is "type:value": "0:1" and "0:5" are goods 1 and 5, and "1:2" is store 2.
		for (String f : new String[] { "0:1", "0:5", "1:2" }) {
			fav.put(new JSONObject().put("userId", userId).put("type", f.substring(0, 1)).put("favoriteValue", f.substring(2))
					.put("addTime", "2014-08-01"));
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		PhoneMainActivity main = Robolectric.buildActivity(PhoneMainActivity.class, launcher).setup().get();
		View root = main.getWindow().getDecorView();
		Products.click(root, R.id.phone_home_bottom_favorite);
		TestShop.waitFor("the favourite goods", () -> {
			GridView g = (GridView) main.findViewById(R.id.phone_favorite_gridView);
			// Needs both the adapter count and the child count at 2, so the grid has laid out both
			// cells before getChildAt is used.
			return g != null && g.getAdapter().getCount() == 2 && g.getChildCount() == 2;
		});
		GridView grid = (GridView) main.findViewById(R.id.phone_favorite_gridView);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Grid cell 1 holds goods 1.
		assertEquals("1", opened(main, PhoneProductInfoActivity.class, "goodsId"));

		// The right title button switches the tab into edit mode and shows the delete bar.
		Products.click(root, R.id.common_right_title);
		assertEquals(View.VISIBLE, main.findViewById(R.id.favorite_delete_layout).getVisibility());
		// In edit mode a tap selects cell 0, goods 5, instead of opening it.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Products.click(root, R.id.favorite_delete_btn);
		TestShop.waitFor("the goods deleted", () -> grid.getAdapter().getCount() == 1);
		// Goods 5 is gone, and goods 1 and store 2 remain.
		assertEquals(Arrays.asList("0:1", "1:2"), Products.favorites(userId));

		Products.click(root, R.id.favorite_dian_layout);
		ListView stores = (ListView) main.findViewById(R.id.phone_favorite_listView);
		// The store tab also waits for a laid-out row, because getChildAt reads only rows on
		// screen.
		TestShop.waitFor("the favourite store", () -> stores.getAdapter() != null && stores.getChildCount() == 1);
		View row = stores.getChildAt(0);
		row.findViewById(R.id.home_item_dxx_top).performClick();
		// The store screen is started after the click is handled, so the queue is polled before
		// opened consumes it.
		TestShop.waitFor("the store opened", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("2", opened(main, PhoneStoreActivity.class, "storeId"));
		row.findViewById(R.id.home_item_promotion_left).performClick();
		// The row's left and center promotion cells open goods 11 and 12 of store 2.
		assertEquals("11", opened(main, PhoneProductInfoActivity.class, "goodsId"));
		row.findViewById(R.id.home_item_promotion_center).performClick();
		assertEquals("12", opened(main, PhoneProductInfoActivity.class, "goodsId"));

		Products.click(root, R.id.common_right_title);
		// Edit mode on the store tab shows a delete button inside each row, waited for because the
		// rows are rebound.
		TestShop.waitFor("the delete buttons", () -> stores.getChildAt(0).findViewById(R.id.favorite_dian_del_btn).getVisibility() == View.VISIBLE);
		stores.getChildAt(0).findViewById(R.id.favorite_dian_del_btn).performClick();
		TestShop.waitFor("the store deleted", () -> stores.getAdapter().getCount() == 0
				&& main.findViewById(R.id.shan_listdata_dian_empty_layout).getVisibility() == View.VISIBLE);
		// Only goods 1 is left on the server after the store is deleted.
		assertEquals(Arrays.asList("0:1"), Products.favorites(userId));
	}
}
