/*
 * Drives the "mine" tab of the main screen for user 8106. It seeds five orders for that user and
 * one for another user, plus a cart line of quantity 3. It checks the per-status order badges, the
 * totals and the cart badge, then the screens each row starts. Last it runs the version check
 * twice. The first time the server's version matches, so the app reports it is up to date. The
 * second time the stored version is raised to 9.9, so the app offers an update whose positive
 * button opens the download path in a browser.
 */
package com.vallalix.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.order.PhoneCartActivity;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.stub.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneMineFragmentTest {
	private static String text(PhoneMainActivity a, int id) {
		// Reads a TextView of the main screen by id. It throws if the view is absent, so callers
		// test for null first where the tab may not be inflated yet.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen of the given class started from a (others started on the way are skipped). */
	private static Intent started(PhoneMainActivity a, String cls) {
		// Each call to getNextStartedActivity removes one intent from the queue, so intents of
		// other classes started before the wanted one are dropped. If none matches, the method
		// returns null once the queue is empty.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls)) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void mineShowsServerValuesOpensRowsAndChecksTheVersion() throws Exception {
		ShopServer s = TestShop.server();
		MineUser.login("8106");
		// Statuses per order of user 8106: two "1", one "2", one "4" and one "5".
		for (String st : new String[] { "1", "1", "2", "4", "5" }) {
			s.data.list("orders").put(new JSONObject().put("orderId", s.data.nextId()).put("userId", "8106").put("status", st));
		}
		// This status "3" order belongs to user 1, so the received badge for 8106 stays at 0.
		s.data.list("orders").put(new JSONObject().put("orderId", s.data.nextId()).put("userId", "1").put("status", "3"));
		s.data.db.getJSONObject("carts").put("8106", new JSONArray().put(new JSONObject().put("goodsId", "1").put("quantity", 3)));

		PhoneMainActivity a = TestShop.launch();
		a.findViewById(R.id.phone_home_bottom_mine).performClick();
		// The poll first checks that the mine views exist, because the tab fills in after the
		// click. The count of "2" matches the two status "1" orders.
		TestShop.waitFor("order counts", () -> a.findViewById(R.id.my_vallalix_fukuan_value) != null
				&& text(a, R.id.my_vallalix_fukuan_value).equals("2"));
		assertEquals("mine8106", text(a, R.id.my_vallalix_username));
		assertEquals("66", text(a, R.id.my_vallalix_jifen_value));
		assertEquals("¥88.00元", text(a, R.id.my_vallalix_yuer_value));
		assertEquals("1", text(a, R.id.my_vallalix_fahuo_value));
		assertEquals("0", text(a, R.id.my_vallalix_shouhuo_value));
		assertEquals("1", text(a, R.id.my_vallalix_pingjia_value));
		// The total of 4 equals 2+1+0+1, the four status badges, so the status "5" order is in
		// none of the shown counts.
		assertEquals("4", text(a, R.id.my_vallalix_order_num));
		TestShop.waitFor("cart badge", () -> text(a, R.id.my_vallalix_cart_num).equals("3"));

		a.findViewById(R.id.my_vallalix_fahuo_layout).performClick();
		assertEquals("2", started(a, "com.vallalix.app.activity.phone.order.PhoneOrderListActivity").getStringExtra("status"));
		// Clicking the cart row must put the static back to 0, which opens the cart as a full cart
		// rather than a buy-now cart.
		PhoneCartActivity.type = 1; // as a buy now leaves it
		a.findViewById(R.id.my_vallalix_shopcat_line).performClick();
		assertNotNull(started(a, PhoneCartActivity.class.getName()));
		assertEquals(0, PhoneCartActivity.type);
		a.findViewById(R.id.my_vallalix_card_line).performClick();
		assertNotNull(started(a, "com.vallalix.app.activity.phone.mine.PhoneCouponActivity"));
		a.findViewById(R.id.my_vallalix_service_line).performClick();
		// The service row starts the chat screen and passes the signed-in user id as "userid".
		assertEquals("8106", started(a, "com.lorrolor.menu.Chat").getStringExtra("userid"));

		a.findViewById(R.id.my_vallalix_update_line).performClick();
		TestShop.waitFor("version check", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("目前是最新版本！", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Dismissed so the next dialog read below is the update offer and not this one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Raising the stored version above the app's own makes the next check offer an update.
		JSONObject v = s.data.find("app_versions", "platform", "1");
		String was = v.getString("version");
		v.put("version", "9.9");
		// The finally block puts the old version back, so the shared record keeps its original
		// value even if an assertion fails.
		try {
			// Clears the remembered dialogs, so the poll below waits for a new dialog instead of
			// matching the dismissed one.
			ShadowAlertDialog.reset();
			a.findViewById(R.id.my_vallalix_update_line).performClick();
			TestShop.waitFor("update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("是否现在更新版本？！", String.valueOf(shadowOf(d).getMessage()));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the main looper so the browser intent posted by the button is started before it
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent browse = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browse.getAction());
			// The browser URL is the record's downloadPath resolved on the store host by the stub
			// server.
			assertEquals(s.url("m.store.example", v.getString("downloadPath")), browse.getDataString());
		} finally {
			v.put("version", was);
		}
	}
}
