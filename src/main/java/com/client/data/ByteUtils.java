package com.client.data;

import com.elbenix.ByteEncoder;
import com.elbenix.Digest;

import java.util.Vector;

public final class ByteUtils {
	public static int getIntParam(String url, String param, int defaultValue) {
		// Missing, empty or non-numeric values all fall back to defaultValue.
		String paramValue = getParam(url, param); // get the string value of the
		// parameter
		int value = defaultValue; // default value in case of any exceptions
		if ((paramValue != null) && (!paramValue.equals("")))
			try {
				value = Integer.parseInt(paramValue);
			} catch (Exception e) {
			}

		return value;
	}

	public static String getParam(String url, String param) {
		if (url == null)
			return null; // if URL is null, return NULL

		// query the position of the parameter in url
		int pos = url.indexOf(param + "=");
		// the name must start the URL or follow '&' or '?', so "code" does not match "stockcode="
		while ((pos > 0) && (url.charAt(pos - 1) != '&') && (url.charAt(pos - 1) != '?'))
			pos = url.indexOf(param + "=", pos + 1);
		if (pos < 0)
			return null; // an invalid parameter

		// search for ampersand after the parameter
		int beginPos = pos + param.length() + 1;
		int endPos = url.indexOf('&', beginPos);

		if (endPos >= 0) {
			// if ampersand is found, the parameter is in the middle of the URL
			return url.substring(beginPos, endPos);
		} else {
			// if ampersand is not found, the parameter is at the end
			return url.substring(beginPos);
		}
	}

	public static String replaceParam(String url, String param, String value) {
		int pos = url.indexOf(param);
		int length = param.length();

		while (pos >= 0) {
			// As in getParam, a match needs the URL's start, '&' or '?' directly before it and '='
			// directly after it.
			if ((pos + length < url.length()) && (url.charAt(pos + length) == '=')
					&& ((pos == 0) || (url.charAt(pos - 1) == '&') || (url.charAt(pos - 1) == '?')))
				break;
			// search other params with same header
			pos = url.indexOf(param, pos + length);
		}

		// parameter does not exist previously (if pos < 0)
		if (pos < 0) {
			// An absent parameter is always appended with '&'. A null or empty value leaves url as
			// it was.
			if ((value != null) && (!value.equals("")))
				return url + "&" + param + "=" + value;
			else
				return url;
		}

		// find parameter term string
		int pos2 = url.indexOf('&', pos);
		String s;
		if (pos2 == -1)
			s = url.substring(pos);
		else
			s = url.substring(pos, pos2);

		if ((value == null) || (value.equals(""))) { // did not provide value, just
			// remove parameter term
			if (pos2 == -1) {
				// When the term is last, its leading separator is removed with it; otherwise its
				// trailing '&' is.
				if (pos > 0)
					s = url.charAt(--pos) + s; // remove previous '&' or '?'
				return url.substring(0, pos) + url.substring(pos + s.length());
			} else {
				s = s + "&"; // remove the '&' behind
				return url.substring(0, pos) + url.substring(pos + s.length());
			}
		} else { // valid parameter, replace
			// Only the term found is swapped, not other terms with the same "param=old" text.
			return url.substring(0, pos) + param + "=" + value + url.substring(pos + s.length());
		}
	}

	private static String replaceAllParam(String s, String oldstr,
			String newstr) {

		// An empty oldstr must return early, since indexOf("") always matches and the loop would
		// never end.
		if (oldstr == null || oldstr.equals(""))
			return s;

		String before, found = "", rs = "";
		int recheck, pos;

		recheck = oldstr.length();

		// Non-overlapping matches are replaced left to right; the text after the last match is
		// kept.
		while (true) {
			pos = s.indexOf(oldstr);
			if (pos == -1)
				break;

			before = s.substring(0, pos);
			rs = before + newstr;

			s = s.substring(pos + recheck);
			found = found + rs;
		}

		s = found + s;
		return s;
	}

	public static String bytesToNulString(byte[] b) {
		int len = b.length;
		char[] c = new char[len];
		int i = 0;
		// Each byte is widened with sign extension, so byte 0xC8 becomes char 0xFFC8; only ASCII
		// round-trips. Reading stops at the first NUL.
		while ((i < len) && b[i] != '\0') {
			c[i] = (char) b[i];
			i++;
		}
		return new String(c, 0, i);
	}

	public static String bytesToString(byte[] b, int off, int len) {
		char[] c = new char[len];
		int i = 0;
		while (i < len) {
			c[i] = (char) b[off + i];
			if (c[i] == '\0')
				break;
			i++;
		}
		return new String(c, 0, i);
	}

	public static String bytesToNulStringUtf16(byte[] b) {
		int length = b.length / 2;
		char[] c = new char[length];
		int i = 0;
		int j = 0;

		while (i < length) {
			// UTF-16 little-endian with the low byte first: bytes 0x41 0x00 give 'A'. An odd
			// trailing byte is ignored.
			c[i] = (char) (b[j++] & 0xFF);
			c[i] = (char) (((b[j++] & 0xFF) << 8) + c[i]);

			if (c[i] == '\0')
				break;

			i++;
		}

		return new String(c, 0, i);
	}

