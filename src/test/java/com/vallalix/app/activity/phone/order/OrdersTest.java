/*
 * Robolectric tests of the order screens after checkout: the list and its status filter, detail,
 * tracking, receipt, evaluation, refund and refund detail. Each test gets a fresh logged-in buyer
 * from logIn. order(status) builds an order of goods 1 and moves it forward with the app's own
 * HttpHelper calls to the test server, plus the seller's shipping via OrderApi. Screens are
 * chained by clicking a view, idling the main looper and building the next activity from the
 * intent the shadow recorded. The statuses used, as the asserted texts show, are 0 cancelled, 1 to
 * pay, 2 to ship, 3 shipped, 4 to evaluate and 7 after evaluation.
 */
package com.vallalix.app.activity.phone.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.TextUploadUtil;
import com.vallalix.stub.CartPages;
import com.vallalix.stub.OrderApi;
import com.vallalix.stub.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** Order list, detail, tracking, receipt, evaluation, refund and its detail. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Server, application context and buyer, set afresh before each test by logIn.
	 */
	ShopServer s;
	Context ctx;
	JSONObject user;

	@Before
	public void logIn() throws Exception {
		s = TestShop.server();
		ctx = RuntimeEnvironment.getApplication();
		String id = s.data.nextId();
		// Money 1000.00 and pay password 123456 cover the 89.00 payments that order() makes.
		user = new JSONObject().put("userId", id).put("userName", "buyer" + id).put("token", "t" + id)
				.put("payPassword", "123456").put("money", "1000.00").put("headImg", "");
		s.data.list("users").put(user);
		VerbierData.setUserInfo(ctx, user, "");
		// The arg map is static; clearing it keeps a previous test's arguments away from the
		// screens.
		PhoneMainActivity.initArgMap();
	}

	/** A checkout order of goods 1 (89.00) brought to the status by the buyer's calls and the seller. */
	String order(int status) throws Exception {
		JSONArray cart = new JSONArray().put(new JSONObject().put("goodsId", "1").put("quantity", 1));
		String id = CartPages.createOrder(s.data, user, cart).getString("orderId");
		if (status >= 2) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("orderId", id);
			map.put("payPassword", "123456");
			// Pays through the Cashier controller with the buyer's pay password, which moves the
			// order to status 2.
			assertTrue(HttpHelper.requestServerToParse(ctx, "plat_coupon_pay", "Cashier", map, new BaseData()).isSuccess());
		}
		if (status >= 3) {
			// The carrier name and the waybill "SF" + id are what the tracking test later expects
			// on screen.
			OrderApi.ship(s.data, id, "顺丰速运", "SF" + id);
		}
		if (status >= 4) {
			assertTrue(call("confirm_order", id).isSuccess());
		}
		return id;
	}

	/**
	 * A Member call with the buyer's userId and the order id, parsed into a BaseData that reports
	 * success or failure.
	 */
	BaseData call(String method, String orderId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", user.optString("userId"));
		map.put("orderId", orderId);
		return HttpHelper.requestServerToParse(ctx, method, "Member", map, new BaseData());
	}

	/**
	 * The cancelled-order test edits the returned record in place and expects the screens to see
	 * the change.
	 */
	JSONObject stored(String orderId) throws Exception {
		return s.data.find("orders", "orderId", orderId);
	}

	/**
	 * A null status opens the list without a filter. The wait returns only once the adapter holds
	 * exactly rows items.
	 */
	PhoneOrderListActivity list(String status, int rows) {
		Intent i = new Intent(ctx, PhoneOrderListActivity.class);
		if (status != null) {
			i.putExtra("status", status);
		}
		PhoneOrderListActivity a = Robolectric.buildActivity(PhoneOrderListActivity.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.shan_order_listview);
		TestShop.waitFor("order rows", () -> lv.getAdapter().getCount() == rows);
		return a;
	}

	/** Clicks a view of a list row and returns the screen it opens, started from its intent. */
	<T extends Activity> T open(Activity from, int pos, int viewId, Class<T> cls) {
		ListView lv = (ListView) from.findViewById(R.id.shan_order_listview);
		// getView builds a fresh row view, and clicking a view in it starts the next screen from
		// the list activity.
		lv.getAdapter().getView(pos, null, lv).findViewById(viewId).performClick();
		return next(from, cls);
	}

	<T extends Activity> T next(Activity from, Class<T> cls) {
		// Clicks may post their work to the main looper; idling it runs that work before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listFiltersByStatusShowsCountsAndOpensDetail() throws Exception {
		// Three orders in different states, so the mine tab's to-ship entry must list only the
		// paid one.
		String toShip = order(2);
		String toPay = order(1);
		order(3);
		PhoneMainActivity m = Robolectric.buildActivity(PhoneMainActivity.class, new Intent()).setup().get();
		m.findViewById(R.id.phone_home_bottom_mine).performClick();
		TestShop.waitFor("mine tab", () -> m.findViewById(R.id.my_vallalix_fahuo_layout) != null);
		m.findViewById(R.id.my_vallalix_fahuo_layout).performClick();
		Intent toList;
		// The mine tab may start other screens, so started intents are taken until the order
		// list's appears.
		while (!(toList = shadowOf(m).getNextStartedActivity()).getComponent().getClassName().equals(PhoneOrderListActivity.class.getName())) {
		}
		PhoneOrderListActivity a = Robolectric.buildActivity(PhoneOrderListActivity.class, toList).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.shan_order_listview);
		TestShop.waitFor("orders to ship", () -> lv.getAdapter().getCount() == 1);
		// Rows show the server's orderSn, not the orderId.
		assertEquals(stored(toShip).getString("orderSn"), ((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.shan_order_id_number)).getText().toString());

		// Tapping the title opens the status filter; its row 1 carries the count of orders to pay,
		// here 1.
		a.findViewById(R.id.common_title).performClick();
		ListView f = (ListView) a.findViewById(R.id.shan_order_filter_listview);
		TestShop.waitFor("counts", () -> "1".equals(((TextView) f.getAdapter().getView(1, null, f)
				.findViewById(R.id.shan_filter_numbers)).getText().toString()));
		// Choosing that row reloads the list with only the unpaid order and updates the title.
		f.performItemClick(f.getAdapter().getView(1, null, f), 1, 1);
		TestShop.waitFor("orders to pay", () -> lv.getAdapter().getCount() == 1 && ((Map<?, ?>) lv.getAdapter()
				.getItem(0)).get("orderId").equals(toPay));
		assertEquals("待付款 ▼", text(a, R.id.common_title));

		PhoneOrderInfoActivity d = open(a, 0, R.id.shan_order_back, PhoneOrderInfoActivity.class);
		// The detail receives the order through the arg map's orderInfo entry.
		assertEquals(toPay, ((Map<?, ?>) PhoneMainActivity.getArgsMap("orderInfo")).get("orderId"));
		TestShop.waitFor("detail", () -> text(d, R.id.order_info_status_value).equals("待付款"));
		// An unpaid order's main button offers payment.
		assertEquals("立即付款", text(d, R.id.order_info_right_btn1));
	}

	@Test
	public void orderClosedBySellerShowsCancelledAndOffersOnlyReBuy() throws Exception {
		String id = order(1);
		// Setting status "0" on the stored record plays the seller closing the order.
		stored(id).put("status", "0"); // the seller closes the unpaid order
		PhoneOrderListActivity a = list(null, 1);
		ListView lv = (ListView) a.findViewById(R.id.shan_order_listview);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("已取消", ((TextView) row.findViewById(R.id.shan_order_status)).getText().toString());
		// A cancelled order offers only buying again, and its detail hides the tracking button.
		assertEquals("重新购买", ((TextView) row.findViewById(R.id.order_btn2)).getText().toString());
		PhoneOrderInfoActivity d = open(a, 0, R.id.shan_order_back, PhoneOrderInfoActivity.class);
		TestShop.waitFor("detail", () -> text(d, R.id.order_info_status_value).equals("已取消"));
		assertEquals("重新购买", text(d, R.id.order_info_right_btn1));
		assertEquals(View.GONE, d.findViewById(R.id.order_info_express_btn).getVisibility());
	}

	@Test
	public void detailRemindsTheSellerToShip() throws Exception {
		String id = order(2);
		PhoneOrderInfoActivity d = open(list("2", 1), 0, R.id.shan_order_back, PhoneOrderInfoActivity.class);
		TestShop.waitFor("detail", () -> text(d, R.id.order_info_right_btn1).equals("提醒发货"));
		d.findViewById(R.id.order_info_right_btn1).performClick();
		TestShop.waitFor("reminder", () -> "已经提醒卖家发货".equals(ShadowToast.getTextOfLatestToast()));
		// The reminder is recorded on the server as noticeShipTime.
		assertTrue(stored(id).has("noticeShipTime"));

		// Contacting the merchant starts a chat that carries the seller id and this order id.
		d.findViewById(R.id.order_info_merchant_connect).performClick();
		Intent chat = shadowOf(d).getNextStartedActivity();
		assertEquals("ss_101", chat.getStringExtra("sellerid"));
		assertEquals(id, chat.getStringExtra("orderid"));
	}

	@Test
	public void finishedOrderIsBoughtAgain() throws Exception {
		String id = order(4);
		// Evaluates goods 1 through the upload call with no files, as the evaluation screen would.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", user.getString("userId"));
		map.put("orderId", id);
		map.put("goodsId", "1");
		map.put("evaluation", "4");
		assertTrue(new TextUploadUtil().uploadFile(new ArrayList<File>(), map, ctx, new BaseData(), "goods_evaluation", "Member").isSuccess());
		PhoneOrderInfoActivity d = open(list(null, 1), 0, R.id.shan_order_back, PhoneOrderInfoActivity.class);
		TestShop.waitFor("detail", () -> text(d, R.id.order_info_right_btn1).equals("重新购买"));
		d.findViewById(R.id.order_info_right_btn1).performClick();
		TestShop.waitFor("cart", () -> "商品已经加入购物车！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// A second rebuy must succeed too, and the cart's first entry is still goods 1.
		d.findViewById(R.id.order_info_right_btn1).performClick(); // bought again a second time
		TestShop.waitFor("cart again", () -> "商品已经加入购物车！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", s.data.db.getJSONObject("carts").getJSONArray(user.getString("userId")).getJSONObject(0).getString("goodsId"));
		// a finished order's item may still be refunded: the detail offers it and the server gives the cap
		d.findViewById(R.id.phone_shan_order_product_btn).performClick();
		PhoneTuiKuanActivity t = next(d, PhoneTuiKuanActivity.class);
		TestShop.waitFor("cap", () -> text(t, R.id.shan_tuikuan_max_value).equals(" ¥ 89.00"));
	}

	@Test
	public void trackingShowsTheEntriesOnceTheSellerShips() throws Exception {
		String id = order(3);
		// order_btn2 of a shipped row opens tracking. The entries arrive after setup, so the test
		// waits for them.
		PhoneOrderExpressActivity e = open(list("3", 1), 0, R.id.order_btn2, PhoneOrderExpressActivity.class);
		assertEquals("SF" + id, text(e, R.id.order_info_express_no_value));
		TestShop.waitFor("tracking", () -> text(e, R.id.order_info_express_content).contains("卖家已发货"));
		assertTrue(text(e, R.id.order_info_express_content).contains("顺丰速运 已揽收，运单号 SF" + id));
	}

	@Test
	public void confirmingReceiptMovesTheOrderToEvaluate() throws Exception {
		String id = order(3);
		// order_btn1 of a shipped row opens the receipt screen.
		PhoneOrderConfirmGetGoodsActivity c = open(list("3", 1), 0, R.id.order_btn1, PhoneOrderConfirmGetGoodsActivity.class);
		c.findViewById(R.id.order_confirm_get_btn).performClick();
		TestShop.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认收货成功！", shadowOf(dlg).getMessage().toString());
		// The server already has the order at status 4 before the dialog is dismissed.
		assertEquals("4", stored(id).getString("status"));
		// The negative button leads back to the order list filtered to status 4.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = shadowOf(c).getNextStartedActivity();
		assertEquals(PhoneOrderListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("4", it.getStringExtra("status"));
	}

	/**
	 * Counts the photos taken so each gets a different width, 8, 9 and so on, and therefore
	 * different JPEG bytes.
	 */
	int shots;

	/** Takes a photo (a new picture each time) into a slot: the camera app writes the file, the crop app keeps it. */
	byte[] shoot(Activity e, int slot) throws Exception {
		e.findViewById(slot).performClick();
		// select_2 in the chooser picks the camera.
		e.findViewById(R.id.select_2).performClick();
		Intent camera = shadowOf(e).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera app and writes a JPEG at the path the screen asked for in
		// EXTRA_OUTPUT.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8 + shots++, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", buf);
		byte[] jpeg = buf.toByteArray();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(jpeg);
		}
		// The camera's OK result makes the screen ask for a crop. The crop's OK result keeps the
		// file as written, so the returned bytes are what should be uploaded.
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(e).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(e).receiveResult(crop, Activity.RESULT_OK, null);
		return jpeg;
	}

	@Test
	public void evaluationWithACameraPhotoIsKeptByTheServer() throws Exception {
		String id = order(4);
		PhoneEvaluateActivity e = open(list("4", 1), 0, R.id.order_btn2, PhoneEvaluateActivity.class);
		// Photos go into the first two slots; each is checked against the image URL stored at the
		// same index.
		byte[] jpeg = shoot(e, R.id.evaluate_shan_img1);
		byte[] jpeg2 = shoot(e, R.id.evaluate_shan_img2);
		((EditText) e.findViewById(R.id.evaluate_content)).setText("很好用");
		e.findViewById(R.id.order_evaluate_btn).performClick();
		TestShop.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("评价成功~~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		JSONObject ev = s.data.find("evaluations", "orderId", id);
		assertEquals("很好用", ev.getString("comment"));
		// Evaluating moves the order from status 4 to 7.
		assertEquals("7", stored(id).getString("status"));
		for (int i = 0; i < 2; i++) {
			try (InputStream in = new URL(ev.getJSONArray("images").getString(i)).openStream()) {
				// ISO-8859-1 maps each byte to one char, so this string comparison is byte for
				// byte.
				assertEquals(new String(i == 0 ? jpeg : jpeg2, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
			}
		}
	}

	/** The detail's refund button of the order's item, after the detail has loaded. */
	<T extends Activity> T refundScreen(String id, Class<T> cls) {
		// Opens the refund screen from a paid order's detail, and the caller names the class it
		// expects. That is PhoneTuiKuanActivity before any refund and PhoneTuiKuanInfoActivity
		// after one.
		PhoneOrderInfoActivity d = open(list("2", 1), 0, R.id.shan_order_back, PhoneOrderInfoActivity.class);
		// The product's refund button exists only once the detail has loaded.
		TestShop.waitFor("detail", () -> d.findViewById(R.id.phone_shan_order_product_btn) != null);
		d.findViewById(R.id.phone_shan_order_product_btn).performClick();
		return next(d, cls);
	}

	@Test
	public void refundWithinTheCapIsAcceptedALargerOneRefused() throws Exception {
		String id = order(2);
		PhoneTuiKuanActivity t = refundScreen(id, PhoneTuiKuanActivity.class);
		TestShop.waitFor("cap", () -> text(t, R.id.shan_tuikuan_max_value).equals(" ¥ 89.00"));
		// Neither refund screen shows a price label.
		assertTrue(!TestShop.texts(t.getWindow().getDecorView()).contains("价格："));
		EditText amount = (EditText) t.findViewById(R.id.shan_tuikuan_value);
		// Typing more than the cap is corrected by the screen to the cap: 100 becomes 89.0.
		amount.setText("100");
		assertEquals("89.0", amount.getText().toString());

		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", user.getString("userId"));
		map.put("orderId", id);
		map.put("orderGoodsId", t.getIntent().getStringExtra("orderGoodsId"));
		// 89.01, one cent above the cap and sent without the screen, is refused by the server with
		// the cap in its message.
		map.put("money", "89.01");
		BaseData refused = new TextUploadUtil().uploadFile(new ArrayList<File>(), map, ctx, new BaseData(), "submit_refund", "Member");
		assertEquals("退款金额最多为 89.00 元", refused.getReturnMessage());

		// A proof photo goes into the second slot; it must come back as refundCertificate1.
		byte[] jpeg = shoot(t, R.id.evaluate_shan_img2);
		// An amount of 0 is refused with an alert asking for more than 0.00.
		amount.setText("0");
		t.findViewById(R.id.order_evaluate_btn).performClick();
		AddressScreensTest.alert("退款金额大于　¥ 0.00元");
		amount.setText("30");
		((EditText) t.findViewById(R.id.shan_order_tkdesc_value)).setText("不想要了");
		t.findViewById(R.id.order_evaluate_btn).performClick();
		TestShop.waitFor("submitted", () -> "提交申请成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Submitting sets the static ischange flag of the detail screen.
		assertTrue(PhoneOrderInfoActivity.ischange);
		JSONObject r = s.data.find("refunds", "orderId", id);
		// The server stores the amount with two decimals, so 30 becomes 30.00.
		assertEquals("30.00", r.getString("refundAmount"));
		try (InputStream in = new URL(r.getString("refundCertificate1")).openStream()) {
			assertEquals(new String(jpeg, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
		}
		// The order item's orderGoodsStatus becomes 1 after the request.
		assertEquals("1", stored(id).getJSONArray("order_goods").getJSONObject(0).getString("orderGoodsStatus"));
	}

	@Test
	public void refundDetailCountsDownToTheSellersAnswer() throws Exception {
		String id = order(2);
		JSONObject g = stored(id).getJSONArray("order_goods").getJSONObject(0);
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", user.getString("userId"));
		map.put("orderId", id);
		map.put("orderGoodsId", g.getString("orderGoodsId"));
		map.put("money", "20");
		map.put("isReceivceGoods", "已收到货");
		map.put("explain", "坏了");
		// A five-byte file is enough to serve as the proof image for the upload.
		File proof = File.createTempFile("proof", ".jpg");
		Files.write(proof.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 9, (byte) 0xFF, (byte) 0xD9 });
		ArrayList<File> files = new ArrayList<File>();
		files.add(proof);
		// The refund is made directly, so the detail screen has a refund to show.
		assertTrue(new TextUploadUtil().uploadFile(files, map, ctx, new BaseData(), "submit_refund", "Member").isSuccess());

		PhoneTuiKuanInfoActivity r = refundScreen(id, PhoneTuiKuanInfoActivity.class);
		TestShop.waitFor("refund detail", () -> text(r, R.id.shan_tuikuan_status_value).equals("等待卖家处理"));
		assertEquals("¥ 20.00 元", text(r, R.id.shan_tuikuan_max_value));
		assertEquals("已收到货", text(r, R.id.shan_tuikuan_class_value));
		assertTrue(!TestShop.texts(r.getWindow().getDecorView()).contains("价格："));
		// Idling 20 ms lets the countdown draw its first value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		String first = text(r, R.id.shan_order_has_last_time);
		// The countdown starts at 7 days. The second pattern allows for a few seconds having
		// passed before the first draw.
		assertTrue(first, first.matches("7 天 0 时 0 分 0 秒内处理|6 天 23 时 59 分 5\\d 秒内处理"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second later the text must have changed, which shows the countdown is running.
		assertTrue(!first.equals(text(r, R.id.shan_order_has_last_time)));
	}
}
