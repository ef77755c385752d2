/*
 * Encrypts or decrypts a byte buffer with a CryptoEngine that is built on first use from the
 * application's random key.
 */
package com.client.base.common;

import com.elbenix.CryptoEngine;
import com.lorvoza.androidblind.LorvozaApplication;

public final class CipherHelper {
	private CryptoEngine cipher;
	
	public final byte[] process(byte[] buffer, boolean encrypt) {
		if (cipher == null)
			cipher = new CryptoEngine(LorvozaApplication.getInstance().getRandomKey());

		if (encrypt) {
			return  cipher.encrypt(buffer);
		} else {
			return cipher.decrypt(buffer);
		}
	}
}
