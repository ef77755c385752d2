/*
 * Keeps numbered settings in a static in-memory table backed by the setting table of
 * LocalDatabase. The constructor fills that table for each id from 1 to the length of defaults,
 * taking the stored value or writing a default. getValue reads only memory, while setValue writes
 * both memory and the database.
 */
package com.lorvoza.androidblind.helper;

import android.content.Context;

import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.Hashtable;

public final class Settings {

    /**
     * Shared by all instances and keyed by Integer field id; getValue sees values only after a
     * Settings has been constructed.
     */
    public static Hashtable values = new Hashtable();

    /**
     * Entry i is the default for field id i + 1.
     */
    private static final String[] defaults = {"quote1.server.example", "8002", "1", "", "", "0",
            "0001", "Z", "", "1", "20", "", "0", "", "", "0", "1", "", "", "", "0", "", "1", "0",
            "1", "", "", "", "", "", "0", "", "1", "", "", "", "", "", "60", "", "", "", "0"};

    /**
     * 本地数据库顶层息--整体系统的一些基本设置信息
     */
    private LocalDatabase database;

    public Settings(Context context) {
        this.database = LocalDatabase.getInstance(context);
        for (int i = 0; i < defaults.length; i++) {
            String tryValue = this.database.getSettingValue("guosensetting", i + 1);
            // A stored value is kept when it is non-empty, or when it is empty and so is the
            // default; a stored empty string with a non-empty default falls to the else branch,
            // which writes the default.
            if ((tryValue != null) && (!("".equals(tryValue)) || ("".equals(defaults[i])))) {
                values.put(new Integer(i + 1), tryValue);
            } else {
                // Field 12 takes R.string.sys_ver instead when compareVersionParts ranks the default
                // below it.
                if (12 == (i + 1)) {
                    if (NetworkUtil.compareVersionParts(defaults[i], context.getResources().getString(R.string.sys_ver),
                            ".", new int[]{0, 1, 2, 5}) < 0) {
                        this.database.insertSettingValue("guosensetting", i + 1,
                                context.getResources().getString(R.string.sys_ver));
                        values.put(i + 1, context.getResources().getString(R.string.sys_ver));
                    } else {
                        this.database.insertSettingValue("guosensetting", i + 1, defaults[i]);
                        values.put(new Integer(i + 1), defaults[i]);
                    }
                } else {
                    this.database.insertSettingValue("guosensetting", i + 1, defaults[i]);
                    values.put(new Integer(i + 1), defaults[i]);
                }
            }
        }
    }

    public static String getValue(int id) {
        String result = "";
        try {
            // An id never loaded gives null, not the empty start value; a non-String value fails
            // the cast and leaves the empty string.
            result = (String) values.get(new Integer(id));
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Memory changes before the database, so getValue shows the new value even when the write
     * fails and false is returned. An existing row is updated, otherwise one is inserted.
     */
    public final boolean setValue(int id, String value) {
        boolean result = false;
        values.put(new Integer(id), value);
        String tryValue = this.database.getSettingValue("guosensetting", id);
        try {
            if (tryValue == null) {
                if (this.database.insertSettingValue("guosensetting", id, value) > 0) {
                    result = true;
                }
            } else {
                result = this.database.updateSettingValue("guosensetting", id, value);
            }
        } catch (Exception e) {
        }
        return result;
    }
}
