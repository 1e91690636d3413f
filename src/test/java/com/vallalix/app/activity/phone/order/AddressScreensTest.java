/*
 * Drives the address list and edit screens against the data CheckoutShop gives each logged-in
 * user. The tests add addresses by turning the province, city and district wheels, edit one, set
 * the default, delete, choose an address during checkout, and refuse a form without a consignee.
 * Assertions read both the screens and the address objects CheckoutShop returns for the user,
 * which change as the screens save. The helpers wait on the server-backed list and alerts with
 * TestShop.waitFor; rows also measures and lays out the list at 480 by 800, so getChildAt returns
 * real row views.
 */
package com.vallalix.app.activity.phone.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.mine.PhoneUserSettingActivity;
import com.vallalix.app.componse.pickervew.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Address list, add / edit an address with the region wheels. */
@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest {

	@Test
	public void addTwoAddressesOnTheWheelsThenEditOneShowingItsNumber() throws Exception {
		JSONObject u = CheckoutShop.login("0", "");
		ActivityController<PhoneAddressListActivity> shown = Robolectric.buildActivity(PhoneAddressListActivity.class).setup();
		PhoneAddressListActivity list = shown.get();
		// A new user starts with no addresses.
		rows(list, 0);
		// Wheel moves of 1, 1 and 2 rows land on the names shown; the second address moves 2, 0
		// and 1.
		addOnWheels(list, "张三", "13800000001", 1, 1, 2, "广东", "深圳市", "罗湖区");
		addOnWheels(list, "李四", "13900000002", 2, 0, 1, "浙江", "杭州市", "上城区");
		List<JSONObject> saved = CheckoutShop.addressesOf(u);
		assertEquals(2, saved.size());
		// regionName joins the three chosen names with tabs; regionId is 15 for the district
		// picked on the wheels.
		assertEquals("广东\t深圳市\t罗湖区", saved.get(0).getString("regionName"));
		assertEquals("15", saved.get(0).getString("regionId"));
		assertEquals("13800000001", saved.get(0).getString("mobile"));

		// back on the list, both are shown; 编辑 opens the form filled in
		shown.pause().resume();
		ListView lv = rows(list, 2);
		assertEquals("张三", text(lv.getChildAt(0), R.id.shan_address_username));
		// The row's edit button starts the edit screen; that intent is replayed to build it filled
		// in.
		lv.getChildAt(0).findViewById(R.id.shan_address_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent edit = shadowOf(list).getNextStartedActivity();
		PhoneAddressEditActivity e = Robolectric.buildActivity(PhoneAddressEditActivity.class, edit).setup().get();
		assertEquals("13800000001", ((EditText) e.findViewById(R.id.shan_address_tel_value)).getText().toString());
		assertEquals("广东", text(e.getWindow().getDecorView(), R.id.shan_address_area_sheng));
		assertEquals("罗湖区", text(e.getWindow().getDecorView(), R.id.shan_address_area_qu));
		((EditText) e.findViewById(R.id.shan_address_info_value)).setText("深南大道100号");
		e.findViewById(R.id.addr_edit_sumbit_btn).performClick();
		// The first object from addressesOf is polled until its address field holds the new
		// street.
		JSONObject edited = saved.get(0);
		TestShop.waitFor("edit saved", () -> "深南大道100号".equals(edited.optString("address")));
		// A saved edit leaves the screen open, unlike an add, which finishes it.
		assertFalse(e.isFinishing());
		assertEquals("13800000001", edited.getString("mobile"));
		assertEquals("15", edited.getString("regionId"));
	}

	@Test
	public void listSetsTheDefaultDeletesAndChoosesDuringCheckout() throws Exception {
		JSONObject u = CheckoutShop.login("0", "");
		// The last argument sets isDefault: the first address starts as the default, the second
		// does not.
		JSONObject first = CheckoutShop.address(u, "王五", "1");
		JSONObject second = CheckoutShop.address(u, "赵六", "0");
		// from the account settings' address row
		PhoneUserSettingActivity settings = Robolectric.buildActivity(PhoneUserSettingActivity.class).setup().get();
		settings.findViewById(R.id.shan_setting_address).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		PhoneAddressListActivity list = Robolectric.buildActivity(PhoneAddressListActivity.class, open).setup().get();
		ListView lv = rows(list, 2);

		// Making the second row the default moves the flag off the first.
		lv.getChildAt(1).findViewById(R.id.shan_address_set_default).performClick();
		alert("修改成功！");
		assertEquals("1", second.getString("isDefault"));
		assertEquals("0", first.getString("isDefault"));

		// Waits again so the rows are laid out before the delete button is tapped.
		lv = rows(list, 2);
		lv.getChildAt(0).findViewById(R.id.shan_address_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert("删除成功！");
		rows(list, 1);
		assertEquals(1, CheckoutShop.addressesOf(u).size());
		assertEquals("赵六", text(list.<ListView>findViewById(R.id.shan_setting_address_listview).getChildAt(0), R.id.shan_address_username));

		// from the checkout page (an empty Bundle): a row tap makes it the default and closes
		JSONObject third = CheckoutShop.address(u, "钱七", "0");
		// An extras Bundle, even an empty one, opens the list for choosing during checkout.
		Intent fromOrder = new Intent().putExtras(new Bundle());
		PhoneAddressListActivity pick = Robolectric.buildActivity(PhoneAddressListActivity.class, fromOrder).setup().get();
		lv = rows(pick, 2);
		// Row 1 is the newly added third address.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		TestShop.waitFor("chosen and closed", () -> pick.isFinishing());
		assertEquals("1", third.getString("isDefault"));
		assertEquals("0", second.getString("isDefault"));
	}

	@Test
	public void anAddressWithoutAConsigneeIsRefused() throws Exception {
		JSONObject u = CheckoutShop.login("0", "");
		// Resets the static argument map and marks it "add", so the edit screen opens in add mode
		// without an intent.
		PhoneMainActivity.initArgMap();
		PhoneMainActivity.addArgStr("type", "add");
		PhoneAddressEditActivity a = Robolectric.buildActivity(PhoneAddressEditActivity.class).setup().get();
		((EditText) a.findViewById(R.id.shan_address_tel_value)).setText("13800000003");
		((EditText) a.findViewById(R.id.shan_address_info_value)).setText("人民路1号");
		a.findViewById(R.id.addr_edit_sumbit_btn).performClick();
		// The missing name is refused with an alert, the screen stays open, and nothing is stored.
		alert("请填写收货人姓名");
		assertFalse(a.isFinishing());
		assertTrue(CheckoutShop.addressesOf(u).isEmpty());
	}

	/** Adds an address on the edit screen opened by the list's 新建, moving each wheel down by the given rows. */
	private static void addOnWheels(PhoneAddressListActivity list, String name, String tel, int prov, int city, int area,
			String... shown) {
		list.findViewById(R.id.common_right_title).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		PhoneAddressEditActivity a = Robolectric.buildActivity(PhoneAddressEditActivity.class, add).setup().get();
		((EditText) a.findViewById(R.id.shan_address_username_value)).setText(name);
		((EditText) a.findViewById(R.id.shan_address_tel_value)).setText(tel);
		((EditText) a.findViewById(R.id.shan_address_info_value)).setText("中山路8号");
		a.findViewById(R.id.shan_address_select_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.shan_select_area).getVisibility());
		// Height of one wheel row in pixels; a drag of minus row times n moves the wheel down n
		// rows.
		int row = WheelView.TEXT_SIZE + 2 * WheelView.ADDITIONAL_ITEM_HEIGHT;
		CheckoutShop.drag(a.findViewById(R.id.picker_provice), -row * prov);
		CheckoutShop.drag(a.findViewById(R.id.picker_city), -row * city);
		CheckoutShop.drag(a.findViewById(R.id.picker_area), -row * area);
		// OK copies the wheel choices into the three area labels checked below.
		a.findViewById(R.id.shan_address_select_ok).performClick();
		View root = a.getWindow().getDecorView();
		assertEquals(shown[0], text(root, R.id.shan_address_area_sheng));
		assertEquals(shown[1], text(root, R.id.shan_address_area_shi));
		assertEquals(shown[2], text(root, R.id.shan_address_area_qu));
		a.findViewById(R.id.addr_edit_sumbit_btn).performClick();
		// An add finishes the screen once it has been saved.
		TestShop.waitFor("address added", () -> a.isFinishing());
	}

	/** Waits until the list shows n rows from the server and lays them out. */
	private static ListView rows(PhoneAddressListActivity a, int n) {
		ListView lv = a.findViewById(R.id.shan_setting_address_listview);
		// Waits until the adapter holds exactly n rows, then measures and lays out at 480 by 800
		// so getChildAt returns real views.
		TestShop.waitFor(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	/** Waits for the screen's alert with this message. */
	static void alert(String message) {
		// Passes only for a showing latest alert whose message view reads exactly message, so an
		// earlier, dismissed alert doesn't match.
		TestShop.waitFor("alert " + message, () -> {
			android.app.Dialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(text(d.getWindow().getDecorView(), android.R.id.message));
		});
	}

	static String text(View root, int id) {
		// Reads the text of the TextView with this id under root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
