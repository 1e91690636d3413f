/*
 * Robolectric tests of the pay screen, for orders made directly on the test server through
 * CartPages.createOrder without the cart page. open puts {orderId} as orderInfo in the static arg
 * map before building PhoneOrderPayActivity, which reads it at setup. The cases are a balance
 * payment with a coupon and the right pay password, a wrong pay password, and the Alipay path.
 * Each checks both the screen and the server records the payment may change.
 */
package com.vallalix.app.activity.phone.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.stub.CartPages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Paying an order: balance with the pay password, Alipay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

	@Test
	public void balanceWithTheRightPayPasswordAndACouponMarksTheOrderPaid() throws Exception {
		// Balance 100.00 and pay password 123456; goods 7 makes an order of 99.00.
		JSONObject u = CheckoutShop.login("100.00", "123456");
		JSONObject coupon = new JSONObject("{couponId:'c1',couponPrice:'20',minAmount:'50',startTime:'2000-01-01',"
				+ "endTime:'2999-12-31',couponStatus:'1',type:'1'}");
		// user_coupons is keyed by userId; this coupon is worth 20 with minAmount 50, below the
		// 99.00 order.
		TestShop.server().data.db.getJSONObject("user_coupons").put(u.getString("userId"), new JSONArray().put(coupon));
		JSONObject order = order(u, "7", 1);
		PhoneOrderPayActivity p = open(order);
		TextView balance = p.findViewById(R.id.shan_order_last_price_value);
		TestShop.waitFor("cashier shown", () -> balance.getText().toString().equals("¥ 100.00"));
		assertEquals("¥ 99.00", ((TextView) p.findViewById(R.id.shan_order_price_value)).getText().toString());
		// The coupon is selected before balance payment: 99.00 − 20 = 79.00 is charged, so the
		// balance falls from 100.00 to 21.00.
		p.findViewById(R.id.shan_coupone_layout).performClick();
		p.findViewById(R.id.shan_paytype_yuee_layout).performClick();
		((EditText) p.findViewById(R.id.shan_order_paypwd_value)).setText("123456");
		p.findViewById(R.id.shan_recharge_submit).performClick();
		TestShop.waitFor("paid", () -> p.findViewById(R.id.shan_success_layout).getVisibility() == View.VISIBLE);
		// Status "2" marks the paid order, and the coupon's couponStatus goes from "1" to "2".
		assertEquals("2", order.getString("status"));
		assertEquals("21.00", u.getString("money"));
		assertEquals("2", coupon.getString("couponStatus"));
		// the detail shows the coupon; a refund is capped at what was paid
		PhoneOrderListActivity l = Robolectric.buildActivity(PhoneOrderListActivity.class, new Intent().putExtra("status", "2")).setup().get();
		ListView lv = l.findViewById(R.id.shan_order_listview);
		TestShop.waitFor("row", () -> lv.getAdapter().getCount() == 1);
		// The row's shan_order_back opens the detail; idling the main looper lets the posted start
		// run.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.shan_order_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PhoneOrderInfoActivity d = Robolectric.buildActivity(PhoneOrderInfoActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		TestShop.waitFor("detail", () -> ((TextView) d.findViewById(R.id.order_info_coupon_fee_value)).getText().toString().equals("¥ -20.00"));
		d.findViewById(R.id.phone_shan_order_product_btn).performClick();
		PhoneTuiKuanActivity t = Robolectric.buildActivity(PhoneTuiKuanActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// The refund cap is what was actually paid, 99.00 − 20.00 = 79.00, shown with a leading
		// space.
		TestShop.waitFor("cap", () -> ((TextView) t.findViewById(R.id.shan_tuikuan_max_value)).getText().toString().equals(" ¥ 79.00"));
	}

	@Test
	public void aWrongPayPasswordIsRefusedAndTheOrderStaysUnpaid() throws Exception {
		JSONObject u = CheckoutShop.login("100.00", "123456");
		JSONObject order = order(u, "2", 1);
		PhoneOrderPayActivity p = open(order);
		TextView balance = p.findViewById(R.id.shan_order_last_price_value);
		TestShop.waitFor("cashier shown", () -> balance.getText().length() > 0);
		p.findViewById(R.id.shan_paytype_yuee_layout).performClick();
		((EditText) p.findViewById(R.id.shan_order_paypwd_value)).setText("654321");
		p.findViewById(R.id.shan_recharge_submit).performClick();
		// The pay-password error alert must appear, and the order status and balance must stay as
		// they were.
		AddressScreensTest.alert("支付密码错误");
		assertEquals("1", order.getString("status"));
		assertEquals("100.00", u.getString("money"));
		assertEquals(View.GONE, p.findViewById(R.id.shan_success_layout).getVisibility());
	}

	@Test
	public void alipayReportsUnpaid() throws Exception {
		// Money 0 keeps the balance path out of this test.
		JSONObject u = CheckoutShop.login("0", "123456");
		JSONObject order = order(u, "2", 1);
		PhoneOrderPayActivity p = open(order);
		TextView amount = p.findViewById(R.id.shan_order_price_value);
		TestShop.waitFor("cashier shown", () -> amount.getText().length() > 0);
		p.findViewById(R.id.shan_paytype_alipay_layout).performClick();
		p.findViewById(R.id.shan_recharge_submit).performClick();
		// The Alipay path ends in a toast reporting the payment failed, and the order stays at
		// status 1.
		TestShop.waitFor("unpaid", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", order.getString("status"));
		assertEquals(View.GONE, p.findViewById(R.id.shan_success_layout).getVisibility());
	}

	/**
	 * Puts one cart entry in place and creates the order from just that entry.
	 */
	private static JSONObject order(JSONObject u, String goodsId, int quantity) throws Exception {
		JSONArray items = new JSONArray().put(CheckoutShop.inCart(u, goodsId, quantity));
		return CartPages.createOrder(TestShop.server().data, u, items);
	}

	/** The pay screen as the checkout opens it: arg map orderInfo = {orderId}. */
	private static PhoneOrderPayActivity open(JSONObject order) throws Exception {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("orderId", order.getString("orderId"));
		// Clears the static arg map so nothing from a previous test reaches the pay screen.
		PhoneMainActivity.initArgMap();
		PhoneMainActivity.addArgStr("orderInfo", info);
		return Robolectric.buildActivity(PhoneOrderPayActivity.class).setup().get();
	}
}
