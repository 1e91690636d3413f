/*
 * Stand-in for the ShareSDK social sign-in and share SDK, which cannot be had here (a sign-in
 * service): only the members the app calls. It does not reach any network; see README.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * One share to one platform. show() reports back through the handler with the boolean
 * "isSendSucces": a share needs a platform, a text or title and a link to go out (a weibo post
 * carries its link in the text).
 */
public class OnekeyShare {
	private final Handler handler;
	private String platform;
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;

	public OnekeyShare(Handler handler) {
		this.handler = handler;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void show(Context context) {
		boolean ok = platform != null && (notEmpty(text) || notEmpty(title)) && (notEmpty(url) || notEmpty(titleUrl)
				|| (text != null && text.contains("://")));
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putBoolean("isSendSucces", ok);
		b.putString("platform", platform);
		b.putString("imageUrl", imageUrl);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
