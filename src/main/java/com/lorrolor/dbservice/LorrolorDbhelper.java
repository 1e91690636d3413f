package com.lorrolor.dbservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.entity.ChatGrouplist;
import com.example.entity.ChatMsgEntity;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.utils.LorrolorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes both tables through the DatabaseManager singleton, not through the field below.
 */
public class LorrolorDbhelper{
	
	private ContrastedDbHelper contrastedDbHelper;
	
	public LorrolorDbhelper(ContrastedDbHelper contrastedDbHelper) {
		super();
		// This must run before any method here calls DatabaseManager.getInstance().
		DatabaseManager.initializeInstance(contrastedDbHelper);
	}

	public void add(ChatMsgEntity nlistmsg){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The twenty column names and the twenty placeholders must stay in the same order as the
		// argument array.
		db.execSQL("insert into listservice(siteid,sellerid,userid,msgtype,settingid,url,sourceurl,"
				+ "format,voiceurl,length,remark,msgid,sendstatus,username,mgroup,mdate,text,isComMeg,"
				+ "localimage,total)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { nlistmsg.getSiteid(),
				nlistmsg.getSellerid(), nlistmsg.getUserid(), nlistmsg.getMsgtype(), nlistmsg.getSettingid(), 
				nlistmsg.getUrl(), nlistmsg.getSourceurl(), nlistmsg.getFormat(), nlistmsg.getVoiceurl(), 
				nlistmsg.getLength(), nlistmsg.getRemark(), nlistmsg.getMsgid(), nlistmsg.getSendstatus(),
				nlistmsg.getUsername(), nlistmsg.getGroup(), nlistmsg.getDate(),nlistmsg.getText(),nlistmsg.getIsComMeg(),
				nlistmsg.getLocalimage(),nlistmsg.getTotal()});				
	}
	
	public List<ChatMsgEntity> select(String kfid,String uid){
		SQLiteDatabase db = DatabaseManager.getInstance().readDatabase();
		// mdate is stored as text, so this sort is by string and matches time order only when all
		// values have the same digit count.
		Cursor cursor = db.rawQuery("select * from listservice where settingid=? and userid=? order by mdate asc", new String[]{kfid,uid});
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		while (cursor.moveToNext()) {
			String siteid=cursor.getString(cursor.getColumnIndex("siteid"));
			String sellerid=cursor.getString(cursor.getColumnIndex("sellerid"));
			String userid=cursor.getString(cursor.getColumnIndex("userid"));
			String msgtype=cursor.getString(cursor.getColumnIndex("msgtype"));
			String settingid=cursor.getString(cursor.getColumnIndex("settingid"));
			String url=cursor.getString(cursor.getColumnIndex("url"));
			String sourceurl=cursor.getString(cursor.getColumnIndex("sourceurl"));
			String format=cursor.getString(cursor.getColumnIndex("format"));
			String voiceurl=cursor.getString(cursor.getColumnIndex("voiceurl"));
			String length=cursor.getString(cursor.getColumnIndex("length"));
			String remark=cursor.getString(cursor.getColumnIndex("remark"));
			String msgid=cursor.getString(cursor.getColumnIndex("msgid"));
			String sendstatus=cursor.getString(cursor.getColumnIndex("sendstatus"));
			String username=cursor.getString(cursor.getColumnIndex("username"));
			String mgroup=cursor.getString(cursor.getColumnIndex("mgroup"));
			String mdate=cursor.getString(cursor.getColumnIndex("mdate"));
			String text=cursor.getString(cursor.getColumnIndex("text"));
			String isComMeg=cursor.getString(cursor.getColumnIndex("isComMeg"));
			String localimage=cursor.getString(cursor.getColumnIndex("localimage"));
			String total=cursor.getString(cursor.getColumnIndex("total"));
			// Long.parseLong throws on a null or non-numeric mdate, so one bad row fails the whole
			// read.
			ChatMsgEntity ch=new ChatMsgEntity(Long.parseLong(mdate),text,isComMeg,siteid,sellerid,userid,
					msgtype,settingid,url,sourceurl,format,
					voiceurl,length,remark,msgid,
					sendstatus,username,mgroup,total);
			
			ch.setLocalimage(localimage);		
			list.add(ch);
		}
		if(LorrolorUtils.logFlag){
			Log.e("list", list.size()+"");
		}
		cursor.close();
		return list;
		
	}
	/**
	 * Sets total on every listservice row matching both ids, not on a single message.
	 */
	public void update(String stingid,int q,String uid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		 ContentValues values = new ContentValues();
		 values.put("total", q);
		 db.update("listservice", values, "settingid=? and userid=?", new String[] { stingid,uid });
	} 
	/**
	 * 查询所有消息数量
	 * @param stingid
	 * @return
	 */
	public int selectChat(String stingid){
		SQLiteDatabase db = DatabaseManager.getInstance().readDatabase();
		Cursor cursor = db.rawQuery("select * from listservice where settingid=?", new String[]{stingid});
		int h=0;
		while (cursor.moveToNext()) {
			int total=cursor.getInt(cursor.getColumnIndex("total"));
			h+=total;
		}
		cursor.close();
		return h;
	}
	
	/**
	 * Returns true when no stored message with this setting id and message id exists.
	 */
	public  boolean checkednewlist(String setid,String msgid){
		SQLiteDatabase db = DatabaseManager.getInstance().readDatabase();
		Cursor cursor = db.rawQuery("select * from listservice where settingid=? and msgid=? ", new String[]{setid,msgid});
		boolean isOK=true;
		// Only the last matching row is examined; duplicates do not change the result.
		if (cursor.moveToLast()) {
			if(cursor.getString(cursor.getColumnIndex("msgid"))!=null){
				isOK= false;
				if(LorrolorUtils.logFlag){
					Log.e("...........", "!null");
				}
			}else{
				isOK= true;
				if(LorrolorUtils.logFlag){
					Log.e("...........", "null");
				}
			}
		}
		cursor.close();
		if(LorrolorUtils.logFlag){
			Log.e("我有这条数据。。", isOK + ">>>>");
		}
		return isOK;
	}
	
	
	public void add(ChatGrouplist nlistmsg){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Stores the group's getId() in the mid column; selectChatGroup reads it back through
		// setId.
		db.execSQL("insert into listchat(siteid,sellerid,userid,msgtype,settingid,url,mgroup,mid,"
				+ "imageurl,currency,price,stock,category,name,username,total)" 
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { nlistmsg.getSiteid(),
				nlistmsg.getSellerid(), nlistmsg.getUserid(), nlistmsg.getMsgtype(), nlistmsg.getSettingid(), 
				nlistmsg.getUrl(), nlistmsg.getMgroup(), nlistmsg.getId(),nlistmsg.getImageurl(), nlistmsg.getCurrency()
				,nlistmsg.getPrice(),nlistmsg.getStock(),nlistmsg.getCategory(),nlistmsg.getName(),nlistmsg.getUsername()
				,nlistmsg.getTotal()}); 			
				
	}
	/**
	 * Returns every conversation row for this user, in no set order.
	 */
	public List<ChatGrouplist> selectChatGroup(String uid){
		SQLiteDatabase db = DatabaseManager.getInstance().readDatabase();
		Cursor cursor = db.rawQuery("select * from listchat where userid=?", new String[]{uid});
		List<ChatGrouplist> list = new ArrayList<ChatGrouplist>();
		while (cursor.moveToNext()) {
			String siteid=cursor.getString(cursor.getColumnIndex("siteid"));
			String sellerid=cursor.getString(cursor.getColumnIndex("sellerid"));
			String userid=cursor.getString(cursor.getColumnIndex("userid"));
			String msgtype=cursor.getString(cursor.getColumnIndex("msgtype"));
			String settingid=cursor.getString(cursor.getColumnIndex("settingid"));
			String url=cursor.getString(cursor.getColumnIndex("url"));
			String mgroup=cursor.getString(cursor.getColumnIndex("mgroup"));
			String mid=cursor.getString(cursor.getColumnIndex("mid"));
			String imageurl=cursor.getString(cursor.getColumnIndex("imageurl"));
			String currency=cursor.getString(cursor.getColumnIndex("currency"));
			String price=cursor.getString(cursor.getColumnIndex("price"));
			String category=cursor.getString(cursor.getColumnIndex("category"));
			String username=cursor.getString(cursor.getColumnIndex("username"));
			// getInt gives 0 for a null stock or total.
			int stock=cursor.getInt(cursor.getColumnIndex("stock"));
			String name=cursor.getString(cursor.getColumnIndex("name"));
			int total=cursor.getInt(cursor.getColumnIndex("total"));
			ChatGrouplist	chatG=new ChatGrouplist(siteid,sellerid,userid,msgtype,settingid,
					url,mgroup,total);
			chatG.setId(mid);
			chatG.setImageurl(imageurl);
			chatG.setPrice(price);
			chatG.setCategory(category);
			chatG.setCurrency(currency);
			chatG.setStock(stock);
			chatG.setName(name);
			chatG.setUsername(username);
			list.add(chatG);
		}
		if(LorrolorUtils.logFlag){
			Log.e("list", list.size()+"");
		}
		cursor.close();
		return list;
		
	}
	
	
	/**
	 * Returns true when no listchat row exists for this setting id and user, so callers can insert
	 * instead of creating a duplicate.
	 */
	public  boolean checkedchatG(String setid,String userid){
		if(LorrolorUtils.logFlag){
			Log.e("...诉讼........", setid);
		}
		SQLiteDatabase db = DatabaseManager.getInstance().readDatabase();
		Cursor cursor = db.rawQuery("select * from listchat where settingid=? and userid=?", new String[]{setid,userid});
		boolean isOK=true;
		// Only the first row is checked; its settingid equals setid, so it is never null when a
		// row is found.
		if (cursor.moveToNext()) {
			String	dbsetid=cursor.getString(cursor.getColumnIndex("settingid"));
				if(LorrolorUtils.logFlag){
					Log.e("我有这条数据。。", dbsetid + ">>>>");
				}
				if(dbsetid!=null){
					isOK=false;
				}else{
					isOK=true;
				}
				
			}
		cursor.close();
		if(LorrolorUtils.logFlag){
			Log.e("我有这条数据。。", isOK + ">>>>");
		}
		return isOK;
	}
	/**
	 * The argument order differs from update: user id comes first here.
	 */
	public void updatet(String userid,String stingid,int q) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		 ContentValues values = new ContentValues();
		 values.put("total", q);
		 db.update("listchat", values, "settingid=? and userid=?", new String[] { stingid,userid });
	} 
	/**
	 * 查询所有消息数量
	 * @return
	 */
	public int selectChat(){
		SQLiteDatabase db = DatabaseManager.getInstance().readDatabase();
		Cursor cursor = db.rawQuery("select * from listchat", new String[]{});
		int h=0;
		while (cursor.moveToNext()) {
			int total=cursor.getInt(cursor.getColumnIndex("total"));
			h+=total;
		}
		cursor.close();
		return h;
	}
}
