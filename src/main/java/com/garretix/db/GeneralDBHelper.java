/*
 * Keeps named entries, each with a text value, a byte blob and an update time, in one SQLite
 * table, and wraps raw insert, update, delete, exec and transaction calls around one shared
 * writable database handle. getInstance creates the singleton on first use, opens or reopens the
 * static handle, and makes sure the table exists. The lookup and save-by-name methods call getDb
 * first, so they reopen the handle if it was closed; the plain wrappers use the static handle as
 * it stands. destory closes both the handle and the helper and clears the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.garretix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garretix.entity.GeneralObj;
import com.garretix.tools.DateTool;

public class GeneralDBHelper extends SQLiteOpenHelper{
	
	/**
	 * Shared by every instance method and replaced by getDb whenever it is null or has been
	 * closed.
	 */
	private static SQLiteDatabase db;

	private static GeneralDBHelper instance;
	
	private final static int version = 1;

	private static String DB_NAME = "bendi_general_db";

	private static String TAB_GENERAL = "bendi_general_tab";

	private GeneralDBHelper(Context ctx) {
		super(ctx, DB_NAME, null, version);
	}

	/**
	 * The Context is used only when the singleton is first built. The table check runs on every
	 * call, which is harmless because the statement uses "if not exists".
	 */
	public static synchronized GeneralDBHelper getInstance(Context ctx) {
		if(instance == null) {
			instance = new GeneralDBHelper(ctx);
		}
		getDb();
		instance.createTab(db);
		return instance;
	}

	/**
	 * Depends on instance being set, so it must only run after getInstance has created the helper.
	 */
	private static  void getDb(){
		if(db==null||!db.isOpen()) {
			db = instance.getWritableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTab(db);
	}

	private void createTab(SQLiteDatabase db) {
		// general_name and general_content have no declared type, so SQLite stores whatever value
		// is bound without converting it.
		db.execSQL(" create table if not exists " + TAB_GENERAL + " ( " + " _id Integer primary key autoincrement, "
				+ " general_name, general_content,general_byte_content blob,update_time long " + " ) ");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table whose name starts with "bendi_general" and then recreates the one
		// table, so an upgrade discards all stored entries.
		deleteExists(db);
		onCreate(db);
	}

	/**
	 * If several rows share the name, the loop keeps the last one. The result is null when no row
	 * matches or when query swallowed an error and returned null.
	 */
	public GeneralObj getGeneralObj(String generalName) {
		getDb();
		String sql = " select * from " + TAB_GENERAL + " where general_name = ? ";
		Cursor c = query(sql, new String[] { generalName });
		GeneralObj go = null;
		if (c != null) {
			while (c.moveToNext()) {
				go = new GeneralObj();
				go.setName(c.getString(c.getColumnIndex("general_name")));
				go.setContent(c.getString(c.getColumnIndex("general_content")));
				go.setCreated(c.getLong(c.getColumnIndex("update_time")));
				go.setByteContent(c.getBlob(c.getColumnIndex("general_byte_content")));
			}
			c.close();
		}
		return go;
	}

	public void saveOrUpdateGeneralStr(String generalName, String content) {
		getDb();
		Cursor c = null;
		String sql = " select * from " + TAB_GENERAL + " where general_name = ? ";
		c = query(sql, new String[] { generalName });
		ContentValues cv = new ContentValues();
		cv.put("general_name", generalName);
		cv.put("general_content", content);
		cv.put("update_time", DateTool.getCurrentTime());
		// A null cursor means the lookup failed inside query, and that case is treated the same as
		// "not found", so an insert is attempted.
		if (c == null || c.getCount() == 0) {
            insert(TAB_GENERAL, null, cv);
		} else {
            update(TAB_GENERAL, cv, " general_name = ? ", new String[] { generalName });
		}
		if (c != null) c.close();
	}
	
	
	/**
	 * Only the name, time and blob columns are written. On update the existing general_content is
	 * kept, and on insert it stays null.
	 */
	public void saveOrUpdateGeneralObj(String generalName, byte[] content) {
		getDb();
		Cursor c = null;
		String sql = " select * from " + TAB_GENERAL + " where general_name = ? ";
		Object[] bindArgs = new Object[] { content };
		c = query(sql, new String[] { generalName });
		ContentValues cv = new ContentValues();
		cv.put("general_name", generalName);
		cv.put("update_time", DateTool.getCurrentTime());
		cv.put("general_byte_content", content);
		if (c == null || c.getCount() == 0) {
            insert(TAB_GENERAL, null, cv);
		} else {
            update(TAB_GENERAL, cv, " general_name = ? ", new String[] { generalName });
		}
		if (c != null) c.close();
	}


	
	
	/**
	 * Counts the sqlite_master rows of type table with the given name, so the result is true only
	 * when that table exists.
	 */
	private synchronized boolean isTabExit(String tabName) {
		boolean  result= false;
		String sql = " select count(*) from sqlite_master where type='table' and name=?";
		Cursor c = query(sql, new String[] { tabName });
		int count = 0;
		while(c.moveToNext()){
			count = c.getInt(0);
		}
		c.close();
		result = count>0; 
		return result;
	}
	
	/**
	 * Uses the database passed in by onUpgrade rather than the static handle, which may not be
	 * open yet during an upgrade.
	 */
	private synchronized void deleteExists(SQLiteDatabase db) {
		// 获取所有表名的SQL语句（利用sqlite_master表）
		String sql = "select name from sqlite_master where type='table' order by name";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// 各表名
			String tableName = cursor.getString(0);
			// 若表名以某个字符串开头则...
			if (tableName.startsWith("bendi_general")) {
				// 删除掉
				String sql2 = "DROP TABLE IF EXISTS " + tableName;
				db.execSQL(sql2);
			}
		}
		// 关闭游标，释放资源
		cursor.close();
	}
	
	/**
	 * After this call the static handle and the singleton are both gone, and any helper reference
	 * still held elsewhere points at a closed database until getInstance is called again.
	 */
	public void destory(){
		if(db!=null&&db.isOpen())db.close();
		if(instance!=null)instance.close();
		instance = null;
	}

	/**
	 * Any exception from rawQuery is dropped and null is returned, so every caller has to
	 * null-check the cursor.
	 */
	private synchronized Cursor query(String sql, String[] selectionArgs){
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
		}
		return cursor;
	}
	
	/**
	 * Prints the failure and rethrows it, so the caller still sees the exception.
	 */
	public synchronized int update(String tableName, ContentValues values, String whereClause, String[] whereArgs){
		int rows = 0;
		try {
			rows = db.update(tableName,values,whereClause,whereArgs);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
		return rows;
	} 
	
	/**
	 * Per SQLiteDatabase.insert, the result is the new row id, or -1 when the insert fails.
	 */
	public synchronized long insert(String tabName,String nullColumnHack,ContentValues values){
		long rowId =db.insert(tabName,nullColumnHack,values);
		return rowId;
	}
	
	public synchronized int delete(String table, String whereClause, String[] whereArgs){
		return db.delete(table,whereClause,whereArgs);
	}
	
	/**
	 * Each begin must be matched by endTransaction, and changes are committed only if
	 * setTransactionSuccessful was called before the end.
	 */
	public synchronized void beginTransaction() {
		db.beginTransaction();
	}
	
	public synchronized void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	
	public synchronized void endTransaction() {
		db.endTransaction();
	}
	
	public synchronized void exec(String sql,Object[] objects){
		db.execSQL(sql, objects);
	}
	
	
	

}
