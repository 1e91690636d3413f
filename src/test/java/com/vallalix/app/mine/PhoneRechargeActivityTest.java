/*
 * Covers the recharge screen and the payment helpers it uses. The first test signs in user 8101
 * and waits for a rebate of 9.5折. It then checks the alerts for no amount and for the closed pay
 * type, and how a preset or a typed amount becomes the charged total. That total is read from the
 * order string the screen prints to System.out, and the test waits for the toast the unpaid result
 * produces. The second test checks that SignUtils.sign gives a SHA1withRSA signature over the
 * UTF-8 bytes that verifies with the matching public key, and that Result reads resultStatus
 * wherever it sits in the string.
 */
package com.vallalix.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneRechargeActivity;
import com.vallalix.app.componse.alipay.Result;
import com.vallalix.app.componse.alipay.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneRechargeActivityTest {
	/**
	 * Runs the main looper first so a dialog posted by the click is showing, then returns the
	 * message of the latest dialog.
	 */
	private static String alert() {
		shadowOf(Looper.getMainLooper()).idle();
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void rechargeReachesBillingStandInAndReportsUnpaid() {
		MineUser.login("8101");
		PhoneRechargeActivity a = Robolectric.buildActivity(PhoneRechargeActivity.class, new Intent()).setup().get();
		TextView rebate = (TextView) a.findViewById(R.id.my_vallalix_order_title);
		TestShop.waitFor("rebate", () -> rebate.getText().toString().equals("充值可享受9.5折优惠"));
		assertEquals("66", ((TextView) a.findViewById(R.id.my_vallalix_jifen_value)).getText().toString());
		assertEquals("88.00", ((TextView) a.findViewById(R.id.my_vallalix_yuer_value)).getText().toString());

		a.findViewById(R.id.shan_recharge_submit).performClick();
		// Submitting before any amount is set gives only a warning.
		assertEquals("请先设置充值金额！", alert());

		a.findViewById(R.id.shan_recharge_line_1_2btn).performClick();
		// The preset on this button charges 95.00 at the 0.95 rate, so its face value is 100.
		assertEquals("95.00　元", ((TextView) a.findViewById(R.id.shan_recharge_actual_value)).getText().toString());
		// 其他金额, taken by the soft keyboard's action key
		EditText other = (EditText) a.findViewById(R.id.shan_recharge_other_value);
		other.performClick();
		other.setText("66");
		// The done action makes the typed amount current: 66 × 0.95 = 62.70.
		other.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("62.70　元", ((TextView) a.findViewById(R.id.shan_recharge_actual_value)).getText().toString());
		a.findViewById(R.id.shan_paytype_weixin_layout).performClick();
		a.findViewById(R.id.shan_recharge_submit).performClick();
		// The other pay type is refused before any order string is built.
		assertEquals("微信支付未开放！", alert());
		// a preset again, then 其他金额 typed without the action key: the typed amount is charged
		a.findViewById(R.id.shan_recharge_line_1_2btn).performClick();
		other.performClick();
		// Typing without the action key leaves the actual-value label on the preset, but the
		// amount submitted is still the typed 66.
		other.setText("66");

		a.findViewById(R.id.shan_paytype_alipay_layout).performClick();
		// The order string is printed to System.out, so stdout is captured around the submit and
		// restored in finally even if the click throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			a.findViewById(R.id.shan_recharge_submit).performClick();
		} finally {
			System.setOut(out);
		}
		// total_fee is 62.70, the rebated typed amount, and not the 95.00 of the earlier preset.
		assertTrue(printed.toString().contains("&total_fee=\"62.70\""));
		TestShop.waitFor("pay result", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signsWithSha1RsaAndReadsTheResultStatus() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A fresh 1024-bit pair is made on each run, so no fixed key is needed.
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		// getEncoded gives the PKCS#8 bytes of the private key, passed to sign as one line of
		// Base64.
		String key = android.util.Base64.encodeToString(kp.getPrivate().getEncoded(), android.util.Base64.NO_WRAP);
		String sign = SignUtils.sign("partner=\"p\"&total_fee=\"9.5\"", key);
		Signature v = Signature.getInstance("SHA1withRSA");
		v.initVerify(kp.getPublic());
		v.update("partner=\"p\"&total_fee=\"9.5\"".getBytes("UTF-8"));
		// The signature is Base64 text, and decoding it and verifying it with the public key
		// proves that sign used SHA1withRSA over the same UTF-8 bytes.
		assertTrue(v.verify(android.util.Base64.decode(sign, android.util.Base64.DEFAULT)));
		// A key string that cannot be used gives an empty signature instead of an exception.
		assertEquals("", SignUtils.sign("x", "YOUR_RSA_PRIVATE_KEY"));

		assertEquals("9000", new Result("resultStatus={9000};memo={};result={partner=\"p\";success=\"true\"}").resultStatus);
		// Here resultStatus comes after memo, so the parser finds the field by name, not by
		// position.
		assertEquals("8000", new Result("memo={处理中};resultStatus={8000};result={}").resultStatus);
	}
}
