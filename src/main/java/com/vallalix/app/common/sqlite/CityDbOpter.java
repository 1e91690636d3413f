/*
 * Reads region rows from a bundled city SQLite database: the constructor obtains it through
 * AssetsDatabaseManager, getList returns the children of a region, and getParentId goes one level
 * up. The manager and connection are static, so all instances share one connection, and close on
 * any instance closes it for all until a later constructor fetches it again.
 */
package com.vallalix.app.common.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市数据库帮助类，用完后调用close关闭连接
 */
public class CityDbOpter{

	private static AssetsDatabaseManager mg = null;
	private static SQLiteDatabase db;
	public CityDbOpter(Context context) {
		if(db==null || !db.isOpen()){
			 if(mg==null){
				 AssetsDatabaseManager.initManager(context);
				 mg= AssetsDatabaseManager.getManager();
			 }
			// The database is fetched again only while db is null or closed.
			db= mg.getDatabase("citydatabase.sqlite");
		}
		
	}

	//关闭连接释放资源
	public void close(){
		db.close();
	}
	/**
	 * Each row becomes a map of id, name (taken from region_name) and the given parentId; a query
	 * error is printed and the list built so far, possibly empty, is returned instead of thrown.
	 */
	public List<Map<String,String>> getList(String parentId){
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM ecm_region WHERE parent_id = ? ", new String[]{parentId});
			while (c.moveToNext()) {
				Map<String,String> map=new HashMap<String, String>();
				String id = c.getString(c.getColumnIndex("id"));
				map.put("id", id);
				String name = c.getString(c.getColumnIndex("region_name"));
				map.put("name", name);
				map.put("parentId", parentId);
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return list;
	}
	public String getParentId(String tId){
		String id="";
		// Returns "" when no row has that id; unlike getList, a query error here is thrown to the
		// caller because rawQuery sits outside the try.
		Cursor c = db.rawQuery("SELECT * FROM ecm_region WHERE id = ? ", new String[]{tId});
		try {
			if (c.moveToNext()) {
				id= c.getString(c.getColumnIndex("parent_id"));
			}
		} finally {
			c.close();
		}
		return id;
	}
	
}
