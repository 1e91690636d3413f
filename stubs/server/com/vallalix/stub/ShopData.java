/*
 * Part of the shop backend stand-in (see ShopServer): the catalogue from the seed files and the
 * state that the calls build, all in memory.
 */
package com.vallalix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class ShopData {
	/** The seed's collections ("goods", "categories", ...) plus the state collections ("users", ...). */
	public final JSONObject db;
	private final AtomicInteger ids = new AtomicInteger(1000);
	/** Where image paths of the seed are served; set by the server. */
	String imageBase = "";

	/** Merges the top-level collections of every .json file in seedDir (one file a part of the shop). */
	public ShopData(String seedDir) throws IOException, JSONException {
		db = new JSONObject();
		File[] files = new File(seedDir).listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.getName().endsWith(".json")) {
				JSONObject part = new JSONObject(ShopServer.read(f.getPath()));
				for (java.util.Iterator<String> it = part.keys(); it.hasNext();) {
					String k = it.next();
					db.put(k, part.get(k));
				}
			}
		}
		for (String k : new String[] { "users", "carts", "orders", "favorites", "addresses", "codes" }) {
			if (!db.has(k)) {
				db.put(k, k.equals("carts") || k.equals("codes") ? new JSONObject() : new JSONArray());
			}
		}
	}

	public synchronized String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	public JSONArray list(String name) throws JSONException {
		return db.getJSONArray(name);
	}

	/** The first element of a collection whose field equals value, or null. */
	public JSONObject find(String collection, String field, String value) throws JSONException {
		JSONArray a = db.getJSONArray(collection);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (value != null && value.equals(o.optString(field))) {
				return o;
			}
		}
		return null;
	}

	/** The user named by the user_id/token headers, or failing those by a userId field. */
	public JSONObject userFor(String headerId, String token, String paramId, String headerUserId)
			throws JSONException {
		if (headerId != null && token != null) {
			JSONObject u = find("users", "userId", headerId);
			if (u != null && token.equals(u.optString("token"))) {
				return u;
			}
		}
		for (String id : new String[] { paramId, headerUserId }) {
			if (id != null && !id.isEmpty()) {
				JSONObject u = find("users", "userId", id);
				if (u != null) {
					return u;
				}
			}
		}
		return null;
	}

	/** The full URL of an image path of the seed ("/goods/1.png"). */
	public String img(String path) {
		return path.startsWith("http") ? path : imageBase + path;
	}
}
