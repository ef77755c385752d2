package com.elbenix;

import android.content.Context;

import com.client.data.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class KeyCipher
{
	public int m_chunkSize;

	KeyTables m_tables;

	/**
	 * Load the key.bin key file from assets.
	 * The file format is:
	 *   bytes 0-5:   "ENOKEY" magic
	 *   bytes 6-9:   chunk size
	 *   bytes 14-29: digest of the payload
	 *   bytes 30+:   payload holding the exponent and the modulus
	 */
	public final boolean loadKey(Context ctx)
	{
		// Only bytes returned by this single read, at most 256, are parsed.
		byte [] data = new byte[256];
		int len;

		try
		{
			InputStream is = ctx.getAssets().open("key.bin");
			len = is.read(data);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		new KeyHeader(this);

		// The first 30 bytes are the header: magic, chunk size and the 16-byte digest at 14..29.
		if (len < 30)
			return false;

		boolean valid = true;

		// Validate magic bytes
		if (data[0] != 'E' ||
		    data[1] != 'N' ||
		    data[2] != 'O' ||
		    data[3] != 'K' ||
		    data[4] != 'E' ||
		    data[5] != 'Y')
		{
			valid = false;
		}
		else
		{
			// Verify the digest over data[30..len]
			byte [] checksum = new byte[16];
			Digest digest = new Digest();
			digest.update(data, 30, len - 30);
			digest.finish(checksum);

			for (int i = 0; i < 16; i++)
			{
				if (data[i + 14] != checksum[i])
				{
					valid = false;
					break;
				}
			}
		}

		if (!valid)
			return false;

		// Read chunk size, then rotate the payload left by one bit in place
		m_chunkSize = ByteUtils.readInt(data, 6);

		// Copies the top bit of the first payload byte, which ends up as the low bit of the last
		// byte, so the payload rotates left by one bit. Example: payload 0x80 0x01 becomes 0x00
		// 0x03.
		byte shift = (byte)((((int)(data[30] & (byte)128) >> 7) & 1) ^ 0);
		// Walks backwards so each byte takes the top bit of the byte after it, which was saved in
		// mn before that byte was shifted.
		for (int i = len - 30 - 1; i >= 0; i--)
		{
			byte mn = (byte)((((int)(data[i + 30] & (byte)128) >> 7) & 1) ^ 0);
			data[i + 30] = (byte)(shift | (data[i + 30] << 1));
			shift = mn;
		}

		// Parse key tables from the payload
		m_tables = new KeyTables(this);
		// Lengths in the rotated payload are counts of 4-byte words. Example: an exponent count of
		// 1 puts the exponent at bytes 34..37 and the modulus count at byte 38.
		int word = ByteUtils.readInt(data, 30);			// exponent word count
		m_tables.exponent.fromBytes(data, 34, word * 4);

		int offset = 34 + word * 4;

		word = ByteUtils.readInt(data, offset);			// modulus word count
		m_tables.modulus.fromBytes(data, offset + 4, word * 4);

		return true;
	}

	/**
	 * Encrypt data chunk by chunk using Montgomery modular exponentiation.
	 */
	public final byte[] encrypt(byte [] input)
	{
		// Prepend 4-byte length, pad to word boundary
		byte [] padded = new byte[((input.length + 3) / 4) * 4 + 4];
		// Example: a 5-byte input gives 4 length bytes plus 8 data bytes, 12 in total.
		ByteUtils.writeInt(padded, 0, input.length);
		java.lang.System.arraycopy(input, 0, padded, 4, input.length);

		int remaining = padded.length;
		int offset = 0;
		// Each block takes m_chunkSize - 4 bytes of padded input; a chunk size of 64 gives 60-byte
		// blocks.
		int blockSize = m_chunkSize - 4;
		BigNum block;

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		while (remaining > 0)
		{
			block = new BigNum();
			int len = remaining > blockSize ? blockSize : remaining;
			block.fromBytes(padded, offset, len);
			offset += len;
			remaining -= len;

			BigNum exponent = m_tables.exponent;
			BigNum modulus = m_tables.modulus;

			Montgomery mont = new Montgomery(modulus);
			block = mont.modPow(block, exponent);

			byte [] bytes = block.toBytes();
			// A block's output length follows its result's word count from toBytes.
			out.write(bytes, 0, bytes.length);
		}

		return out.toByteArray();
	}
}
