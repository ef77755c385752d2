/*
 * Creates the local SQLite schema: a setting table of integer field ids with text values, a stock
 * table of codes with description and mark text, and a sys table of field ids with blob values.
 * SQLiteOpenHelper runs onCreate when the file is first made and onUpgrade when the stored version
 * is lower.
 */
package com.lorvoza.androidblind.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 本地数据库顶层息--整体系统的一些基本设
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "guosenblind";
	private static final int DATABASE_VERSION = 1;

	/*
	 * 本地数据库顶层息--整体系统的一些基本设置信息
	 * FIELDID：表示本地数据库顶层信息的类型id VALUE：表示各个类型对应的值
	 */
	private static final String CREATE_SETTING_SQL = "create table guosensetting (_id integer primary key autoincrement, fieldid integer not null, value text not null);";

	/*
	 * STK_CODE：表示股票代码 STK_DESC：表示股票名称
	 */
	private static final String CREATE_STOCK_SQL = "create table guosenstock (_id integer primary key autoincrement, stk_code text not null, stk_desc text not null, mark text not null);";

	/*
	 * FIELDID：表示本地数据库顶层息类型的ID
	 * VALUE：表示各个类型对应的值
	 */
	private static final String CREATE_SYS_SQL = "create table guosensys (_id integer primary key autoincrement, fieldid integer not null, value blob not null);";

	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Errors creating the tables, such as a table that already exists, are only logged.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Each create has its own try, so a failing statement does not stop the tables after it.
		try {
			db.execSQL(CREATE_SETTING_SQL);
		} catch (Exception e) {
			Log.i("exception", e.getMessage());
		}
		try {
			db.execSQL(CREATE_STOCK_SQL);
		} catch (Exception e) {
			Log.i("exception", e.getMessage());
		}
		try {
			db.execSQL(CREATE_SYS_SQL);
		} catch (Exception e) {
			Log.i("exception", e.getMessage());
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int
	
	newVersion) {

		// Existing tables fail to create here and keep their rows; only tables still missing get
		// added.
		onCreate(db);

	}

}
