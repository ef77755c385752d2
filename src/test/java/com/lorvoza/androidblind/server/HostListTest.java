/*
 * Checks how HostList builds its host groups from the sys.conf record in the data store.
 * storeSysConf writes the rows, sets setting 1 and calls ensureLoaded, so the getters reflect the
 * record just stored. Only rows named iplist matter; their value is a #-separated list of
 * group^host entries, and a group with no entries falls back to its built-in pair.
 */
package com.lorvoza.androidblind.server;

import static com.client.data.RecordFileBytes.build;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lorvoza.androidblind.LorvozaApplication;

/** Only parses the stored list; nothing here connects. */
@RunWith(RobolectricTestRunner.class)
public class HostListTest {

    private static void storeSysConf(Object[]... rows) {
        LorvozaApplication app = (LorvozaApplication) RuntimeEnvironment.getApplication();
        app.getSettings().setValue(1, "127.0.0.1");
        app.getDataStore().saveSysData(3, build("sys.conf", new String[] { "name", "value" }, new int[] { 9, 9 }, rows));
        HostList.ensureLoaded();
    }

    @Test
    public void iplistRowFillsTheGroupsAndDefaultsFillTheEmptyOnes() {
        // Group 1 keeps both its entries in order and drops the :8002 port; the unknown group 9
        // and the empty entries from ## are ignored. The second iplist row is not applied, so
        // group 3 still gets its defaults.
        storeSysConf(new Object[] { "HKtime", "0930" },
                new Object[] { "iplist", "1^127.0.0.1:8002#2^127.0.0.2#1^127.0.0.3#9^127.0.0.9##" },
                new Object[] { "iplist", "3^127.0.0.4" });

        assertArrayEquals(new String[] { "127.0.0.1", "127.0.0.3" }, HostList.getHostsGroup1());
        assertArrayEquals(new String[] { "127.0.0.2" }, HostList.getHostsGroup2());
        assertArrayEquals(new String[] { "203.0.113.5", "203.0.113.6" }, HostList.getHostsGroup3());
        assertArrayEquals(new String[] { "127.0.0.1" }, HostList.getPrimaryHosts());
    }

    @Test
    public void withoutAnIplistRowEveryGroupTakesItsDefaults() {
        // The second call stores a new record and reloads, so nothing from the earlier iplist row
        // may remain in any group.
        storeSysConf(new Object[] { "iplist", "1^127.0.0.1" });
        storeSysConf(new Object[] { "HKtime", "0930" });

        assertArrayEquals(new String[] { "203.0.113.1", "203.0.113.2" }, HostList.getHostsGroup1());
        assertArrayEquals(new String[] { "203.0.113.3", "203.0.113.4" }, HostList.getHostsGroup2());
        assertArrayEquals(new String[] { "203.0.113.5", "203.0.113.6" }, HostList.getHostsGroup3());
    }
}
