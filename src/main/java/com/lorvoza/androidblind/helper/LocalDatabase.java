/*
 * Wraps the SQLite database opened through DatabaseHelper behind one shared instance, with typed
 * reads and writes for three tables: text settings keyed by field id, blob system data keyed by
 * field id, and the list of stock codes. Settings, SysDataStore and WatchList all reach it through
 * getInstance, so they share one helper and one database file. Each method opens the database
 * through the helper on every call, and field-id filters put the int straight into the where
 * clause.
 */
package com.lorvoza.androidblind.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;

public final class LocalDatabase {

	private static LocalDatabase instance;
	private DatabaseHelper databaseHelper;

	private LocalDatabase(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * The first context given creates the instance; later calls return that instance and ignore
	 * their argument.
	 */
	public static LocalDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new LocalDatabase(context);
		}
		return instance;

	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails; a row is added even when one
	 * with the same field id already exists.
	 */
	public final long insertSettingValue(String table, int fieldId, String value) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("fieldid", fieldId);
		cv.put("value", value);
		return db.insert(table, null, cv);
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public final Cursor queryFieldIds() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor fieldIdCur = db.query("guosensys", new String[] { "fieldid" }, null, null, null, null, null);
		return fieldIdCur;
	}
	
	/**
	 * Reads the value column of the first returned row matching the field id; with no match the
	 * result is null.
	 */
	public final String getSettingValue(String table, int fieldId) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		String value = null;
		String where = "fieldid" + "=" + fieldId;
		Cursor cu = db.query(true, table, new String[] { "_id", "fieldid", "value" }, where, null, null, null,
				null, null);
		if (cu != null) {
			if (cu.getCount() > 0) {
				cu.moveToFirst();
				value = cu.getString(2);
			}
			cu.close();
		}
		return value;
	}
	
	/**
	 * Empty description and mark are written because those columns are declared not null.
	 */
	public final void insertStock(String stockCode) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("stk_code", stockCode);
		cv.put("stk_desc", "");
		cv.put("mark", "");
		db.insert("guosenstock", null, cv);
	}
	
	/**
	 * Appends every stored code to the given list without clearing it first.
	 */
	public final void loadStocks(List stocks) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cu = db.rawQuery("select stk_code from guosenstock", null);
		if (cu != null) {
			while (cu.moveToNext()) {
				stocks.add(cu.getString(0));
			}
			cu.close();
		}
	}
	
	/**
	 * Only changes existing rows; with no row for the field id nothing is written and false comes
	 * back, so callers insert instead.
	 */
	public final boolean updateSysData(int fieldId, byte[] data) {
		ContentValues cv = new ContentValues();
		cv.put("value", data);
		String where = "fieldid" + "=" + fieldId;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int ret = db.update("guosensys", cv, where, null);
		if (ret > 0)
			return true;
		else
			return false;
	}

	public final byte[] getSysData(int fieldId) {
		byte[] value = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		String where = "fieldid" + "=" + fieldId;
		Cursor cu = db.query(true, "guosensys", new String[] { "_id", "fieldid", "value" }, where, null,
				null, null, null, null);
		if (cu != null) {
			if (cu.getCount() > 0) {
				cu.moveToFirst();
				value = cu.getBlob(2);
			}
			cu.close();
		}
		return value;
	}
	
	public final long insertSysData(int fieldId, byte[] data) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("fieldid", fieldId);
		cv.put("value", data);
		return db.insert("guosensys", null, cv);
	}

	
	public final void clearStocks() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from guosenstock");
	}
	
	public final void deleteStock(String stockCode) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String where = "stk_code=?";
		db.delete("guosenstock", where, new String[] { stockCode });
	}

	/**
	 * All rows go in one transaction; an exception is swallowed before setTransactionSuccessful,
	 * so endTransaction rolls back every insert of the call. The database is closed afterwards.
	 */
	public final void insertStocks(List stocks) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Iterator iter = stocks.iterator(); iter.hasNext();) {
				String code = (String) iter.next();
				ContentValues cv = new ContentValues();
				cv.put("stk_code", code);
				cv.put("stk_desc", "");
				cv.put("mark", "");
				db.insert("guosenstock", null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * True only when at least one row with that field id was updated.
	 */
	public final boolean updateSettingValue(String table, int fieldId, String value) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("value", value);
		String where = "fieldid" + "=" + fieldId;
		int ret = db.update(table, cv, where, null);
		if (ret > 0) {
			return true;
		}
		return false;
	}

}
