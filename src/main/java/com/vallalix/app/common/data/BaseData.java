/*
 * Wraps one server response, its JSON, headers, HTTP status and raw content, and derives a return
 * code, message and success flag. The JSON's "status" and "info" fields supply these unless
 * HTTP_STATUS is 3. init and parse both only store the object, so one of them must run before the
 * getters read json.
 */
package com.vallalix.app.common.data;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseData implements DefaultJSONData{

	private boolean isSuccess;
	private String returnCode;
	private String returnMessage;
	
	public JSONObject json;
	public Header[] responseHeader;
	public int HTTP_STATUS;
	public String content;
	public String deviceNo = "";
	
	public String getReturnCode() {
		if (HTTP_STATUS == 3) {
			return "9999";
		} else {
			try {
				returnCode = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				returnCode = "9999";
			}
		}

		// If "status" is missing, this returns the failure code "9999".
		return returnCode;
	}

	/**
	 * When HTTP_STATUS is 2 or 3, a fixed error text is returned. Otherwise "info" is read; if it
	 * is missing, the message read last is returned, or null if none was read.
	 */
	public String getReturnMessage() {

		if (HTTP_STATUS == 3) {
			return "服务器出错";
		} else if(HTTP_STATUS == 2){
			return "服务器出错";
		} else {
			try {
				returnMessage = json.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return returnMessage;
	}

	/**
	 * The flag is recomputed on every call from the current response. Both "0000" and "0" count
	 * as success.
	 */
	public Boolean isSuccess() {

		if (HTTP_STATUS == 3) {
			isSuccess = false;
		} else {
			isSuccess = false;
			if ("0000".equals(getReturnCode())) {
				isSuccess = true;
			}
			if ("0".equals(getReturnCode())) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	public void init(JSONObject json) {
		this.json = json;
	};

	@Override
	public void parse(JSONObject json2) {
		this.json = json2;
		
	}
	
}
