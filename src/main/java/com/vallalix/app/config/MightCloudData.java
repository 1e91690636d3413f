/*
 * Persists the logged-in user's profile and the app's settings in two separate SharedPreferences
 * files, one per key name below, both opened with mode 0 (private). Login state is not kept as a
 * flag: a user counts as logged in exactly when the stored userName is non-empty, so saving a
 * profile through setUserInfo logs in and clearing the file logs out.
 */
package com.vallalix.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallalix.app.tools.Tools;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MightCloudData
 * @Description: 设置或获取Verbier项目得需要存储或缓存到本地的字段
 * 
 */
public class MightCloudData {

	private static final String userKey = "VERBIER_USER_INFO";

	private static final String settingName = "VERBIER_SETTING";

	/**
	 * 设置/更新当前登录用户信息
	 * 
	 * @param context
	 * @param info
	 * @param pass
	 */
	public static void setUserInfo(Context context, JSONObject info, String pass) {
		// 用SharedPreferences保存用户登录信息--init
		SharedPreferences userinfo = context.getSharedPreferences(userKey, 0);
		// SharedPreferences.Editor的作用是向用户引用中写入数据
		SharedPreferences.Editor mEditor = userinfo.edit();
		// Each getString throws if its key is absent, which skips every put after it; the finally
		// block still commits the puts already made, so a partial profile can be saved.
		try {
			mEditor.putString("userId", info.getString("userId"));
			mEditor.putString("userName", info.getString("userName"));
			mEditor.putString("mobile", info.getString("mobile"));
			mEditor.putString("gender", info.getString("gender"));
			mEditor.putString("nickName", info.getString("nickName"));
			mEditor.putString("imageURL", info.getString("imageURL"));
			mEditor.putString("isLock", info.getString("isLock"));
			// Only an MD5 digest of the password is stored, and only when one is passed, so a
			// profile update without a password keeps the digest saved earlier.
			if (!Tools.isNull(pass)) {
				mEditor.putString("password", Tools.md5(pass));
			}
			mEditor.putString("isShareLocation",
					info.getString("isShareLocation"));
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// 提交保存
			mEditor.commit();
		}
	}

	/**
	 * 退出登录，清除缓存里的数据
	 * 
	 * @param context
	 */
	public static void setUserLoginOut(Context context) {
		// 用SharedPreferences保存用户登录信息--init
		SharedPreferences userinfo = context.getSharedPreferences(userKey, 0);
		// SharedPreferences.Editor的作用是向用户引用中写入数据
		SharedPreferences.Editor mEditor = userinfo.edit();
		// Clearing the whole file also removes the password digest, and once userName is gone
		// isLogin returns false.
		mEditor.clear();
		mEditor.commit();
	}

	/**
	 * 获取存储的登录用户信息
	 * 
	 * @param context
	 */
	public static Map getUserInfo(Context context) {
		// 用SharedPreferences保存用户登录信息--init
		SharedPreferences userinfo = context.getSharedPreferences(userKey, 0);
		String userName = userinfo.getString("userName", "");

		// Returns every stored entry as a raw Map, or null when no userName is stored, so callers
		// must check for null before reading fields.
		if (userName.length() > 0) {
			// 取出Map数据
			return userinfo.getAll();
		} else {
			return null;
		}
	}

	/**
	 * 判断用户是否登录过
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		boolean flag = false;
		SharedPreferences userinfo = context.getSharedPreferences(userKey, 0);
		if (userinfo != null) {
			String userName = userinfo.getString("userName", "");
			if (userName.length() > 0) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 设置 设置中需要保存的参数
	 * 
	 * @param context
	 * @param key
	 * @param val
	 */
	public static void addVerbierSetting(Context context, String key, String val) {
		// 用SharedPreferences保存设置--init
		SharedPreferences userinfo = context.getSharedPreferences(settingName, 0);
		// SharedPreferences.Editor的作用是向用户引用中写入数据
		SharedPreferences.Editor mEditor = userinfo.edit();
		mEditor.putString(key, val);
		mEditor.commit();
	}

	/***
	 * 获取语言选择，未设置时默认为en
	 * 
	 * @param context
	 * @return
	 */
	public static String getSettingLanguage(Context context) {
		SharedPreferences userinfo = context.getSharedPreferences(settingName, 0);
		// Falls back to "en" when no language has been saved through addVerbierSetting.
		return userinfo.getString("language", "en");
	}

	/***
	 * 根据传递过来的key获取设置
	 * 
	 * @param context
	 * @param flag
	 * @return
	 */
	public static String getSetting(Context context, String flag) {
		SharedPreferences userinfo = context.getSharedPreferences(settingName, 0);
		// A key that was never saved comes back as an empty string.
		return userinfo.getString(flag, "");
	}
}