	public static String bytesToStringUtf16(byte[] b, int off, int byteLength) {
		int length = byteLength / 2;
		char[] c = new char[length];
		int i = 0;
		int j = off;

		while (i < length) {
			c[i] = (char) (b[j++] & 0xFF);
			c[i] = (char) (((b[j++] & 0xFF) << 8) + c[i]);

			if (c[i] == '\0')
				break;

			i++;
		}

		return new String(c, 0, i);
	}

	public static short readShort(byte[] b, int offset) {
		// Little-endian, with the result sign-extended through short.
		short sh = (short) (((b[offset + 1] & 0xFF) << 8) | (b[offset] & 0xFF));

		return sh;
	}

	/**
	 * Little-endian: bytes 01 00 00 00 read as 1.
	 */
	public static int readInt(byte[] b, int offset) {
		int i;
		i = b[offset + 3] & 0xFF;
		i <<= 8;
		i |= b[offset + 2] & 0xFF;
		i <<= 8;
		i |= b[offset + 1] & 0xFF;
		i <<= 8;
		i |= b[offset] & 0xFF;

		return i;
	}

	public static long readLong(byte[] b, int offset) {
		long l;
		l = b[offset + 7] & 0xFF;

		for (int i = 6; i >= 0; --i) {
			l <<= 8;
			l |= b[offset + i] & 0xFF;
		}

		return l;
	}

	/**
	 * Mirror of readInt, writing the low byte first.
	 */
	public static void writeInt(byte[] b, int offset, int n) {
		b[offset + 3] = (byte) ((n >>> 24) & 0xff);
		b[offset + 2] = (byte) ((n >>> 16) & 0xff);
		b[offset + 1] = (byte) ((n >>> 8) & 0xff);
		b[offset] = (byte) (n & 0xff);
	}

	/**
	 * UTF-16LE, two bytes per char, with no terminator.
	 */
	public static byte[] stringToBytes(String s) {
		int len = s.length(), i;
		char c;
		byte[] bytes = new byte[len * 2];
		int j = 0;

		for (i = 0; i < len; i++) {
			c = s.charAt(i);
			bytes[j++] = (byte) (c & 0xff);
			bytes[j++] = (byte) ((c >>> 8) & 0xff);
		}

		return bytes;
	}

	// ============== splitString ===========
	public static String[] split(String original, String separator) {
		Vector nodes = new Vector();
		// Parse nodes into vector
		int index = original.indexOf(separator);
		int sindex = 0;
		// With a one-character separator, "a,,b" gives {"a", "", "b"} and "a," gives {"a", ""}.
		while ((index < original.length()) && (index != -1)) {
			nodes.addElement(original.substring(sindex, index));
			sindex = index + separator.length();
			index = original.indexOf(separator, index + separator.length());
		}

		nodes.addElement(original.substring(sindex));
		// Create split string array
		String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++) {
				result[loop] = (String) nodes.elementAt(loop);
			}
		}

		return result;
	}

	/**
	 * Two-character uppercase hex strings indexed by unsigned byte value, e.g. 0xAF gives "AF".
	 */
	private final static String[] byteToHex = new String[256];

	static {
		char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };
		char[] pair = new char[2];

		for (int b1 = 0, n = 0; b1 < 16; b1++) {
			pair[0] = hex[b1];

			for (int b2 = 0; b2 < 16; b2++) {
				pair[1] = hex[b2];
				byteToHex[n++] = new String(pair);
			}
		}
	}

	public static String hashString(String originString) {
		byte[] hash = new byte[16];

		Digest digest = new Digest();
		// getBytes() uses the platform default charset, so non-ASCII input hashes differently
		// across platforms.
		byte[] message = originString.getBytes();
		digest.update(message, 0, message.length);
		digest.finish(hash);
		return ByteEncoder.encode(hash);
	}

	public static final int readBigEndianInt(byte[] tmpBuff, int pos) {
		// Big-endian, unlike the readers above. The first byte needs no mask, because shifting by
		// 24 drops its sign-extension bits.
		int intValue = tmpBuff[pos] << 24 | (tmpBuff[pos + 1] & 0xff) << 16
				| (tmpBuff[pos + 2] & 0xff) << 8 | tmpBuff[pos + 3] & 0xff;
		return intValue;
	}

	public static final int toInt(final long v) {
		return (int) v;
	}

	/**
	 * The unsigned shift keeps the upper 32 bits without sign fill.
	 */
	public static final int high32(final long v) {
		return (int) (v >>> 32);
	}

	public static boolean getBoolParam(String url, String param) {
		String paramValue = getParam(url, param); // get the string value of the
		// parameter
		boolean value = false; // default value in case of any exceptions

		// Only the exact, case-sensitive "true" yields true.
		if ((paramValue != null) && (!paramValue.equals("")))
			value = paramValue.equals("true");

		return value;
	}
}
