package com.selritia.ydt.cordova.plugin.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database file holds a separate table per user, named by userId.
 */
public class HttpResponeDBHelper extends SQLiteOpenHelper {

	private String userId;

	public HttpResponeDBHelper(Context context, String userId) {
		// This is version 1, and onUpgrade is empty, so raising the version changes no schema.
		super(context, "httpResponse.db", null, 1);
		this.userId = userId;
	}

	/**
	 * This runs when the database file is first created and, through onOpen, on each open, so a
	 * later user's table is created in the existing file too. A null userId gives a table named
	 * "null".
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表名以标识符形式引用，避免拼接注入
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + String.valueOf(this.userId).replace("\"", "\"\"") + "\""
				+ "(id integer primary key autoincrement,url varchar(200),path varchar(200),size INTEGER,position INTEGER,threadId INTEGER)");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
