/*
 * Opens SQLite databases shipped in assets. initManager must run before getManager returns a
 * non-null instance, and later calls keep the first instance. getDatabase copies the asset into
 * the app's database directory on first use, then opens it read-write and caches the handle by
 * file name. Only the application context is kept.
 */
package com.vallalix.app.common.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * assets 目录下数据库的管理：第一次使用时复制到应用的数据库目录再打开
 */
public class AssetsDatabaseManager {
	
	private static AssetsDatabaseManager mInstance = null;
	
	private Context context;
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	
	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}
	
	public static void initManager(Context context) {
		if (mInstance == null) {
			mInstance = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}
	
	public static AssetsDatabaseManager getManager() {
		return mInstance;
	}
	
	/**
	 * 取得 assets 下名为 dbfile 的数据库，没有复制过的先复制
	 */
	public SQLiteDatabase getDatabase(String dbfile) {
		SQLiteDatabase db = databases.get(dbfile);
		// A cached handle is reused only while open; a closed one is reopened and replaces the
		// entry.
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath(dbfile);
		// An existing file is never copied again, so a changed asset does not replace a copy
		// already on the device.
		if (!file.exists()) {
			if (!copyAssetsToFile(dbfile, file)) {
				// Returns null when the copy fails, so callers must check the result.
				return null;
			}
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		databases.put(dbfile, db);
		return db;
	}
	
	private boolean copyAssetsToFile(String assetsName, File file) {
		try {
			file.getParentFile().mkdirs();
			InputStream in = context.getAssets().open(assetsName);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports no more bytes.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a partial copy so the next call copies again instead of opening a truncated
			// file.
			file.delete();
			return false;
		}
	}
}
