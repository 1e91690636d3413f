/*
 * Sends one signed form POST to the shop server and fills a BaseData with the parsed JSON reply
 * and a status code. requestServerToParse adds each post parameter, a timestamp and an MD5 sign
 * over platform, app key, parameters and time. It sets the Class and Method headers, or switches
 * to the search address when both names are empty, then adds user and session headers and reads
 * the whole body into a JSONObject for bd.init. The header map is a separate static cache that is
 * built lazily and read by other request code through getHeaderMap.
 */
package com.vallalix.app.tools;

import android.content.Context;

import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.config.Constant;
import com.vallalix.app.config.MC_Config;
import com.vallalix.app.config.MC_Mapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpHelper extends MC_Mapi {

	public static Map<String, String> headerMap;

	/**
	 * The map is built on the first call only and later calls return the same map, so values such
	 * as ip and language_code reflect the moment of that first call.
	 */
	public static Map<String, String> getHeaderMap(Context context) {
		if (headerMap == null) {
			headerMap = new HashMap<String, String>();
			intHeader(context);
		}

		return headerMap;
	}

	/**
	 * @Method: intHeader
	 * @Description:初始化请求头
	 * 
	 */
	public static void intHeader(Context context) {
		// 应用key
		headerMap.put("app_key", Constant.HEADER_VALUE_APPKEY);
		// 来源
		headerMap.put("source_id", Constant.HEADER_VALUE_SOURCEID);
		// IP地址
		headerMap.put("ip", Tools.getLocalIpAddress());
		// 平台
		headerMap.put("platform", Constant.HEADER_VALUE_PLATFORM);
		// 客户端版本号
		headerMap.put("client_version", Constant.HEADER_VALUE_CLIENTVER);
		// 协议版本
		headerMap.put("protocol_version", Constant.HEADER_VALUE_PROTOCOL_VERSION);
		// 语言选择
		headerMap.put("language_code", Tools.getLanguageCode());
		// 操作系统版本
		headerMap.put("os_ver", "");
		headerMap.put("udid", "");
		headerMap.put("mac_address", "");
		headerMap.put("want_type", "");
		headerMap.put("carrier", "");
		// 设备号
		headerMap.put("device_no",
				VerbierData.getSetting(context, "device_no"));
		headerMap.put("Method", "");
	}

	/**
	 * @Method: setHeader
	 * @Description: 设置单项http header得数据
	 * @param type
	 * @param value
	 */
	public static void setHeader(String type, String value) {
		// headerMap must already exist, so getHeaderMap has to run before the first setHeader; an
		// empty type is ignored.
		if (!"".equals(type))
			headerMap.put(type, value);
	}

	/**
	 * 请求服务器接口 并返回集成BaseData的Modle className 服务器请求类,需要自己填写 methodName 服务器请求方法
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public static BaseData requestServerToParse(Context context,
			String methodName, String className, Map<String, String> postParam,
			BaseData bd) {
		// The status starts as HTTP_STATUS_ERROR and is overwritten once the request is tried; it
		// becomes HTTP_STATUS_SUCCESS only after a 200 reply has been read and parsed.
		bd.HTTP_STATUS = HTTP_STATUS_ERROR;
		// 添加post参数
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// 根据 sign 规则 组装签名字符串
		StringBuilder s = new StringBuilder();
		// The sign input is platform&appKey&k1=v1&k2=v2&time=T in the map's iteration order; for
		// params {id=5} and time T it is P&K&id=5&time=T, and its MD5 is sent as the sign field.
		s.append(Constant.HEADER_VALUE_PLATFORM).append("&").append(Constant.HEADER_VALUE_APPKEY);

		if (postParam != null) {
			String tempStr = "";
			for (Map.Entry<String, String> m : postParam.entrySet()) {
				System.out.println(m.getKey() + ":");
				params.add(new BasicNameValuePair(m.getKey(), m.getValue()));

				// sign 拼接字符串
				String value = m.getValue();
				if (tempStr.length() > 0)
					tempStr += "&";
				tempStr = tempStr + m.getKey() + "=" + value;
			}

			// With no parameters, or an empty map, no separator is added and the input becomes
			// P&K&time=T.
			if (tempStr.length() > 0)
				s.append("&");
			s.append(tempStr);
		}

		// time
		String curTimeStr = Tools.getNowTime();
		s.append("&time=").append(curTimeStr);

		String md5Str = Tools.md5(s.toString());
		params.add(new BasicNameValuePair("time", curTimeStr));
		params.add(new BasicNameValuePair("sign", md5Str));

		String URL = BASE_URL;

		HttpPost httpPost = new HttpPost(URL);

		// 未指定类和方法时请求搜索服务
		if (Tools.isNull(methodName) && Tools.isNull(className)) {
			// When both names are empty the request goes to URL_SEARCH and carries no Class or
			// Method header.
			httpPost = new HttpPost(URL_SEARCH);
		} else {
			// 设置request包
			httpPost.setHeader("Method", methodName);
			httpPost.setHeader("Class", className);
		}

		httpPost.setHeader("cache-control", "no-cache");
		// 已登录时带上用户ID和token
		if (VerbierData.isLogin(context)) {
			// User headers are added only when a login is stored.
			Map m = VerbierData.getUserInfo(context);
			httpPost.setHeader("user_id", String.valueOf(m.get("userId")));
			httpPost.setHeader("token", (String) m.get("token"));
		}
		httpPost.setHeader("SESS_ID", String.valueOf(MC_Config.HTTP_SESSION_ID));

		HttpClient httpClient = new DefaultHttpClient();

		HttpResponse httpResponse = null;
		try {
			// 添加参数
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 发送Post,并返回一个HttpResponse对象
			httpResponse = httpClient.execute(httpPost);
			// Any code other than 200 aborts the request and skips body parsing.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {// 如果状态码为200,就是正常返回
				bd.HTTP_STATUS = HTTP_STATUS_SUCCESS;
			} else {
				bd.HTTP_STATUS = HTTP_STATUS_SERVER_ERROR;
				httpPost.abort();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			bd.HTTP_STATUS = HTTP_STATUS_SERVER_ERROR;
		} catch (IOException e1) {
			e1.printStackTrace();
			bd.HTTP_STATUS = HTTP_STATUS_SERVER_ERROR;
		} catch (Exception e1) {
			e1.printStackTrace();
			bd.HTTP_STATUS = HTTP_STATUS_SERVER_ERROR;
		}

		// Only a 200 reply reaches this point with HTTP_STATUS_SUCCESS, so httpResponse is
		// non-null here.
		if (bd.HTTP_STATUS != HTTP_STATUS_SERVER_ERROR) {
			bd.responseHeader = httpResponse.getAllHeaders();
			// 获取返回的数据
			InputStream inputStream = null;
			try {
				inputStream = httpResponse.getEntity().getContent();
				StringBuffer buff = new StringBuffer();
				String temp;
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				// readLine drops line breaks, so a body of several lines is joined into one line
				// before JSON parsing.
				while ((temp = bufferedReader.readLine()) != null) {
					buff.append(temp);
				}
				System.out.println("==============================response==="+buff.toString());
				JSONObject obj = new JSONObject(buff.toString());

				bd.init(obj);
				bd.HTTP_STATUS = HTTP_STATUS_SUCCESS;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while reading the body, parsing it or running bd.init is reported as
				// HTTP_STATUS_PRASE_ERROR.
				bd.HTTP_STATUS = HTTP_STATUS_PRASE_ERROR;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A new client is created for each call and shut down here on every path.
		httpClient.getConnectionManager().shutdown();
		return bd;
	}

	// 请求状态

	public static final int HTTP_STATUS_SUCCESS = 0; // 访问成功
	/**
	 * Only HTTP_STATUS_SUCCESS (0) marks a reply that requestServerToParse both received with code
	 * 200 and parsed.
	 */
	public static final int HTTP_STATUS_ERROR = 1; // 访问失败-未做接口请求操作
	public static final int HTTP_STATUS_SERVER_ERROR = 2; // 访问失败-访问接口服务器失败
	public static final int HTTP_STATUS_PRASE_ERROR = 3; // 访问失败-数据解析错误
}
