package com.vallalix.app.config;

import android.os.Environment;

/**
 * 运行配置：会话 ID、图片缓存目录、服务器地址设置
 */
public class MC_Config {
	/** App/index 返回的 SESS_ID，之后每次请求带上 */
	public static String HTTP_SESSION_ID;

	/** 图片缓存目录（设置里的“清除缓存”删除它） */
	public static final String MESSAGE_UPLOAD_PATH = Environment.getExternalStorageDirectory() + "/vallalix/imgcache/";

	/**
	 * The setting "vallalix.server" (a system property, e.g. http://127.0.0.1:8800) sends every
	 * backend host to that server as http://server/HOST/PATH; without it the given URL stays.
	 */
	public static String host(String url) {
		String server = System.getProperty("vallalix.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^https?://", server + "/");
	}
}
