/*
 * Checks that a setting written through the application survives clearing the static values map
 * and building a new Settings, with the unset keys 12 and 39 reading their defaults, and that
 * upgrading from database version 1 to 2 runs on the existing tables without throwing.
 */
package com.lorvoza.androidblind.helper;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.lorvoza.androidblind.LorvozaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void valuesAreKeptAcrossARestart() {
        LorvozaApplication app = (LorvozaApplication) RuntimeEnvironment.getApplication();
        app.getSettings().setValue(18, "13800000000");
        Settings.values.clear();
        new Settings(app);
        assertEquals("13800000000", Settings.getValue(18));
        assertEquals("1.0.0.0001.0.1", Settings.getValue(12));
        assertEquals("60", Settings.getValue(39));
    }

    @Test
    public void aNewDatabaseVersionOpensTheExistingTables() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
    }
}
