/*
 * Covers the settings and account screens opened from the Mine tab of the main screen. The first
 * test gives a user a two-item cart on the server and checks the badge. It flips the
 * download-image toggle, clears the image cache folder and binds Sina Weibo, then reopens the
 * settings screen to see each choice kept. It then logs out, checks the main screen drops the
 * badge, and logs in again with the same password. The second test follows each row of the account
 * screen and changes the login password, first trying a wrong old one.
 */
package com.vallalix.app.account;

import static com.vallalix.app.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.mine.PhoneSettingActivity;
import com.vallalix.app.activity.phone.mine.PhoneUserPayPwdActivity;
import com.vallalix.app.activity.phone.mine.PhoneUserPwdActivity;
import com.vallalix.app.activity.phone.mine.PhoneUserSettingActivity;
import com.vallalix.app.activity.phone.order.PhoneAddressListActivity;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.Switch;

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

/** Settings (toggles, clear cache, log out); account screen; the login password; from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Application context for reading the settings and login state VerbierData stores.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void pointTheAppAtTheShop() {
		server();
	}

	/**
	 * Returns the resource id the download-image view's drawable was created from, so it can be
	 * compared with R.drawable ids.
	 */
	private static int shownImage(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.shan_setting_down_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void togglesStickAndLogOutThenInAgainWorks() throws Exception {
		String name = newMobile();
		JSONObject u = user(name, "pw5555", "");
		// Puts goods 1 with quantity 2 into the user's server cart, keyed by userId, before
		// signing in, so the badge should read 2.
		server().data.db.getJSONObject("carts").put(u.getString("userId"),
				new JSONArray().put(new JSONObject().put("goodsId", "1").put("quantity", 2)));
		signIn(u);
		PhoneMainActivity main = mineTab();
		TextView badge = main.findViewById(R.id.phone_home_bottom_shopcat_num_txt);
		TestShop.waitFor("cart badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
		click(main, R.id.my_vallalix_user_setting_line);
		PhoneSettingActivity a = follow(main, PhoneSettingActivity.class);
		// The icon starts as product_filter_select_y; after the click, the reopened screen shows
		// product_filter_select_n.
		assertEquals(R.drawable.product_filter_select_y, shownImage(a));
		click(a, R.id.shan_setting_down_img);
		// Makes the upload folder and a file in it so clear-cache has something to delete; the
		// assertion checks the folder itself is gone, not just emptied.
		java.io.File cache = new java.io.File(com.vallalix.app.config.MC_Config.MESSAGE_UPLOAD_PATH);
		cache.mkdirs();
		new java.io.File(cache, "img.0").createNewFile();
		click(a, R.id.shan_setting_clear);
		assertEquals("本地缓存图片已经清除！", ShadowToast.getTextOfLatestToast());
		assertFalse(cache.exists());
		((Switch) a.findViewById(R.id.shan_setting_share_sina_switch)).performClick();
		TestShop.waitFor("weibo bound", () -> "TRUE".equals(VerbierData.getSetting(app, "USER_SETTING_AUTH_SINA_WEIBO")));

		// A new instance reads the stored settings, which shows the toggles were kept beyond the
		// screen that changed them.
		a = Robolectric.buildActivity(PhoneSettingActivity.class).setup().get();
		assertEquals(R.drawable.product_filter_select_n, shownImage(a));
		Switch sina = a.findViewById(R.id.shan_setting_share_sina_switch);
		assertTrue(sina.isChecked());
		assertFalse(((Switch) a.findViewById(R.id.shan_setting_share_tenxun_switch)).isChecked());
		// Unbinding Sina is checked on yet another new instance.
		sina.performClick();
		a = Robolectric.buildActivity(PhoneSettingActivity.class).setup().get();
		assertFalse(((Switch) a.findViewById(R.id.shan_setting_share_sina_switch)).isChecked());

		click(a, R.id.shan_setting_logout);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestShop.waitFor("logged out", () -> !VerbierData.isLogin(app));
		// Log out sets the static PhoneMainActivity.isLogout flag and finishes the settings
		// screen.
		assertTrue(PhoneMainActivity.isLogout);
		assertTrue(a.isFinishing());
		// The badge view captured before log out is checked again after the main screen is paused
		// and resumed.
		TestShop.launched.pause().resume(); // back on the main screen: no badge of the old user
		assertEquals(View.GONE, badge.getVisibility());

		// Logs in on a new login screen with the original password; the screen finishing marks
		// success.
		PhoneLoginActivity l = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		type(l, R.id.login_username_value, name);
		type(l, R.id.login_password_value, "pw5555");
		click(l, R.id.login_layout);
		TestShop.waitFor("logged in again", l::isFinishing);
		assertEquals(name, VerbierData.getUserInfo(app).get("userName"));
	}

	@Test
	public void accountScreenOpensAddressesAndPayPasswordAndChangesTheLoginPassword() throws Exception {
		String name = newMobile();
		signIn(user(name, "old123", ""));
		PhoneMainActivity main = mineTab();
		click(main, R.id.my_vallalix_account_line);
		PhoneUserSettingActivity a = follow(main, PhoneUserSettingActivity.class);
		click(a, R.id.shan_setting_address);
		started(a, PhoneAddressListActivity.class);
		// The address and pay-password rows only need to start their screens; the login-password
		// row is followed into its activity.
		click(a, R.id.shan_setting_pay_pwd);
		started(a, PhoneUserPayPwdActivity.class);
		click(a, R.id.shan_setting_login_pwd);
		PhoneUserPwdActivity p = follow(a, PhoneUserPwdActivity.class);
		type(p, R.id.shan_user_old_password, "nope");
		type(p, R.id.shan_user_new_password, "new456");
		click(p, R.id.addr_edit_sumbit_btn);
		// "nope" is not the old password, so the submit ends in the wrong-password alert.
		waitAlert("原密码错误");
		dismissAlert();
		type(p, R.id.shan_user_old_password, "old123");
		click(p, R.id.addr_edit_sumbit_btn);
		waitAlert("密码修改成功！");
		// The server record holds the new login password as typed.
		assertEquals("new456", serverUser(name).getString("passWord"));
	}
}
