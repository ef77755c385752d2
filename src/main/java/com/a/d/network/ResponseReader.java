package com.a.d.network;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one reply from the socket. The framing is an HTTP/1.x response whose body holds a
 * three-byte prefix before the payload:
 * <pre>
 * HTTP/1.1 200 OK\r\n
 * Content-Length: N\r\n        (other header lines are skipped)
 * \r\n
 * [error code: 1 signed byte][encrypt flag: 1 byte][compress flag: 1 byte][payload: N-3 bytes]
 * </pre>
 * A reply that does not follow this layout gives error code -1 (illegal data).
 */
public final class ResponseReader
{
	private byte[] result;
	private byte errorCode;
	private int encryptFlag;
	private int compressFlag;

	public void read(InputStream in) throws IOException
	{
		result = null;
		errorCode = -1;
		encryptFlag = 0;
		compressFlag = 0;
		int length = -1;
		String line = readLine(in);
		if (!line.startsWith("HTTP/"))
		{
			throw new IOException("bad status line");
		}
		while ((line = readLine(in)).length() > 0)
		{
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
			{
				length = Integer.parseInt(line.substring(colon + 1).trim());
			}
		}
		if (length < 0)
		{
			throw new IOException("no Content-Length");
		}
		byte[] body = new byte[length];
		int done = 0;
		while (done < length)
		{
			int n = in.read(body, done, length - done);
			if (n < 0)
			{
				throw new EOFException();
			}
			done += n;
		}
		if (length < 3)
		{
			result = body;
			return;
		}
		errorCode = body[0];
		encryptFlag = body[1];
		compressFlag = body[2];
		result = new byte[length - 3];
		System.arraycopy(body, 3, result, 0, result.length);
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
			{
				throw new EOFException();
			}
			if (c != '\r')
			{
				line.append((char) c);
			}
		}
		return line.toString();
	}

	public byte[] getResult()
	{
		return result;
	}

	public byte getErrorCode()
	{
		return errorCode;
	}

	public int getEncryptFlag()
	{
		return encryptFlag;
	}

	public int getCompressFlag()
	{
		return compressFlag;
	}
}
