/*
 * Names the local SQLite file and its schema version for SQLiteOpenHelper, and on the first open
 * of a fresh file creates the user table with two seed rows, _id 1 and 2.
 */
package com.jaltatec.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 说明：本地数据库的名称与路径，DBManager通过它打开数据库。
 * 
 * onCreate建立user表，并放入TestDBActivity要用的初始数据（_id 1、2）。
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dbmanager.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file, and onUpgrade
	 * changes nothing, so the table would stay as it is.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY, name TEXT, nickname TEXT)");
		String sql = "INSERT INTO user (_id,name,nickname) VALUES (?,?,?)";
		db.execSQL(sql, new Object[] { 1, "张三", "小张" });
		db.execSQL(sql, new Object[] { 2, "李四", "小李" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第一版，没有要升级的
	}
}
