/*
 * Stores and reads byte arrays in the sys table by integer key through the shared LocalDatabase.
 */
package com.lorvoza.androidblind.helper;

import android.content.Context;
import android.database.Cursor;

/**
 * 本地数据保存类
 */
public final class SysDataStore {

	/**
	 * 上下文
	 */
	private Context context; 


	public SysDataStore(Context context) {
		this.context = context;
	}
	
	/**
	 *保存数据
	 */
	public final void saveSysData(int key, byte[] data) {
		// 判断是否存在该字段
		boolean exist = false;
		// Scans all field ids to choose update or insert, so a key saved through here keeps a
		// single row.
		Cursor fieldIdCur = LocalDatabase.getInstance(context).queryFieldIds();
		while (fieldIdCur.moveToNext()) {
			if (key == fieldIdCur.getInt(0)) {
				exist = true;
				break;
			}
		}
		fieldIdCur.close();
		if (exist) {
			LocalDatabase.getInstance(context).updateSysData(key, data);
		} else {
			LocalDatabase.getInstance(context).insertSysData(key, data);
		}
	}

	/**
	 *读取字段1的数据
	 */
	public final byte[] readPrimaryData() {
		byte[] result = null;
		result = LocalDatabase.getInstance(context).getSysData(1);
		return result;
	}

	/**
	 *读取服务器列表信息
	 */
	public final byte[] readConfigData() {
		byte[] result = null;
		// Key 3 holds the record that HostList parses for its server groups.
		result = LocalDatabase.getInstance(context).getSysData(3);
		return result;
	}
}
