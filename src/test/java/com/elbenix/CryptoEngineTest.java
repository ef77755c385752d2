/*
 * Checks a round trip through CryptoEngine and that a key differing in one character does not give
 * the data back.
 */
package com.elbenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class CryptoEngineTest {

    private static final byte[] PLAIN = "code=600000.1&count=20&sysVer=1.0.0.0001.0.1&".getBytes(StandardCharsets.UTF_8);

    @Test
    public void dataDecryptsWithTheSameKeyOnly() {
        byte[] sealed = new CryptoEngine("AbCdEfGh01234+/z").encrypt(PLAIN);
        assertFalse(Arrays.equals(PLAIN, sealed));
        // PKCS#5 padding always makes the ciphertext a whole number of 16-byte AES blocks.
        assertEquals(0, sealed.length % 16);

        assertArrayEquals(PLAIN, new CryptoEngine("AbCdEfGh01234+/z").decrypt(sealed));
        byte[] wrong = new CryptoEngine("AbCdEfGh01234+/Z").decrypt(sealed);
        // A wrong key may give null on bad padding or random bytes; either way the plain data must
        // not come back.
        assertFalse(wrong != null && Arrays.equals(PLAIN, wrong));
    }
}
