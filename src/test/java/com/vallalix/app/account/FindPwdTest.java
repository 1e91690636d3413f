package com.vallalix.app.account;

import static com.vallalix.app.account.Account.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneFindPwdActivity;
import com.vallalix.app.activity.phone.PhoneInitPwdActivity;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.stub.MemberApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Find the password with an SMS code, reset it, log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void pointTheAppAtTheShop() {
		server();
	}

	@Test
	public void passwordIsFoundAndResetAndTheNewOneLogsIn() throws Exception {
		String mobile = newMobile();
		user(mobile, "old111", "");
		PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		click(login, R.id.login_findpassword_text);
		PhoneFindPwdActivity f = Robolectric.buildActivity(PhoneFindPwdActivity.class,
				started(login, PhoneFindPwdActivity.class)).setup().get();
		type(f, R.id.login_username_value, mobile);
		click(f, R.id.login_code_btn);
		TestShop.waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String code = MemberApi.sentCode(server(), mobile, "2");

		// Types a code sure to differ from the sent one: if the server sent 000000, 111111 goes
		// in; any other code gets 000000.
		type(f, R.id.login_code_value, code.equals("000000") ? "111111" : "000000");
		click(f, R.id.register_layout);
		waitAlert("验证码错误");
		dismissAlert();
		type(f, R.id.login_code_value, code);
		click(f, R.id.register_layout);
		// started passes over other activity starts and returns the reset screen's Intent, whose
		// code extra must equal the one sent.
		Intent next = started(f, PhoneInitPwdActivity.class);
		assertEquals(code, next.getStringExtra("code"));

		PhoneInitPwdActivity r = Robolectric.buildActivity(PhoneInitPwdActivity.class, next).setup().get();
		assertEquals(mobile, ((TextView) r.findViewById(R.id.login_username_value)).getText().toString());
		type(r, R.id.login_pwd_value, "new222");
		type(r, R.id.login_confirm_value, "new222");
		click(r, R.id.register_layout);
		Intent toLogin = started(r, PhoneLoginActivity.class);
		// The new password must already be on the server's user record when the reset screen moves
		// on to login.
		assertEquals("new222", serverUser(mobile).getString("passWord"));

		PhoneLoginActivity l = Robolectric.buildActivity(PhoneLoginActivity.class, toLogin).setup().get();
		type(l, R.id.login_username_value, mobile);
		type(l, R.id.login_password_value, "new222");
		click(l, R.id.login_layout);
		// Waiting for the login screen to finish, then reading the stored user name, shows the new
		// password was accepted.
		TestShop.waitFor("logged in with the new password", l::isFinishing);
		assertEquals(mobile, VerbierData.getUserInfo(app).get("userName"));
	}
}
