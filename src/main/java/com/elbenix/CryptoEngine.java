package com.elbenix;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher of the request and reply data: AES-128 (ECB, PKCS#5 padding) keyed by the
 * 16 characters of the session's random key.
 */
public final class CryptoEngine
{
	private final SecretKeySpec key;

	public CryptoEngine(String randomKey)
	{
		key = new SecretKeySpec(randomKey.getBytes(), "AES");
	}

	public final byte[] encrypt(byte [] data)
	{
		return run(Cipher.ENCRYPT_MODE, data);
	}

	/**
	 * @return the plain data, or null when the data does not decrypt with this key
	 */
	public final byte[] decrypt(byte [] data)
	{
		return run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte [] data)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
