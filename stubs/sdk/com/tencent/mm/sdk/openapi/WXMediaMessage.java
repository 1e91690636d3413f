/*
 * Stand-in for the WeChat open SDK, which cannot be had here: only the members the app calls.
 * No WeChat app is installed, so nothing is sent; see README.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public String title;
	public String description;
	public WXAppExtendObject mediaObject;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
