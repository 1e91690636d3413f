package com.vallalix.app.account;

import static com.vallalix.app.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.Tools;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Log in with name and password; log in through a third-party account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void pointTheAppAtTheShop() {
		server();
	}

	@Test
	public void fromTheLeftMenuNameAndPasswordLogInAndCloseTheScreen() throws Exception {
		String name = newMobile();
		// The pay password 246810 is kept plain on the server; the device copy is later compared
		// with its MD5.
		JSONObject u = user(name, "secret1", "246810");
		PhoneMainActivity main = TestShop.launch();
		main.showLeftMenu();
		click(main, R.id.expansion_login_layout);
		// follow takes the login screen's Intent exactly as the main screen started it, passing
		// over other starts.
		PhoneLoginActivity a = follow(main, PhoneLoginActivity.class);
		type(a, R.id.login_username_value, name);
		type(a, R.id.login_password_value, "secret1");
		click(a, R.id.login_layout);
		TestShop.waitFor("login screen closes", a::isFinishing);
		Map<?, ?> info = VerbierData.getUserInfo(app);
		assertEquals(u.getString("userId"), info.get("userId"));
		assertEquals(u.getString("token"), info.get("token"));
		assertEquals(Tools.md5("246810"), info.get("payPassword")); // the pay password is not kept in plain text
		// The current database name is Db_ plus the user name, so a user named 13912345678 uses
		// Db_13912345678.
		assertEquals("Db_" + name, VerbierData.getSetting(app, "currentDataBaseName"));
	}

	@Test
	public void emptyFieldIsRefusedByTheScreenAndWrongPasswordWithTheServersMessage() throws Exception {
		String name = newMobile();
		user(name, "secret1", "");
		PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		type(a, R.id.login_username_value, name);
		click(a, R.id.login_layout);
		// Only the name is filled in, so this refusal comes from the screen before any request is
		// sent.
		waitAlert("用户名或密码不能为空！");
		dismissAlert();
		type(a, R.id.login_password_value, "wrong");
		click(a, R.id.login_layout);
		// With both fields set the request reaches the server, and this alert carries the server's
		// wrong-password message.
		waitAlert("用户名或密码错误");
		assertFalse(VerbierData.isLogin(app));
		assertFalse(a.isFinishing());
	}

	@Test
	public void thirdPartyLoginReachesTheServerAndFindsTheSameAccountAgain() throws Exception {
		PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		click(a, R.id.login_btn_qq);
		TestShop.waitFor("third-party login closes the screen", a::isFinishing);
		assertEquals(QQ.NAME + "授权成功", ShadowToast.getTextOfLatestToast());
		// The QQ user id that ShareSDK keeps locally must equal the third_qq field saved on the
		// server's user record.
		String qqAccount = ShareSDK.getPlatform(app, QQ.NAME).getDb().getUserId();
		String userId = (String) VerbierData.getUserInfo(app).get("userId");
		assertEquals(qqAccount, server().data.find("users", "userId", userId).getString("third_qq"));

		// After logging out, a second QQ login must find the existing account and give back the
		// same userId rather than a new user.
		VerbierData.setUserLoginOut(app);
		a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		click(a, R.id.login_btn_qq);
		TestShop.waitFor("second third-party login", a::isFinishing);
		assertEquals(userId, VerbierData.getUserInfo(app).get("userId"));
	}
}
