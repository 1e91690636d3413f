/*
 * Stand-in for the Alipay payment SDK (billing), which cannot be had here: only the members the
 * app calls. There is no Alipay account or wallet on this device, so every payment answers unpaid
 * (resultStatus 4000); nothing in the app or this file can make it pay. See README.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Blocks like the real SDK (call it off the UI thread) and answers in its result format. */
	public String pay(String payInfo) {
		if (payInfo == null || payInfo.length() == 0) {
			return "resultStatus={4001};memo={订单参数错误};result={}";
		}
		return "resultStatus={4000};memo={未安装支付宝，支付未完成};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "0.0-standin";
	}
}
