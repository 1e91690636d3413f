/*
 * Drives the pay-password screen to create a pay password and then change it, checking each step
 * against the alerts it shows and the user's record on the server. The user is made with an empty
 * third argument, and the screen first opens with the old-password row hidden and a confirmation
 * row to fill in. The second screen is built once a pay password exists; it hides the confirmation
 * row and asks for the old password instead. Each refused submit ends in an alert that is
 * dismissed before the corrected entry is sent.
 */
package com.vallalix.app.account;

import static com.vallalix.app.account.Account.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.mine.PhoneUserPayPwdActivity;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.Tools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Change the login password; create or change the pay password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void pointTheAppAtTheShop() {
		// Runs server() before each test method, ahead of the sign-in and the serverUser lookups
		// the test makes.
		server();
	}

	@Test
	public void payPasswordIsCreatedThenChangedOnlyWithTheRightOldOne() throws Exception {
		String name = newMobile();
		JSONObject u = user(name, "pw1", "");
		signIn(u);
		// Built after signIn, so setup sees the signed-in user; the hidden old-password row shows
		// it opened for creating a pay password.
		PhoneUserPayPwdActivity a = Robolectric.buildActivity(PhoneUserPayPwdActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.shan_user_old_layout).getVisibility());
		type(a, R.id.shan_user_new_password, "111111");
		// Differs from the new password on purpose, so the first submit is refused with the
		// mismatch alert.
		type(a, R.id.shan_user_confirm_password, "222222");
		click(a, R.id.addr_edit_sumbit_btn);
		waitAlert("两次支付密码不一至！");
		dismissAlert();
		type(a, R.id.shan_user_confirm_password, "111111");
		click(a, R.id.addr_edit_sumbit_btn);
		waitAlert("密码修改成功！");
		// The server record holds the pay password as typed.
		assertEquals("111111", serverUser(name).getString("payPassword"));
		// the device keeps only a hash of it, which still tells that one is set
		assertEquals(Tools.md5("111111"), VerbierData.getUserInfo(RuntimeEnvironment.getApplication()).get("payPassword"));

		// now a change: the old one is asked for and checked by the server
		a = Robolectric.buildActivity(PhoneUserPayPwdActivity.class).setup().get();
		// A new activity is built so setup reads the stored pay password; the hidden confirmation
		// row shows it opened for a change.
		assertEquals(View.GONE, a.findViewById(R.id.shan_user_confirm_layout).getVisibility());
		// 999999 is not the stored pay password, so this submit ends in the wrong-old-password
		// alert.
		type(a, R.id.shan_user_old_password, "999999");
		type(a, R.id.shan_user_new_password, "333333");
		click(a, R.id.addr_edit_sumbit_btn);
		waitAlert("原支付密码错误");
		dismissAlert();
		// Only the old field is retyped; the new field still holds 333333 from the refused submit.
		type(a, R.id.shan_user_old_password, "111111");
		click(a, R.id.addr_edit_sumbit_btn);
		waitAlert("密码修改成功！");
		assertEquals("333333", serverUser(name).getString("payPassword"));
	}
}
