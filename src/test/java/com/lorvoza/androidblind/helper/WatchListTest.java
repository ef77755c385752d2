/*
 * Exercises the watch list singleton against its storage: adds and removes, the one-time import of
 * a legacy text file, and the two reply handlers. Because reset drops the singleton, getInstance
 * afterwards reloads from the database, which is how each test sees what was actually persisted.
 * Replies are built as record-file bytes: a nameless head file with result and code fields,
 * optionally followed by further files, all parsed together by RecordFile.parseAll.
 */
package com.lorvoza.androidblind.helper;

import static com.client.data.RecordFileBytes.build;
import static com.client.data.RecordFileBytes.concat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.client.data.RecordFile;
import com.lorvoza.androidblind.LorvozaApplication;

@RunWith(RobolectricTestRunner.class)
public class WatchListTest {

    private LorvozaApplication app;

    @Before
    public void setUp() {
        app = (LorvozaApplication) RuntimeEnvironment.getApplication();
        // reset followed by clearAll gives each test an empty, freshly loaded list whatever the
        // previous test stored.
        WatchList.reset();
        WatchList.getInstance(app).clearAll();
    }

    /** What a restart finds: the singleton dropped and the list loaded from the database again. */
    private WatchList reloaded() {
        WatchList.reset();
        return WatchList.getInstance(app);
    }

    /**
     * codes is a pipe-separated code list; in "000001.2||000002.2|" the empty entry and trailing
     * pipe produce no code, leaving two.
     */
    private static RecordFile[] reply(String result, String codes, byte[]... more) {
        byte[] head = build("", new String[] { "result", "code" }, new int[] { 9, 9 }, new Object[] { result, codes });
        byte[][] all = new byte[more.length + 1][];
        all[0] = head;
        System.arraycopy(more, 0, all, 1, more.length);
        return RecordFile.parseAll(concat(all));
    }

    @Test
    public void addedAndRemovedCodesArePersistedAndQueriedInOrder() {
        WatchList list = WatchList.getInstance(app);
        list.addStock("600000.1");
        list.addStock("000001.2");
        list.addStock("000002.2");
        list.removeStock("000001.2");

        list = reloaded();
        assertEquals(Arrays.asList("600000.1", "000002.2"), list.getStocks());
        assertTrue(list.containsStock("000002.2"));
        assertFalse(list.containsStock("000001.2"));
        // Stored codes are joined with pipes in insertion order; the removed code leaves no gap or
        // empty entry.
        assertEquals("tc_mfuncno=3710&tc_sfuncno=1&code=600000.1|000002.2", list.buildStockQuery());
        assertEquals("tc_mfuncno=3710&tc_sfuncno=2&isreturnhq=1&field=3|4|16|20|21|11|1|", WatchList.getFieldQuery());
    }

    @Test
    public void anEmptyStoreImportsTheLegacyFileOnceOrTurnsSyncOn() throws Exception {
        app.getSettings().setValue(36, "");
        try (FileOutputStream out = app.openFileOutput("stocklist.txt", 0)) {
            // The empty entry between the commas is dropped on import, so three comma fields give
            // two codes.
            out.write("600000.1,,000001.2".getBytes());
        }
        assertEquals(Arrays.asList("600000.1", "000001.2"), reloaded().getStocks());
        // The file is deleted after import, so the second reload reads the same two codes from the
        // database instead of importing again.
        assertFalse(app.getFileStreamPath("stocklist.txt").exists());
        assertEquals(Arrays.asList("600000.1", "000001.2"), reloaded().getStocks());
        assertFalse(WatchList.isEnabled());

        // With the store emptied and no legacy file left, loading turns the enabled flag on rather
        // than off.
        reloaded().clearAll();
        reloaded();
        assertTrue(WatchList.isEnabled());
    }

    @Test
    public void stockReplyReplacesTheListOnlyWhenResultIsOne() {
        WatchList list = WatchList.getInstance(app);
        list.addStock("600000.1");
        app.getSettings().setValue(36, "");

        // A result of 0 leaves the stored list untouched and the list not ready.
        list.onStockResponse(reply("0", "000001.2|"));
        assertEquals(Arrays.asList("600000.1"), list.getStocks());
        assertFalse(list.isReady());

        list.onStockResponse(reply("1", "000001.2||000002.2|"));
        assertTrue(list.isReady());
        assertTrue(WatchList.isEnabled());
        assertEquals(Arrays.asList("000001.2", "000002.2"), reloaded().getStocks());
    }

    @Test
    public void stockListReplyJoinsCodeAndExchangeFromTheSecondFile() {
        app.getSettings().setValue(36, "");
        // The second file gives code and exchange id in separate fields; the handler joins them as
        // code.exchid, so 600000 with 1 becomes 600000.1.
        byte[] rows = build("", new String[] { "code", "exchid" }, new int[] { 9, 3 },
                new Object[] { "600000", 1 }, new Object[] { "000001", 2 });
        WatchList list = WatchList.getInstance(app);
        list.onStockListResponse(reply("1", "", rows));
        assertEquals(Arrays.asList("600000.1", "000001.2"), reloaded().getStocks());
        // Replacing the list from a code-and-exchange file leaves the enabled flag off, unlike the
        // plain stock reply.
        assertFalse(WatchList.isEnabled());

        list = WatchList.getInstance(app);
        // With no second file, the head's pipe-separated code field is used instead and the list
        // becomes ready.
        list.onStockListResponse(reply("1", "300001.2|"));
        assertTrue(list.isReady());
        assertEquals(Arrays.asList("300001.2"), reloaded().getStocks());
    }
}
