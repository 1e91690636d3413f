package com.lorrolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local SQLite file "Lorrolor_Contrasted" at schema version 1, holding two tables:
 * listservice for message rows and listchat for conversation list rows.
 */
public class ContrastedDbHelper extends SQLiteOpenHelper{

	public ContrastedDbHelper(Context context) {
		super(context, "Lorrolor_Contrasted", null,1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite accepts any declared type name, so columns such as varhcar, varchat and varcahr
		// still get a text-leaning affinity and VARCHAR lengths are not enforced.
		db.execSQL("create table listservice(id integer  primary key autoincrement,siteid varchar(50),sellerid varchar(50),"
				+ "userid varchar(50),msgtype varchar(50),settingid varchar(20),url varchar(200),sourceurl  varchar(100)"
				+ ",format int(120),voiceurl varchar(100),length varchar(20),remark varchar(30),msgid varchar(50),sendstatus varchar(10)"
				+ ",username varchar(20),mgroup varchar(50),mdate varchar(20),text varchar(200),isComMeg varchar(20),localimage varchar(20),"
				+ "total varhcar(20))");	
		db.execSQL("create table listchat(id integer primary key autoincrement,siteid varchar(200),msgtype varchar(50),sellerid varchar(200)," 
				+ "userid varchar(50),settingid varchar(200),url varchar(200),mgroup varchar(20),mid varchar(50),imageurl varchat(200),"
				+ "currency varchar(50),price varchar(50),stock int,category varcahr(20),name varchar(20),username varchat(50),total int)");	
	
	}

	/**
	 * A version bump runs this empty method, which keeps the old tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
