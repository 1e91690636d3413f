/*
 * Tests PhoneStoreListActivity, the goods list of one store, always opened with an intent made by
 * PhoneStoreActivity: once from a category in the store's filter list, once from the last home
 * row. The list is read through goods(), which flattens each two-goods row into goods ids, so
 * order and count can be compared as a string. In the first test the category, the price button,
 * the search field and the drawer each reload the list, and each result is waited for before the
 * next action. The second test checks paging: ten goods on the first page and nothing more.
 */
package com.vallalix.app.activity.phone.store;

import static com.vallalix.app.activity.phone.store.StoreTestSupport.adapter;
import static com.vallalix.app.activity.phone.store.StoreTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.VerbierData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The store goods list (App/store_list) by category, sort and search. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStoreListActivityTest {
	@Test
	public void categorySortAndSearchListTheStoresGoods() {
		TestShop.server();
		// the store page's category panel builds the intent
		PhoneStoreActivity store = Robolectric.buildActivity(PhoneStoreActivity.class,
				new Intent(app(), PhoneStoreActivity.class).putExtra("storeId", "1")).setup().get();
		ListView cates = (ListView) store.findViewById(R.id.product_list_filter_listview);
		TestShop.waitFor("store categories", () -> adapter(cates) != null);
		cates.performItemClick(adapter(cates).getView(5, null, cates), 5, 5); // 休闲零食
		Intent it = shadowOf(store).getNextStartedActivity();

		// The activity gets the exact intent the category click started, storeId and cateId
		// included.
		PhoneStoreListActivity a = Robolectric.buildActivity(PhoneStoreListActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.product_list_listview);
		TestShop.waitFor("category goods", () -> goods(list).size() == 3);
		// Order under the default sort; as goods() reads two per row, this is row 0 holding 3 and
		// 1 and row 1 holding 2 alone.
		assertEquals("[3, 1, 2]", goods(list).toString()); // 人气 first

		a.findViewById(R.id.product_filter_jg_btn).performClick(); // 价格 ascending
		// The same button is tapped twice and each tap flips the price order, so the exact order
		// is waited for each time.
		TestShop.waitFor("sorted by price", () -> goods(list).toString().equals("[3, 2, 1]"));
		a.findViewById(R.id.product_filter_jg_btn).performClick(); // 价格 descending
		TestShop.waitFor("sorted by price desc", () -> goods(list).toString().equals("[1, 2, 3]"));

		EditText search = (EditText) a.findViewById(R.id.product_list_search_edit);
		search.performClick();
		search.setText("牛肉");
		// Only a key-down of ENTER is sent to the field, and that starts the search for its text.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestShop.waitFor("search result", () -> goods(list).toString().equals("[2]"));
		// The keyword is also saved among the app's search keywords read with "1".
		assertTrue(VerbierData.getSearchKeyword(app(), "1").contains("牛肉"));
		a.findViewById(R.id.product_filter_xl_btn).performClick(); // a sort keeps the keyword
		// Waits for any result, then asserts it is still only goods 2, so the new sort kept 牛肉 as
		// its filter.
		TestShop.waitFor("sorted search", () -> goods(list).size() > 0);
		assertEquals("[2]", goods(list).toString());

		// the drawer's 全部分类 lists every goods of the store, signed as posted
		ListView drawer = (ListView) a.findViewById(R.id.product_list_filter_listview);
		// Drawer position 0 is 全部分类, which reloads with no category: all 7 goods of store 1.
		drawer.performItemClick(adapter(drawer).getView(0, null, drawer), 0, 0);
		TestShop.waitFor("all the store's goods", () -> goods(list).size() == 7);
		// a search with no hits empties the list
		search.setText("无此商品");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestShop.waitFor("no hits", () -> goods(list).isEmpty());
		// An empty result is also reported with this toast.
		assertEquals("没有更多商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreGoodsListsAllTheStoresGoodsTenAPage() {
		TestShop.server();
		PhoneStoreActivity store = Robolectric.buildActivity(PhoneStoreActivity.class,
				new Intent(app(), PhoneStoreActivity.class).putExtra("storeId", "3")).setup().get();
		ListView home = (ListView) store.findViewById(R.id.store_list_listview);
		ListView cates = (ListView) store.findViewById(R.id.product_list_filter_listview);
		TestShop.waitFor("store home", () -> adapter(home) != null && adapter(cates) != null);
		while (shadowOf(store).getNextStartedActivity() != null) {
			// the chat module's start, not this screen's
		}
		ListAdapter rows = adapter(home);
		for (int i = 0; i < rows.getCount(); i++) {
			rows.getView(i, null, home);
		}
		// The last home row's promotion layout opens the full goods list of store 3.
		rows.getView(rows.getCount() - 1, null, home).findViewById(R.id.home_item_promotion_layout).performClick();
		TestShop.waitFor("more goods opened", () -> shadowOf(store).peekNextStartedActivity() != null);

		PhoneStoreListActivity a = Robolectric.buildActivity(PhoneStoreListActivity.class,
				shadowOf(store).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.product_list_listview);
		TestShop.waitFor("first page", () -> goods(list).size() == 10);
		// Asks for the next page directly rather than by scrolling the list.
		a.onLoadMore();
		TestShop.waitFor("no second page", () -> "没有更多商品".equals(ShadowToast.getTextOfLatestToast()));
		// With ten goods a page and an empty second page, the list keeps its ten goods.
		assertEquals(10, goods(list).size());
	}

	/** The goods ids the list shows, two a row. */
	static List<String> goods(ListView list) {
		// Example: rows {left 3, right 1} and {left 2, right empty} give [3, 1, 2]; a missing
		// adapter gives an empty list.
		List<String> ids = new ArrayList<String>();
		ListAdapter a = adapter(list);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			HomeData row = (HomeData) a.getItem(i);
			// Left before right; a null or empty map is an empty cell and adds nothing.
			for (Map<String, String> m : new Map[] { row.getGoodsLeftMap(), row.getGoodsRightMap() }) {
				if (m != null && m.size() > 0) {
					ids.add(m.get("goods_id"));
				}
			}
		}
		return ids;
	}
}
