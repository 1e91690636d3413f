/*
 * Part of the shop backend stand-in (see ShopServer): reads multipart/form-data bodies
 * (text fields and files) of the app's uploads.
 */
package com.vallalix.stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

class Multipart {
	static void parse(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int pos = text.indexOf(boundary);
		while (pos >= 0) {
			int start = pos + boundary.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int headEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + boundary, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = text.substring(start, headEnd);
			String name = attr(head, "name");
			byte[] value = new byte[next - headEnd - 4];
			System.arraycopy(body, headEnd + 4, value, 0, value.length);
			if (attr(head, "filename") != null) {
				files.put(name, value);
			} else if (name != null) {
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}
}
