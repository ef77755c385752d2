/*
 * Tests the query-string helpers of ByteUtils and its hash: reading a parameter as text or int
 * with a default, replacing, removing or appending one, splitting by a multi-character separator,
 * and the hex MD5 form of a string.
 */
package com.client.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.MessageDigest;

import org.junit.Test;

public class ByteUtilsTest {

    /**
     * Shared query with one parameter in the middle, code, and one at the end, count.
     */
    private static final String URL = "tc_mfuncno=3710&code=600000.1&count=20";

    @Test
    public void getParamFindsValuesInTheMiddleAndAtTheEnd() {
        assertEquals("600000.1", ByteUtils.getParam(URL, "code"));
        assertEquals("20", ByteUtils.getParam(URL, "count"));
        assertNull(ByteUtils.getParam(URL, "offset"));
        assertNull(ByteUtils.getParam(null, "code"));
        // A longer key ending in the name, stockcode, is not matched; only the exact key code
        // yields 1.
        assertEquals("1", ByteUtils.getParam("stockcode=600000&code=1", "code"));
    }

    @Test
    public void getIntParamFallsBackToTheDefault() {
        assertEquals(20, ByteUtils.getIntParam(URL, "count", 12));
        // The non-numeric value 600000.1, an empty value and an absent key all fall back to 12.
        assertEquals(12, ByteUtils.getIntParam(URL, "code", 12));
        assertEquals(12, ByteUtils.getIntParam(URL + "&size=", "size", 12));
        assertEquals(12, ByteUtils.getIntParam(URL, "offset", 12));
    }

    @Test
    public void replaceParamReplacesRemovesOrAppends() {
        assertEquals("tc_mfuncno=3710&code=000001.2&count=20", ByteUtils.replaceParam(URL, "code", "000001.2"));
        // An empty or null value removes the parameter together with its separating ampersand.
        assertEquals("tc_mfuncno=3710&count=20", ByteUtils.replaceParam(URL, "code", ""));
        assertEquals("tc_mfuncno=3710&code=600000.1", ByteUtils.replaceParam(URL, "count", null));
        // An absent key with a value is appended after an ampersand; with an empty value the URL
        // comes back unchanged.
        assertEquals(URL + "&offset=40", ByteUtils.replaceParam(URL, "offset", "40"));
        assertEquals(URL, ByteUtils.replaceParam(URL, "offset", ""));
        assertEquals("a=1&stockcode=1&code=9", ByteUtils.replaceParam("a=1&stockcode=1&code=2", "code", "9"));
        // A question mark also starts a parameter, so code right after page? is found and
        // replaced.
        assertEquals("page?code=9&x=1", ByteUtils.replaceParam("page?code=2&x=1", "code", "9"));
        assertEquals("stockcode=2&code=9", ByteUtils.replaceParam("stockcode=2&code=2", "code", "9"));
        assertEquals("code=9&x=1", ByteUtils.replaceParam("code=2&x=1", "code", "9"));
        assertEquals("", ByteUtils.replaceParam("code=2", "code", ""));
        // The word code as another parameter's value is not taken for the key, so code=9 is
        // appended.
        assertEquals("a=1&name=code&code=9", ByteUtils.replaceParam("a=1&name=code", "code", "9"));
    }

    @Test
    public void splitTakesSeparatorsOfAnyLength() {
        // The two-character separator splits as a whole; a string without it comes back as a
        // single element.
        assertArrayEquals(new String[] { "a", "b" }, ByteUtils.split("a--b", "--"));
        assertArrayEquals(new String[] { "ab" }, ByteUtils.split("ab", "--"));
    }

    @Test
    public void hashStringIsUppercaseHexMd5() throws Exception {
        String text = "13800000000serial-42";
        StringBuilder hex = new StringBuilder();
        // The expected value uses the platform MD5 with two uppercase hex digits per byte.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), ByteUtils.hashString(text));
        // Empty input is hashed too, not passed through as an empty string.
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", ByteUtils.hashString(""));
    }
}
