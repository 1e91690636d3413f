/*
 * Read-only holder of a user's id, name, gender and icon; no setter or constructor shown here
 * assigns the fields.
 */
package com.vallalix.app.common.data;

/**
 * 第三方登录得到的用户资料
 */
public class UserInfo {
	private String userId;
	private String userName;
	private String userGender;
	private String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
