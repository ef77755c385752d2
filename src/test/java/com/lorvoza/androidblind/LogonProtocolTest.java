package com.lorvoza.androidblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elbenix.ByteEncoder;
import com.elbenix.KeyCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogonProtocolTest {

    /** assets/key.bin (public half) and the stand-in's private half belong together: userKey gives back the random key. */
    @Test
    public void userKeyCarriesTheRandomKeyToTheServer() {
        LorvozaApplication app = (LorvozaApplication) RuntimeEnvironment.getApplication();
        KeyCipher cipher = new KeyCipher();
        assertTrue(cipher.loadKey(app));
        String randomKey = app.getRandomKey();
        // Hex encoding turns each encrypted byte into two uppercase digits.
        String userKey = ByteEncoder.encode(cipher.encrypt(randomKey.getBytes()));
        assertEquals(randomKey, new StandInServer(0).decryptUserKey(userKey));
    }
}
