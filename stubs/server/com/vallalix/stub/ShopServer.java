/*
 * Stand-in for the shop backend, which can't be had here: a small HTTP server on loopback that
 * answers the app's API posts (by their Class and Method headers), the search URL, the shop's
 * web pages and the images its replies name, doing the work over its own seed data
 * (stubs/data/*.json) and the state that the calls build (users, carts, orders ...).
 * The app finds it through the setting vallalix.server (see MC_Config.host).
 */
package com.vallalix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {
	/** Must match the app's Constant.HEADER_VALUE_PLATFORM and HEADER_VALUE_APPKEY (request signing). */
	static final String PLATFORM = "1";
	static final String APPKEY = "vallalix_android";

	/** One API call: its form fields, its caller (null when logged out) and the server state. */
	public interface Handler {
		JSONObject handle(Request req) throws Exception;
	}

	/** A web page or file under a path prefix of a host. */
	public interface PageHandler {
		Reply handle(Request req) throws Exception;
	}

	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;
		public final Map<String, List<String>> headers;
		public final Map<String, byte[]> files;
		public final ShopServer server;

		Request(String method, String path, Map<String, String> params, Map<String, List<String>> headers,
				Map<String, byte[]> files, ShopServer server) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.headers = headers;
			this.files = files;
			this.server = server;
		}

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
					return e.getValue().get(0);
				}
			}
			return null;
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The logged-in user named by the user_id and token headers (or by a userId field), or null. */
		public JSONObject user() throws Exception {
			return server.data.userFor(header("user_id"), header("token"), params.get("userId"), header("userId"));
		}

		public JSONObject needUser() throws Exception {
			JSONObject u = user();
			if (u == null) {
				throw new Fail("1001", "请先登录");
			}
			return u;
		}
	}

	public static class Reply {
		final int code;
		final String type;
		final byte[] body;

		public Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Refuses a call with the given status and info. */
	public static class Fail extends Exception {
		final String status;

		public Fail(String status, String info) {
			super(info);
			this.status = status;
		}
	}

	private final HttpServer http;
	public final ShopData data;
	private final Map<String, Handler> api = new ConcurrentHashMap<String, Handler>();
	private final Map<String, PageHandler> pages = new ConcurrentHashMap<String, PageHandler>();
	private Handler search;
	public final String base;

	public ShopServer(int port, String seedDir) throws Exception {
		data = new ShopData(seedDir);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		ShopApis.registerAll(this);
	}

	/** Starts the server on a free port and points the app's setting at it. */
	public static ShopServer startForApp() throws Exception {
		ShopServer s = new ShopServer(0, "stubs/data");
		System.setProperty("vallalix.server", s.base);
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public void api(String className, String method, Handler h) {
		api.put(className + "/" + method, h);
	}

	public void search(Handler h) {
		search = h;
	}

	/** A page handler for every path that starts with prefix (the path after the host). */
	public void page(String prefix, PageHandler h) {
		pages.put(prefix, h);
	}

	/** The URL under which the app reaches a path of one of the shop's hosts. */
	public String url(String host, String path) {
		return base + "/" + host + path;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getRawPath();
			String rest = raw.length() > 1 ? raw.substring(1) : "";
			int slash = rest.indexOf('/');
			String host = slash < 0 ? rest : rest.substring(0, slash);
			String path = slash < 0 ? "/" : URLDecoder.decode(rest.substring(slash), "UTF-8");
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				parseForm(query, params);
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(body, type, params, files);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			Request req = new Request(ex.getRequestMethod(), path, params, ex.getRequestHeaders(), files, this);
			String cls = req.header("Class");
			String method = req.header("Method");
			if (host.startsWith("img.")) {
				send(ex, Images.serve(path));
			} else if (cls != null && method != null && cls.length() > 0) {
				sendJson(ex, call(api.get(cls + "/" + method), req, cls + "/" + method));
			} else if ("POST".equals(ex.getRequestMethod()) && host.startsWith("search.")) {
				sendJson(ex, call(search, req, "search"));
			} else {
				PageHandler best = null;
				int len = -1;
				for (Map.Entry<String, PageHandler> e : pages.entrySet()) {
					if (path.startsWith(e.getKey()) && e.getKey().length() > len) {
						best = e.getValue();
						len = e.getKey().length();
					}
				}
				send(ex, best == null ? new Reply(404, "text/plain", "not found".getBytes()) : best.handle(req));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
		}
	}

	private JSONObject call(Handler h, Request req, String name) throws Exception {
		JSONObject out;
		if (h == null) {
			out = new JSONObject().put("status", "404").put("info", "未知接口 " + name);
		} else if (!signed(req)) {
			out = new JSONObject().put("status", "1002").put("info", "签名错误");
		} else {
			try {
				out = h.handle(req);
				if (!out.has("status")) {
					out.put("status", "0000");
				}
				if (!out.has("info")) {
					out.put("info", "成功");
				}
			} catch (Fail f) {
				out = new JSONObject().put("status", f.status).put("info", f.getMessage());
			}
		}
		System.out.println("[shop] " + name + " " + req.params + " -> " + out.optString("status") + " " + out.optString("info"));
		return out;
	}

	/** sign = md5(PLATFORM&APPKEY&k=v&...&time=T) over the fields in the order they came. */
	static boolean signed(Request req) {
		StringBuilder s = new StringBuilder(PLATFORM).append("&").append(APPKEY);
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			if (!e.getKey().equals("time") && !e.getKey().equals("sign")) {
				s.append("&").append(e.getKey()).append("=").append(e.getValue());
			}
		}
		s.append("&time=").append(req.param("time"));
		return md5(s.toString()).equals(req.param("sign"));
	}

	public static String md5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(r.body);
		os.close();
	}

	/** Runs the server alone: java ... com.vallalix.stub.ShopServer [port] */
	public static void main(String[] args) throws Exception {
		ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8800, "stubs/data");
		System.out.println("shop server on " + s.base);
		Thread.currentThread().join();
	}

	static JSONArray array(Iterable<?> items) {
		JSONArray a = new JSONArray();
		for (Object o : items) {
			a.put(o);
		}
		return a;
	}

	static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}
}
