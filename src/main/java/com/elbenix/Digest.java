package com.elbenix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 16-byte message digest (MD5) used for the key file check and for hashed strings.
 */
public final class Digest
{
	private final MessageDigest md;

	public Digest()
	{
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public final void update(byte [] data, int offset, int length)
	{
		md.update(data, offset, length);
	}

	/**
	 * Write the 16-byte digest into out and start over.
	 */
	public final void finish(byte [] out)
	{
		System.arraycopy(md.digest(), 0, out, 0, 16);
	}
}
