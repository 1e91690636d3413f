/*
 * Tests the product list screen opened three ways: by category, by keyword and by a list of goods
 * ids. The helper turns key-value pairs into intent extras and builds the screen. Goods names are
 * read off the list through Products.goods. The tests cover the sorting by popularity and by price
 * in both directions, and the keyword history kept by VerbierData. They also cover the moreGoods
 * mode with its own title and no condition bar, and the free-shipping filter with paging,
 * pull-to-refresh and price sorting.
 */
package com.vallalix.app.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.PhoneProductListActivity;
import com.vallalix.app.common.data.VerbierData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The product list of a category, a keyword and a filter, sorted, with load more. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

	/**
	 * Extras must come in key-value pairs: extras[k] is the key and extras[k + 1] its value.
	 */
	private static PhoneProductListActivity open(String... extras) {
		Products.server();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhoneProductListActivity.class);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(PhoneProductListActivity.class, i).setup().get();
	}

	private static List<String> names(PhoneProductListActivity a) {
		return Products.goods((ListView) a.findViewById(R.id.product_list_listview), "goods_name");
	}

	@Test
	public void categorySortsByPopularityThenPriceAndOpensTheGoods() {
		PhoneProductListActivity a = open("cate_id", "1");
		// Category 1 holds seven goods, and the default order is by popularity.
		TestShop.waitFor("the category's goods", () -> names(a).size() == 7);
		assertEquals("手工芝麻酥饼", names(a).get(0));
		// The first tap on the price button sorts by price ascending, and the second tap reverses
		// the order.
		Products.click(a.getWindow().getDecorView(), R.id.product_filter_jg_btn);
		TestShop.waitFor("price ascending", () -> names(a).size() == 7 && names(a).get(0).equals("手工芝麻酥饼")
				&& names(a).get(1).equals("原味牛肉干 250g"));
		Products.click(a.getWindow().getDecorView(), R.id.product_filter_jg_btn);
		TestShop.waitFor("price descending", () -> names(a).size() == 7 && names(a).get(0).equals("冷榨山茶油 5L"));

		ListView list = (ListView) a.findViewById(R.id.product_list_listview);
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 of the descending list, left cell, is goods 6.
		row.findViewById(R.id.home_item_promotion_left).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PhoneProductInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6", next.getStringExtra("goodsId"));
	}

	@Test
	public void keywordSearchIsRememberedAndMoreGoodsListsTheIds() {
		PhoneProductListActivity a = open("type", "keywords", "value", "蓝牙");
		TestShop.waitFor("the keyword's goods", () -> names(a).size() == 2);
		assertEquals(Arrays.asList("蓝牙降噪耳机", "便携蓝牙音箱"), names(a));
		// Searching from the intent also saves the keyword.
		assertTrue(VerbierData.getSearchKeyword(RuntimeEnvironment.getApplication()).contains("蓝牙"));
		// a second keyword in the list's own box is remembered too
		android.widget.EditText box = (android.widget.EditText) a.findViewById(R.id.product_list_search_edit);
		box.performClick();
		box.setText("茶");
		// The Enter key runs the box's search, which is saved with it.
		box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		TestShop.waitFor("the second keyword's goods", () -> names(a).size() == 3);
		// The saved entry for 茶 has the value "3", matching the three goods listed for it.
		assertTrue(VerbierData.getSearchKeyword(RuntimeEnvironment.getApplication()).contains("\"茶\":\"3\""));

		// moreGoods lists exactly the comma-separated goods ids and shows the title extra.
		PhoneProductListActivity more = open("type", "moreGoods", "value", "8,9,10", "title", "精选");
		TestShop.waitFor("the listed goods", () -> names(more).size() == 3);
		assertEquals("精选", ((android.widget.TextView) more.findViewById(R.id.common_title)).getText().toString());
		// The sort and filter bar is hidden in this mode.
		assertEquals(View.GONE, more.findViewById(R.id.poduct_condation_layout).getVisibility());
	}

	@Test
	public void filterFreeShippingAndLoadMore() {
		PhoneProductListActivity a = open("cate_id", "1");
		TestShop.waitFor("the category's goods", () -> names(a).size() == 7);
		Products.click(a.getWindow().getDecorView(), R.id.product_filter_btn);
		ListView filter = (ListView) a.findViewById(R.id.product_list_filter_listview);
		// Waits until the filter rows are laid out, so getChildAt(1) is not null.
		TestShop.waitFor("the filter rows", () -> filter.getChildCount() > 2);
		View free = filter.getChildAt(1);
		// Row 1 is the free-shipping option, applied by the yes button.
		filter.performItemClick(free, 1, 1);
		Products.click(a.getWindow().getDecorView(), R.id.product_filter_yesbtn);
		// every free-shipping goods of the shop: 15, ten a page
		TestShop.waitFor("the first page", () -> names(a).size() == 10);
		List<String> firstPage = names(a);
		ListView list = (ListView) a.findViewById(R.id.product_list_listview);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The last adapter row is the load-more footer, and tapping it fetches the remaining 5.
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		TestShop.waitFor("the second page", () -> names(a).size() == 15);
		// The top-selling goods of the category is not free-shipping, so the filter keeps it out.
		assertTrue(!names(a).contains("手工芝麻酥饼"));
		// A refresh reloads page one with the same filter, giving the same ten names in the same
		// order.
		a.onRefresh(); // pulled down: the filter's first page again
		TestShop.waitFor("the refreshed list", () -> names(a).size() > 0);
		assertEquals(firstPage, names(a));
		// sorting keeps the filter: the cheapest free-shipping goods first
		Products.click(a.getWindow().getDecorView(), R.id.product_filter_jg_btn);
		// The price sort keeps the filter, so the list still holds one page of 10, with the
		// cheapest free-shipping goods first.
		TestShop.waitFor("the filtered goods by price", () -> names(a).size() == 10 && names(a).get(0).equals("快充数据线 1.5m"));
	}
}
