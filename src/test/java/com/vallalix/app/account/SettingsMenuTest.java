/*
 * Reaches the settings page as a fragment inside the main screen through the left menu, not as a
 * separate activity. It flips the download-image setting and binds Tencent Weibo, then logs out
 * through the confirm dialog. After log out, the main screen must be back on the home tab with the
 * cart badge and the log-out row hidden and the left menu open. Stored settings and login state
 * are read through VerbierData on the application context.
 */
package com.vallalix.app.account;

import static com.vallalix.app.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.vallalix.PhoneUserSettingFragment;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the left menu: the settings page inside the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
	/**
	 * Application context for reading the settings and login state VerbierData stores.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void pointTheAppAtTheShop() {
		server();
	}

	@Test
	public void leftMenuSettingsToggleStickAndLogOutReturnsHome() throws Exception {
		signIn(user(newMobile(), "pw", ""));
		PhoneMainActivity main = TestShop.launch();
		main.showLeftMenu();
		main.findViewById(R.id.expansion_setting_layout).performClick();
		// Waits until the fragment tagged "fragment" is a PhoneUserSettingFragment and its
		// download-image view exists, since the click below needs that view.
		TestShop.waitFor("settings page", () -> main.getSupportFragmentManager().findFragmentByTag("fragment") instanceof PhoneUserSettingFragment
				&& main.findViewById(R.id.shan_setting_down_img) != null);
		main.findViewById(R.id.shan_setting_down_img).performClick();
		// One click from a new user's state stores "0" under USER_SET_isDownImg.
		assertEquals("0", VerbierData.getSetting(app, "USER_SET_isDownImg"));
		((Switch) main.findViewById(R.id.shan_setting_share_tenxun_switch)).performClick();
		// Polled rather than asserted at once: the stored binding is read until it becomes "TRUE".
		TestShop.waitFor("tencent weibo bound", () -> "TRUE".equals(VerbierData.getSetting(app, "USER_SETTING_AUTH_TENGXUN_WEIBO")));

		main.findViewById(R.id.shan_setting_logout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button confirms log out; the login state is then polled until it is false.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestShop.waitFor("logged out", () -> !VerbierData.isLogin(app));
		// back on home, the cart badge cleared and the left menu showing without the log-out row
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_fragment_home).getVisibility());
		// The mine container is INVISIBLE, not GONE, after log out.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_fragment_vallalix).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.phone_home_bottom_shopcat_num_txt).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.expansion_logout_layout).getVisibility());
		assertTrue(main.mSlidingMenu.isShowLeft());
	}
}
