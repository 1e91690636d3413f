/*
 * Stand-in for the WeChat open SDK, which cannot be had here: only the members the app calls.
 * No WeChat app is installed, so nothing is sent; see README.
 */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject {
	public String filePath;
	public String extInfo;
}
