/*
 * Takes a new user from the login screen into registration, checks the agreement link, then
 * registers with an SMS code. The agreement link must start the help screen with the aid the
 * server holds for the article with that title. The code is requested for a fresh mobile, read
 * back from the server through MemberApi.sentCode, submitted wrong once to get the code-error
 * alert, then right. Success is shown by the main screen starting and by the stored user name and
 * token matching the server's user record.
 */
package com.vallalix.app.account;

import static com.vallalix.app.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneHelpInfoActivity;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneRegisterActivity;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.stub.MemberApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code; read the agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Application context used to read the user info VerbierData stores after registration.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void pointTheAppAtTheShop() {
		server();
	}

	@Test
	public void newUserRegistersWithTheTextedCodeAndIsLoggedIn() throws Exception {
		PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		click(login, R.id.register_layout);
		// The intent the login screen started is reused to build the register screen, as a real
		// start would.
		PhoneRegisterActivity a = Robolectric.buildActivity(PhoneRegisterActivity.class,
				started(login, PhoneRegisterActivity.class)).setup().get();
		click(a, R.id.read_xieyi_text);
		assertEquals(server().data.find("articles", "title", "注册协议").getString("aid"),
				started(a, PhoneHelpInfoActivity.class).getStringExtra("id"));

		String mobile = newMobile();
		type(a, R.id.login_username_value, mobile);
		click(a, R.id.login_code_btn);
		TestShop.waitFor("code sent", () -> "验证码发送成功，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
		// Once the code is sent, the button text turns into a 180-second countdown.
		assertEquals("180秒后再获取", ((TextView) a.findViewById(R.id.login_code_text)).getText().toString());
		// The code the server recorded for this mobile; a null here means no code was sent.
		String code = MemberApi.sentCode(server(), mobile, "1");
		assertNotNull(code);

		type(a, R.id.login_password_value, "pass99");
		// Picks a value that is never the real code: 111111 when the code happens to be 000000,
		// otherwise 000000.
		type(a, R.id.login_code_value, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.register_layout);
		waitAlert("验证码错误");
		dismissAlert();

		type(a, R.id.login_code_value, code);
		click(a, R.id.register_layout);
		started(a, PhoneMainActivity.class);
		assertEquals(mobile, VerbierData.getUserInfo(app).get("userName"));
		assertEquals(server().data.find("users", "userName", mobile).getString("token"), VerbierData.getUserInfo(app).get("token"));
	}
}
