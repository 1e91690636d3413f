package com.lorrolor.thread;

import android.os.Handler;
import android.os.Message;

import com.lorrolor.utils.LorrolorUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 一次网络请求: 成功时向 Handler 发 what=10, obj 为返回的文字; 失败时发 what=20。
 */
public class MyRunnable implements Runnable {

	public static final int SUCCESS = 10;
	public static final int FAIL = 20;
	private static final String BOUNDARY = "----lorrolor7d9b1e3a";

	private Handler handler;
	String url;
	List<NameValuePair> form;
	Map<String, String> fields;
	Map<String, File> files;

	public MyRunnable(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			String body = request();
			handler.sendMessage(handler.obtainMessage(SUCCESS, body));
		} catch (Exception e) {
			if (LorrolorUtils.logFlag) {
				e.printStackTrace();
			}
			handler.sendMessage(handler.obtainMessage(FAIL));
		}
	}

	private String request() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (form != null) {
				StringBuilder sb = new StringBuilder();
				for (NameValuePair p : form) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					if (p.getValue() != null) {
						sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
					}
				}
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				out.close();
			} else if (files != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				if (fields != null) {
					for (Map.Entry<String, String> e : fields.entrySet()) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
				for (Map.Entry<String, File> e : files.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(e.getValue());
					try {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bo.write(buf, 0, n);
			}
			in.close();
			return bo.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
