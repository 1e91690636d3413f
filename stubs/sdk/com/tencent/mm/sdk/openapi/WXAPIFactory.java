/*
 * Stand-in for the WeChat open SDK, which cannot be had here: only the members the app calls.
 * No WeChat app is installed, so nothing is sent; see README.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** An API with no WeChat app behind it: it registers, but a request is never delivered. */
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = id != null && id.equals(appId);
				return registered;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
