/*
 * Stand-in for the WeChat open SDK, which cannot be had here: only the members the app calls.
 * No WeChat app is installed, so nothing is sent; see README.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
