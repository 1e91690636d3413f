/*
 * Wraps one named SharedPreferences file for reading and writing string values, usually reached
 * through a lazily created shared instance.
 */
package com.lorrolor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	
	
	public static String TAG = "SharedPreferencesHelper";
	
	private static SharedPreferencesHelper sharedHelper = null;
	
	Context mContext;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	public static synchronized SharedPreferencesHelper instance(Context context,String pName){
		// Only the first call's context and file name count; later calls with another pName still
		// get that first file.
		if(sharedHelper == null){
			sharedHelper = new SharedPreferencesHelper(context,pName);
		}
		return sharedHelper;
	}

	public SharedPreferencesHelper(Context context,String pName){
		mContext = context;
		preferences = mContext.getSharedPreferences(pName,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	

	public void putValue(String key, String value) {

		editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();

	}
	
	public String getValue(String key){
		// A missing key yields null.
		return preferences.getString(key, null);
	}

}
