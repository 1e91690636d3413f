/*
 * Keeps login data, app settings, a browsed-product history and search-keyword histories in
 * Android SharedPreferences, each group in its own preferences file named by one of the constants.
 * The user file is written by three setUserInfo overloads, cleared by setUserLoginOut, and read by
 * getUserInfo and isLogin, both of which treat a non-empty userName as logged in. Each history is
 * one JSON object string stored under a key equal to its file name, or that name plus an
 * underscore and a store id. The history setters read that string, add or remove one entry, and
 * write the whole string back with a synchronous commit.
 */
package com.vallalix.app.common.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.vallalix.app.tools.Tools;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerbierData {
	/**
	 * Preferences file for the user fields; setUserLoginOut clears all of it, including any keys
	 * added through the key/value overload.
	 */
	private static final String userKey="VERBIER_USER_INFO";
	private static final String settingName="VERBIER_SETTING";
	private static final String browseProductHistory="VALLALIX_BROWSE_PRODUCT_HISTORY";
	/**
	 * Serves as both the preferences file name and the key prefix for search histories: the
	 * per-store methods use this name plus "_" plus the store id, so each store gets its own JSON
	 * object in the same file, while the methods without a store id use the bare name.
	 */
	private static final String searchKeywordtHistory="VALLALIX_SEARCH_KEYWORDS_HISTORY";
	
	/**
	 * 保存用户信息
	 * @param context 上下文
	 * @param info 保存的json对象
	 */
	public static void setUserInfo(Context context,JSONObject info,String authorPwd){
		
		SharedPreferences userinfo = context.getSharedPreferences(userKey,Activity.MODE_PRIVATE);
		Editor mEditor = userinfo.edit();
		// Each getString throws JSONException when its field is missing, which skips the remaining
		// puts, but the finally still commits the fields put before it, so a partial record can be
		// saved.
		try {
			mEditor.putString("userName",info.getString("userName"));
			mEditor.putString("userId", info.getString("userId"));
			// Only a hash of the pay password is kept; readers just ask whether one is set.
			String payPassword = info.getString("payPassword");
			// A value that Tools.isNull accepts is stored as it came; any other value is replaced
			// by Tools.md5 of it.
			mEditor.putString("payPassword", Tools.isNull(payPassword) ? payPassword : Tools.md5(payPassword));
			mEditor.putString("token", info.getString("token"));
			mEditor.putString("headImg", info.getString("headImg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			mEditor.commit();
		}
	}
	
	/**
	 * Overwrites one key in the user file and leaves the rest; writing a non-empty userName
	 * through here is enough for isLogin to report true.
	 */
	public static void setUserInfo(Context context,String key,String value){
		SharedPreferences userinfo = context.getSharedPreferences(userKey,Activity.MODE_PRIVATE);
		Editor mEditor = userinfo.edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}
	
	/**
	 * Copies four profile fields from a UserInfo; token and payPassword keep whatever was stored
	 * before, and userName still decides the login state.
	 */
	public static void setUserInfo(Context context,UserInfo info){
		SharedPreferences userinfo = context.getSharedPreferences(userKey,Activity.MODE_PRIVATE);
		Editor mEditor = userinfo.edit();
		mEditor.putString("userId",info.getUserId());
		mEditor.putString("userName",info.getUserName());
		mEditor.putString("gender",info.getUserGender());
		mEditor.putString("headImg",info.getUserIcon());
		mEditor.commit();
	}
	
	public static void setUserLoginOut(Context context){
		SharedPreferences userinfo = context.getSharedPreferences(userKey,Activity.MODE_PRIVATE);
		Editor mEditor = userinfo.edit();
		mEditor.clear();
		mEditor.commit();
	}
	/**
	 * Returns every stored user key as a map, or null when userName is absent or empty, so callers
	 * must check for null; the raw Map type means values come back as Object.
	 */
	public static Map getUserInfo(Context context){
		SharedPreferences userinfo = context.getSharedPreferences(userKey,Activity.MODE_PRIVATE);
		String userName= userinfo.getString("userName", "");
		if(userName.length()>0){
			return userinfo.getAll();
		}else{
			return null;
		}
	}
	
	/**
	 * Logged in means userName is present and non-empty; a record holding only userId or token
	 * still counts as logged out.
	 */
	public static boolean isLogin(Context context){
		boolean res=false;
		SharedPreferences userinfo = context.getSharedPreferences(userKey,Activity.MODE_PRIVATE);
		if(userinfo!=null){
			String userName= userinfo.getString("userName", "");
			if(userName.length()>0){
				res=true;
			}
		}
		return res;
	}
	
	public static void addVerbierSetting(Context context,String key,String value){
		SharedPreferences userinfo = context.getSharedPreferences(settingName,Activity.MODE_PRIVATE);
		Editor mEditor = userinfo.edit();
		mEditor.putString(key,value);
		mEditor.commit();
	}
	
	/**
	 * Falls back to "en" when no language has been saved through addVerbierSetting.
	 */
	public static String getSettingLanguage(Context context){
		SharedPreferences userinfo = context.getSharedPreferences(settingName,Activity.MODE_PRIVATE);
		String lang= userinfo.getString("language", "en");
		return lang;
	}
	/**
	 * Unlike getSettingLanguage, a missing key yields the empty string.
	 */
	public static String getSetting(Context context,String key){
		SharedPreferences userinfo = context.getSharedPreferences(settingName,Activity.MODE_PRIVATE);
		String value= userinfo.getString(key, "");
		return value;
	}
	/**
	 * 设置浏览的商品历史记录  
	 */
	public static void setBrowseProduct(Context context,String productId,String productName,String ImgUrl,String price,int operType){
		
		// Mode 0 is the same value as Activity.MODE_PRIVATE used by the user and setting files.
		SharedPreferences userinfo = context.getSharedPreferences(browseProductHistory,0);
		// The history is one JSON object keyed by product id; "{}" covers the first call, when
		// nothing has been saved yet.
		String jsonStr= userinfo.getString(browseProductHistory, "{}");
		try {
			JSONObject json=new JSONObject(jsonStr);
			if(!Tools.isNull(jsonStr)){
				json=new JSONObject(jsonStr);
			}
			Editor mEditor = userinfo.edit();
			// operType 1 adds the product only if its id is absent, so an existing entry keeps its
			// old name, price and image; any other operType removes the id, which does nothing
			// when it is not there.
			if(operType==1){
				if(!json.has(productId)){
					JSONObject obj=new JSONObject();
					obj.put("name", productName);
					obj.put("price", price);
					obj.put("imgUrl", ImgUrl);
					// For example, adding id 12 to {"7":{...}} gives an object with keys 7 and 12,
					// where 12 maps to {"name":...,"price":...,"imgUrl":...}.
					json.put(productId, obj);
				}
			}else{
				if(json.has(productId)){
					json.remove(productId);
				}
			}
			// The whole object is written back even when nothing changed; a parse or put failure
			// goes to the catch before this line, so the stored string stays as it was.
			mEditor.putString(browseProductHistory, json.toString());
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the raw JSON text, "{}" when nothing is saved; callers parse it themselves.
	 */
	public static String getBrowseProduct(Context context){
		SharedPreferences userinfo = context.getSharedPreferences(browseProductHistory,0);
		String jsonStr= userinfo.getString(browseProductHistory, "{}");
		return jsonStr;
	}
	//---------------设置搜索历史关键词---------------
	public static void setSearchKeyword(Context context,String productId,String productName,int operType){
		
		// Same add-or-remove flow as setBrowseProduct, but the value is the productName text
		// itself, so the object maps id to keyword, such as {"12":"shoes"}.
		SharedPreferences userinfo = context.getSharedPreferences(searchKeywordtHistory,0);
		String jsonStr= userinfo.getString(searchKeywordtHistory, "{}");
		try {
			JSONObject json=new JSONObject(jsonStr);
			if(!Tools.isNull(jsonStr)){
				json=new JSONObject(jsonStr);
			}
			Editor mEditor = userinfo.edit();
			if(operType==1){
				if(!json.has(productId)){
					json.put(productId, productName);
				}
			}else{
				if(json.has(productId)){
					json.remove(productId);
				}
			}
			mEditor.putString(searchKeywordtHistory, json.toString());
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getSearchKeyword(Context context){
		SharedPreferences userinfo = context.getSharedPreferences(searchKeywordtHistory,0);
		String jsonStr= userinfo.getString(searchKeywordtHistory, "{}");
		return jsonStr;
	}
	/**
	 * Resets the value to "{}" instead of removing the key, so getSearchKeyword returns the same
	 * text as it does for a never-used history.
	 */
	public static void clearSearchKeyword(Context context){
		SharedPreferences userinfo = context.getSharedPreferences(searchKeywordtHistory,0);
		Editor mEditor = userinfo.edit();
		mEditor.putString(searchKeywordtHistory, "{}");
		mEditor.commit();
	}
	
	
	
	//========================所有有关搜索记录均 按商家分开存储======================
	
	
	public static void setSearchKeyword(Context context,String storeId,String productId,String productName,int operType){
		
		// Same file as the global history, but the key ends in "_" plus storeId; with storeId 3
		// the list lives under VALLALIX_SEARCH_KEYWORDS_HISTORY_3, apart from the global list and
		// from other stores, and a null storeId becomes the suffix "_null" through string
		// concatenation.
		SharedPreferences userinfo = context.getSharedPreferences(searchKeywordtHistory,0);
		String jsonStr= userinfo.getString(searchKeywordtHistory+"_"+storeId, "{}");
		try {
			JSONObject json=new JSONObject(jsonStr);
			if(!Tools.isNull(jsonStr)){
				json=new JSONObject(jsonStr);
			}
			Editor mEditor = userinfo.edit();
			if(operType==1){
				if(!json.has(productId)){
					json.put(productId, productName);
				}
			}else{
				if(json.has(productId)){
					json.remove(productId);
				}
			}
			mEditor.putString(searchKeywordtHistory+"_"+storeId, json.toString());
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getSearchKeyword(Context context,String storeId){
		SharedPreferences userinfo = context.getSharedPreferences(searchKeywordtHistory,0);
		String jsonStr= userinfo.getString(searchKeywordtHistory+"_"+storeId, "{}");
		return jsonStr;
	}
	
	/**
	 * Clears only this store's list; the global list and other stores keep their entries.
	 */
	public static void clearSearchKeyword(Context context,String storeId){
		SharedPreferences userinfo = context.getSharedPreferences(searchKeywordtHistory,0);
		Editor mEditor = userinfo.edit();
		mEditor.putString(searchKeywordtHistory+"_"+storeId, "{}");
		mEditor.commit();
	}
	
}
