/*
 * Reads the resultStatus value from a payment result string made of key={value} pairs; no other
 * key is read.
 */
package com.vallalix.app.componse.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：解析 "resultStatus={9000};memo={...};result={...}"
 */
public class Result {
	public String resultStatus;

	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// An empty or null raw string leaves resultStatus null.
		resultStatus = getValue(rawResult, "resultStatus");
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf("}", start);
		// A key without a closing brace yields the rest of the string.
		return end < 0 ? content.substring(start) : content.substring(start, end);
	}
}
