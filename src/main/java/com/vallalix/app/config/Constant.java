/*
 * Fixed strings sent in request headers to identify the client app, its platform, its source and
 * its versions.
 */
package com.vallalix.app.config;

/**
 * 请求头常量（签名用到 PLATFORM 与 APPKEY）
 */
public class Constant {
	public static final String HEADER_VALUE_APPKEY = "vallalix_android";
	public static final String HEADER_VALUE_PLATFORM = "1";
	public static final String HEADER_VALUE_SOURCEID = "android";
	public static final String HEADER_VALUE_CLIENTVER = "1.0";
	public static final String HEADER_VALUE_PROTOCOL_VERSION = "1.0";
}
