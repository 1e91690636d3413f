package com.vallalix.app.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.stub.ShopServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

/** Helpers of the account tests: users on the shop stand-in, typing, clicking and reading alerts. */
final class Account {
	private static final Random RANDOM = new Random();

	/** The shop stand-in, with the app pointed at it (each test calls this first). */
	static ShopServer server() {
		ShopServer s = TestShop.server();
		System.setProperty("vallalix.server", s.base);
		return s;
	}

	/** A mobile number no other test uses. */
	static String newMobile() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** A user the server already holds, as an earlier registration would have left it. */
	static JSONObject user(String name, String pwd, String payPwd) throws Exception {
		ShopServer s = server();
		synchronized (s.data) {
			JSONObject u = new JSONObject().put("userId", s.data.nextId()).put("userName", name).put("mobile", name)
					.put("passWord", pwd).put("payPassword", payPwd).put("token", "t" + s.data.nextId())
					.put("headImg", "").put("money", "0.00").put("jifen", "0");
			s.data.list("users").put(u);
			return u;
		}
	}

	/** Stores the user on the device as a login reply would. */
	static void signIn(JSONObject u) throws Exception {
		VerbierData.setUserInfo(RuntimeEnvironment.getApplication(), new JSONObject().put("userName", u.getString("userName"))
				.put("userId", u.getString("userId")).put("payPassword", u.getString("payPassword"))
				.put("token", u.getString("token")).put("headImg", ""), null);
	}

	static JSONObject serverUser(String name) throws Exception {
		synchronized (server().data) {
			return server().data.find("users", "userName", name);
		}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The program started from the launcher, on its Mine tab (the user signed in first). */
	static PhoneMainActivity mineTab() {
		PhoneMainActivity main = TestShop.launch();
		main.findViewById(R.id.phone_home_bottom_mine).performClick();
		TestShop.waitFor("mine tab", () -> main.findViewById(R.id.my_vallalix_account_line) != null);
		return main;
	}

	/** Follows the start of an activity of this class from a: builds it with that very Intent. */
	static <T extends Activity> T follow(Activity a, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(a, cls)).setup().get();
	}

	/** Waits for the screen to start an activity of this class (other starts, such as the chat's message receiver, are passed over). */
	static Intent started(Activity a, Class<?> cls) {
		Intent[] found = new Intent[1];
		TestShop.waitFor(cls.getSimpleName() + " started", () -> {
			Intent i;
			while ((i = shadowOf(a).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits for an alert with this message (the screens' sendAlertMessage). */
	static void waitAlert(String message) {
		TestShop.waitFor("alert " + message, () -> message.equals(alertText()));
	}

	static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void dismissAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null) {
			d.dismiss();
		}
	}
}
