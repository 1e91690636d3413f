package com.lorrolor.dbservice;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库连接管理: 所有线程共用一个连接, 关闭后再次打开时重新连接。
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private SQLiteOpenHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;

	private DatabaseManager(SQLiteOpenHelper helper) {
		mDatabaseHelper = helper;
	}

	/** 连接还没打开或已关闭时换用新的 helper */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null || instance.mDatabase == null || !instance.mDatabase.isOpen()) {
			instance = new DatabaseManager(helper);
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	/** 可写 */
	public synchronized SQLiteDatabase openDatabase() {
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	/** 读取 (同一个连接) */
	public synchronized SQLiteDatabase readDatabase() {
		return openDatabase();
	}

	public synchronized void closeDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
	}
}
