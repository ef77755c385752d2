/*
 * Tests RecordFile on bytes built by RecordFileBytes: parsing several files laid end to end,
 * reading every field type as text by index and by name, row layout with a string field of odd
 * declared length, iterating and rewinding rows, and error files. Prices of type 102 are packed
 * ScaledNumber ints, so 4938 reads as 12.34.
 */
package com.client.data;

import static com.client.data.RecordFileBytes.build;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RecordFileTest {

    /**
     * Two-field layout used by most tests: a type 9 string and a type 102 packed number.
     */
    private static final String[] CODE_PRICE = { "code", "price" };
    private static final int[] STR_AMOUNT = { 9, 102 };

    @Test
    public void parseAllReadsFilesBackToBackAndKeepsThoseBeforeAMalformedOne() {
        byte[] first = build("sys.menu", CODE_PRICE, STR_AMOUNT, new Object[] { "600000", 4938 });
        byte[] second = build("sys.conf", new String[] { "name", "value" }, new int[] { 9, 101 },
                new Object[] { "iplist", "1^127.0.0.1" }, new Object[] { "HKtime", "九点半" });
        byte[] third = build("hq.info", CODE_PRICE, STR_AMOUNT, new Object[] { "000001", 4 });
        // The third file loses its last byte, so it is malformed.
        byte[] cut = Arrays.copyOf(third, third.length - 1);

        // parseAll keeps the two complete files before the malformed one; with the intact third
        // file it returns all three.
        RecordFile[] files = RecordFile.parseAll(RecordFileBytes.concat(first, second, cut));

        assertEquals(2, files.length);
        assertEquals("sys.menu", files[0].getStatus());
        assertEquals("sys.conf", files[1].getStatus());
        // seek(1) moves to the second row, HKtime, whose UTF-16 value reads back as Chinese text.
        files[1].seek(1);
        assertEquals("HKtime", files[1].getValueAsString(0));
        assertEquals("九点半", files[1].getValueByName("value"));
        assertEquals(3, RecordFile.parseAll(RecordFileBytes.concat(first, second, third)).length);
    }

    @Test
    public void everyFieldTypeReadsAsText() {
        String[] names = { "s9", "b1", "s101", "i3", "blob", "i4", "l5", "p102", "u103" };
        int[] types = { 9, 1, 101, 3, 14, 4, 5, 102, 103 };
        // One row of every type used here; 15*4+1 is 15 with one decimal, which shows with the 万
        // unit.
        RecordFile rf = new RecordFile(build("hq.info", names, types, new Object[] { "abc", -5, "平安银行",
                -2, new byte[] { 1, 2, 3 }, 123456789, (1L << 40) + 1, 4938, 15 * 4 + 1 }));

        assertFalse(rf.isAtEnd());
        // Expected text per field: plain decimals for the integer types, an empty string for the
        // type 14 blob, 12.34 for type 102 and a unit form for type 103.
        String[] expected = { "abc", "-5", "平安银行", "-2", "", "123456789", "1099511627777", "12.34", "1.5万" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], expected[i], rf.getValueAsString(i));
            assertEquals(names[i], expected[i], rf.getValueByName(names[i]));
        }
        // An unknown field name gives an empty string, not null or an exception.
        assertEquals("", rf.getValueByName("missing"));
    }

    @Test
    public void stringFieldTakesEightRowBytesWhateverItsDeclaredLength() {
        byte[] b = build("hq.info", CODE_PRICE, STR_AMOUNT, new Object[] { "600000", 4938 }, new Object[] { "000001", 41 });
        // Offset 16+4+16+4 = 40 is the declared-length int of the first field: status 16 bytes,
        // field count 4, name 16, type 4.
        b[16 + 4 + 16 + 4] = 32; // "code" declared 32 bytes long
        RecordFile rf = new RecordFile(b);
        rf.seek(1);
        // Row 1 still reads 000001 and 41 = 10*4+1 as 1.0, which works only if the string column
        // keeps 8 row bytes.
        assertEquals("000001", rf.getValueByName("code"));
        assertEquals("1.0", rf.getValueAsString(1));
    }

    @Test
    public void rowIdiomVisitsEachRowOnceAndRewindStartsOver() {
        RecordFile rf = new RecordFile(build("hq.info", CODE_PRICE, STR_AMOUNT,
                new Object[] { "600000", 4938 }, new Object[] { "000001", 41 }, new Object[] { "000002", 8 }));
        List<String> seen = new ArrayList<>();
        // Two passes with a rewind before each must list the three rows twice in the same order.
        for (int pass = 0; pass < 2; pass++) {
            rf.rewind();
            while (!rf.isAtEnd()) {
                seen.add(rf.getValueByName("code") + "=" + rf.getValueAsString(1));
                rf.skipRow();
            }
        }
        // Packed prices: 4938 = 1234*4+2 gives 12.34, 41 = 10*4+1 gives 1.0 and 8 = 2*4+0 gives 2.
        List<String> once = Arrays.asList("600000=12.34", "000001=1.0", "000002=2");
        List<String> twice = new ArrayList<>(once);
        twice.addAll(once);
        assertEquals(twice, seen);

        // A file with no rows is at its end at once.
        assertTrue(new RecordFile(build("hq.info", CODE_PRICE, STR_AMOUNT)).isAtEnd());
    }

    @Test
    public void errorFileCarriesItsMessageInTheFirstValue() {
        RecordFile err = new RecordFile(build("error", new String[] { "msg" }, new int[] { 101 },
                new Object[] { "用户未登录" }));
        // Status error marks an error file whose first value is the message text.
        assertTrue(err.isError());
        assertEquals("用户未登录", err.readFirstValue());
        // Two bytes, too short to be a file, are also reported as an error.
        assertTrue(new RecordFile(new byte[] { 'o', 'k' }).isError());

        // Only the exact status counts: errorx is an ordinary file whose first value is its first
        // field.
        RecordFile ok = new RecordFile(build("errorx", CODE_PRICE, STR_AMOUNT, new Object[] { "600000", 4938 }));
        assertFalse(ok.isError());
        assertEquals("600000", ok.readFirstValue());
    }
}
