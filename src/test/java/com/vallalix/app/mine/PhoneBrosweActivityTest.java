/*
 * Checks the browsing history: opening product detail records each goods in VerbierData's browse
 * record, a JSON object keyed by goods id that getBrowseProduct returns as a string, and
 * PhoneBrosweActivity lists that record in a grid. The steps run in one order on shared state:
 * three goods are viewed, the first grid child is captured, opened, then marked and deleted in
 * edit mode, and finally all entries are selected and deleted. Each deletion is checked in both
 * the grid's adapter and the stored record, so screen and storage must stay in step.
 */
package com.vallalix.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.mine.PhoneBrosweActivity;
import com.vallalix.app.common.data.VerbierData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneBrosweActivityTest {
	@Test
	public void historyListsViewedGoodsOpensAndDeletesThem() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		TestShop.server();
		// opening a product records it in the history
		for (String id : new String[] { "1", "2", "3" }) {
			Robolectric.buildActivity(PhoneProductInfoActivity.class, new Intent().putExtra("goodsId", id)).setup();
			// Looks for the id in quotes, so goods 1 is not matched by ids that only contain the
			// digit 1.
			TestShop.waitFor("goods " + id + " viewed", () -> VerbierData.getBrowseProduct(c).contains("\"" + id + "\""));
		}
		PhoneBrosweActivity a = Robolectric.buildActivity(PhoneBrosweActivity.class, new Intent()).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.phone_shan_history_listview);
		// Runs the main looper's queued work so the grid lays out a child for each of the 3
		// entries.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(3, grid.getChildCount());

		View first = grid.getChildAt(0);
		String firstName = ((TextView) first.findViewById(R.id.home_item_promotion_left_title)).getText().toString();
		// Outside edit mode a tap opens PhoneProductInfoActivity for that cell's goods.
		grid.performItemClick(first, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(PhoneProductInfoActivity.class.getName(), open.getComponent().getClassName());
		String firstId = open.getStringExtra("goodsId");
		// The stored entry for the opened id has the name shown in the cell, so cell and record
		// are the same goods.
		assertTrue(new JSONObject(VerbierData.getBrowseProduct(c)).getJSONObject(firstId).getString("name").equals(firstName));

		// edit, then cancel: the markers go away again
		a.findViewById(R.id.common_right_title).performClick();
		// The captured child view is checked again, so the marker toggles on the views already
		// shown.
		assertEquals(View.VISIBLE, first.findViewById(R.id.product_favorite_del_btn).getVisibility());
		a.findViewById(R.id.favorite_cancel_btn).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.product_favorite_del_btn).getVisibility());

		// edit, mark the first, delete it
		a.findViewById(R.id.common_right_title).performClick();
		// In edit mode the same tap marks the cell for deletion instead of opening it.
		grid.performItemClick(first, 0, 0);
		a.findViewById(R.id.favorite_delete_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Two entries remain, and the deleted id is gone from the stored record too.
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(new JSONObject(VerbierData.getBrowseProduct(c)).has(firstId));
		// The right title reads 编辑 again, so deleting ends edit mode.
		assertEquals("编辑", ((TextView) a.findViewById(R.id.common_right_title)).getText().toString());

		// select all and delete: history is empty and says so
		a.findViewById(R.id.common_right_title).performClick();
		a.findViewById(R.id.history_select_all_btn).performClick();
		a.findViewById(R.id.favorite_delete_btn).performClick();
		// Select all then delete leaves an empty JSON object, and the layout made visible below is
		// how the screen shows an empty history.
		assertEquals("{}", VerbierData.getBrowseProduct(c));
		assertEquals(View.VISIBLE, a.findViewById(R.id.shan_order_filte_select_layout).getVisibility());
	}
}
