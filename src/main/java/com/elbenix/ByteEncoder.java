package com.elbenix;

/**
 * Text form of binary data: two uppercase hex digits a byte, e.g. 0xAF gives "AF".
 */
public final class ByteEncoder
{
	private static final char [] HEX = "0123456789ABCDEF".toCharArray();

	public static String encode(byte [] data)
	{
		char [] out = new char[data.length * 2];

		for (int i = 0; i < data.length; i++)
		{
			out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[data[i] & 0x0F];
		}

		return new String(out);
	}
}
