/*
 * Part of the shop backend stand-in (see ShopServer): the member account calls. Users live in
 * the "users" collection (seeded from stubs/data/users.json); SMS codes are made here per
 * mobile and purpose, kept in "codes" and printed to the server log, as an SMS gateway would
 * deliver them.
 */
package com.vallalix.stub;

import org.json.JSONObject;

import java.security.SecureRandom;

public class MemberApi {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ShopServer s) {
		ShopData d = s.data;

		s.api("Member", "login", req -> {
			synchronized (d) {
				JSONObject u = d.find("users", "userName", req.param("userName"));
				if (u == null || u.optString("passWord").isEmpty() || !u.optString("passWord").equals(req.param("passWord"))) {
					throw new ShopServer.Fail("1", "用户名或密码错误");
				}
				return loginReply(d, u);
			}
		});

		// openid carries the platform's number (Platform.getId()); the account on that platform is userId.
		s.api("Member", "thirdLogin", req -> {
			String third = req.param("thirdName");
			String account = req.param("userId");
			if (third.isEmpty() || account.isEmpty() || "null".equals(account) || req.param("token").isEmpty()) {
				throw new ShopServer.Fail("1", "第三方授权信息不全");
			}
			synchronized (d) {
				JSONObject u = d.find("users", "third_" + third, account);
				if (u == null) {
					String name = req.param("userName");
					if (name.isEmpty() || "null".equals(name) || d.find("users", "userName", name) != null) {
						name = third + "_" + account;
					}
					u = newUser(d, name, "", "");
					u.put("third_" + third, account);
				}
				u.put("thirdToken_" + third, req.param("token"));
				return loginReply(d, u);
			}
		});

		s.api("Member", "send_mobile_code", req -> {
			String mobile = req.param("mobile");
			String type = req.param("type");
			if (!mobile.matches("1\\d{10}")) {
				throw new ShopServer.Fail("1", "请输入正确的手机号码");
			}
			synchronized (d) {
				boolean known = d.find("users", "mobile", mobile) != null || d.find("users", "userName", mobile) != null;
				if ("1".equals(type) && known) {
					throw new ShopServer.Fail("1", "该手机号已注册");
				}
				if ("2".equals(type) && !known) {
					throw new ShopServer.Fail("1", "该手机号未注册");
				}
				if (!"1".equals(type) && !"2".equals(type)) {
					throw new ShopServer.Fail("1", "验证码类型错误");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				d.db.getJSONObject("codes").put(mobile + "_" + type,
						new JSONObject().put("code", code).put("time", System.currentTimeMillis()));
				System.out.println("[sms] to " + mobile + ": 您的验证码是 " + code);
			}
			return new JSONObject().put("info", "验证码已发送");
		});

		s.api("Member", "register", req -> {
			String mobile = req.param("userName");
			synchronized (d) {
				checkCode(d, mobile, "1", req.param("moblieCode"));
				if (req.param("passWord").isEmpty() || !req.param("passWord").equals(req.param("confirmPasswd"))) {
					throw new ShopServer.Fail("1", "两次输入的密码不一致");
				}
				if (d.find("users", "userName", mobile) != null) {
					throw new ShopServer.Fail("1", "该手机号已注册");
				}
				JSONObject u = newUser(d, mobile, mobile, req.param("passWord"));
				d.db.getJSONObject("codes").remove(mobile + "_1");
				return loginReply(d, u).put("info", "注册成功");
			}
		});

		s.api("Member", "find_passowrd_verify", req -> {
			synchronized (d) {
				checkCode(d, req.param("mobile"), "2", req.param("moblieCode"));
			}
			return new JSONObject().put("isVerify", "1");
		});

		s.api("Member", "find_passowrd", req -> {
			String mobile = req.param("userName");
			synchronized (d) {
				checkCode(d, mobile, "2", req.param("moblieCode"));
				if (req.param("passWord").isEmpty() || !req.param("passWord").equals(req.param("confirmPasswd"))) {
					throw new ShopServer.Fail("1", "两次输入的密码不一致");
				}
				JSONObject u = d.find("users", "mobile", mobile);
				if (u == null) {
					u = d.find("users", "userName", mobile);
				}
				if (u == null) {
					throw new ShopServer.Fail("1", "该手机号未注册");
				}
				u.put("passWord", req.param("passWord"));
				d.db.getJSONObject("codes").remove(mobile + "_2");
			}
			return new JSONObject().put("info", "密码已重置");
		});

		s.api("Member", "edit_passowrd", req -> {
			synchronized (d) {
				JSONObject u = req.needUser();
				if (!u.optString("passWord").equals(req.param("oldPassowrd"))) {
					throw new ShopServer.Fail("1", "原密码错误");
				}
				if (req.param("newPassowrd").isEmpty()) {
					throw new ShopServer.Fail("1", "新密码不能为空");
				}
				u.put("passWord", req.param("newPassowrd"));
			}
			return new JSONObject().put("info", "密码修改成功");
		});

		s.api("Member", "edit_pay_passowrd", req -> {
			synchronized (d) {
				JSONObject u = req.needUser();
				String old = u.optString("payPassword");
				if (!old.isEmpty() && !old.equals(req.param("oldPassowrd"))) {
					throw new ShopServer.Fail("1", "原支付密码错误");
				}
				if (req.param("newPassowrd").isEmpty()) {
					throw new ShopServer.Fail("1", "新支付密码不能为空");
				}
				u.put("payPassword", req.param("newPassowrd"));
			}
			return new JSONObject().put("info", "支付密码设置成功");
		});
	}

	/** The code last sent to mobile for type ("1" register, "2" find password), as the SMS carried it; null if none. */
	public static String sentCode(ShopServer s, String mobile, String type) {
		synchronized (s.data) {
			JSONObject c = s.data.db.optJSONObject("codes").optJSONObject(mobile + "_" + type);
			return c == null ? null : c.optString("code");
		}
	}

	private static void checkCode(ShopData d, String mobile, String type, String code) throws Exception {
		JSONObject c = d.db.getJSONObject("codes").optJSONObject(mobile + "_" + type);
		if (c == null || code.isEmpty() || !c.optString("code").equals(code)) {
			throw new ShopServer.Fail("1", "验证码错误");
		}
	}

	private static JSONObject newUser(ShopData d, String name, String mobile, String pwd) throws Exception {
		JSONObject u = new JSONObject().put("userId", d.nextId()).put("userName", name).put("mobile", mobile)
				.put("passWord", pwd).put("payPassword", "").put("token", newToken()).put("headImg", "")
				.put("money", "0.00").put("jifen", "0");
		d.list("users").put(u);
		return u;
	}

	private static String newToken() {
		return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
	}

	/** The fields the app stores after a login, in the order it stores them. */
	private static JSONObject loginReply(ShopData d, JSONObject u) throws Exception {
		String head = u.optString("headImg");
		return new JSONObject().put("userName", u.getString("userName")).put("userId", u.getString("userId"))
				.put("payPassword", u.optString("payPassword")).put("token", u.getString("token"))
				.put("headImg", head.isEmpty() ? "" : d.img(head));
	}
}
