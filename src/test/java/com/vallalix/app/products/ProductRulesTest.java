package com.vallalix.app.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.PhoneProductListActivity;
import com.vallalix.app.common.data.VerbierData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the product jobs rest on: login first, the quantity's bounds, a goods the server lacks. */
@RunWith(RobolectricTestRunner.class)
public class ProductRulesTest {

	private static void opensLogin(android.app.Activity a) {
		// getNextStartedActivity removes the start it returns, so each call checks only the start
		// made by the click just before it; if nothing started, next is null and the test fails
		// here.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loggedOutHeartsAndCartAskForLoginAndTheQuantityStaysInBounds() {
		// Clears any stored user, so every guarded button below meets a logged-out device.
		VerbierData.setUserLoginOut(RuntimeEnvironment.getApplication());
		Products.server();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhoneProductListActivity.class).putExtra("cate_id", "42");
		PhoneProductListActivity list = Robolectric.buildActivity(PhoneProductListActivity.class, i).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.product_list_listview);
		// Waits for the worker thread's goods reply; category 42 is expected to yield two goods.
		TestShop.waitFor("the goods", () -> Products.goods(lv, "goods_id").size() == 2);
		// Clicks a favourite heart in the row at adapter index 1, as the list's own adapter
		// numbers it.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.promotion_left_favorite).performClick();
		opensLogin(list);

		PhoneProductInfoActivity a = ProductInfoTest.open("19");
		View root = a.getWindow().getDecorView();
		Products.click(root, R.id.product_info_favorite_btn);
		opensLogin(a);
		Products.click(root, R.id.product_info_join_shopcat_btn);
		opensLogin(a);
		Products.click(root, R.id.product_info_just_pay_btn);
		opensLogin(a);

		// Minus at the starting quantity of 1 must leave it at 1.
		Products.click(root, R.id.product_info_nubmer_minus);
		assertEquals("1", ((android.widget.EditText) a.findViewById(R.id.product_info_number_value)).getText().toString());
		// One hundred plus clicks from 1 would reach 101 without a cap; the check below expects
		// 99.
		for (int k = 0; k < 100; k++) {
			Products.click(root, R.id.product_info_nubmer_plus);
		}
		assertEquals("99", ((android.widget.EditText) a.findViewById(R.id.product_info_number_value)).getText().toString());
	}

	@Test
	public void aGoodsTheServerLacksIsRefusedAndThePageCloses() {
		Products.server();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhoneProductInfoActivity.class).putExtra("goodsId", "999");
		PhoneProductInfoActivity a = Robolectric.buildActivity(PhoneProductInfoActivity.class, i).setup().get();
		TestShop.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("商品不存在或已下架", shadowOf(d).getMessage().toString());
		// The negative button of the refusal alert is the one that closes the page.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestShop.waitFor("the page closed", a::isFinishing);
	}
}
