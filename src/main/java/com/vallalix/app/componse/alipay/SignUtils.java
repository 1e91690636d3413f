/*
 * Signs text with an RSA private key given as base64 PKCS#8 bytes, using SHA1withRSA, and returns
 * the signature as base64.
 */
package com.vallalix.app.componse.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：RSA（SHA1withRSA），私钥为 PKCS8 格式的 base64 字符串，签名结果为 base64。
 */
public class SignUtils {
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 私钥无效时签名失败，返回空串（订单不带签名，由支付端拒绝）。
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(priPKCS8);
			java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			// The content is signed as UTF-8 bytes, so the verifying side must encode the same
			// text the same way.
			signature.update(content.getBytes(DEFAULT_CHARSET));
			// NO_WRAP keeps the signature on one line with no newline characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Bad base64, an unusable key or a signing error all end here and produce the empty
			// string.
			e.printStackTrace();
		}
		return "";
	}
}
