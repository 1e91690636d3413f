/*
 * Part of the shop backend stand-in (see ShopServer): serves the images that its replies name,
 * a plain solid picture per path (its colour taken from the path), and keeps uploaded photos.
 */
package com.vallalix.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Images {
	/** Photos uploaded by the app, by the path they are served under. */
	static final Map<String, byte[]> uploaded = new ConcurrentHashMap<String, byte[]>();

	static ShopServer.Reply serve(String path) {
		byte[] up = uploaded.get(path);
		if (up != null) {
			return new ShopServer.Reply(200, "image/jpeg", up);
		}
		int h = path.hashCode();
		return new ShopServer.Reply(200, "image/png", png(64, 64, 80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f)));
	}

	/** Keeps an uploaded photo and returns the path it is served under. */
	static String keep(byte[] bytes) {
		String path = "/upload/" + ShopServer.md5(new String(bytes, StandardCharsets.ISO_8859_1)) + ".jpg";
		uploaded.put(path, bytes);
		return path;
	}

	static byte[] png(int w, int h, int r, int g, int b) {
		byte[] raw = new byte[h * (w * 3 + 1)];
		for (int y = 0; y < h; y++) {
			int row = y * (w * 3 + 1);
			for (int x = 0; x < w; x++) {
				raw[row + 1 + x * 3] = (byte) r;
				raw[row + 2 + x * 3] = (byte) g;
				raw[row + 3 + x * 3] = (byte) b;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}
}
