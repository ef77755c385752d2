/*
 * Encodes a byte array into Base64 text bytes using the A–Z, a–z, 0–9, '+', '/' alphabet with '='
 * padding. encode turns each full 3-byte group into four table characters, then handles a 1- or
 * 2-byte tail. The static block fills encodeTable, which encode and encodeChar read, and
 * decodeTable, which maps each alphabet character back to its 6-bit value and every other slot to
 * -1.
 */
package com.elbenix;

public final class Base64
{
	/**
	 * Convert byte array to Base64 string.
	 */
	public static byte[] encode(byte [] data)
	{
		int i;
		int bitLen = data.length * 8;			// total number of bits
			
		// Leftover bits after whole 24-bit groups can only be 0, 8 or 16; for 5 bytes, len is 16
		// and oc is 1, so out gets 8 characters.
		int len = bitLen % 24;
		int oc = bitLen / 24;
		byte [] out = null;
				
		if (len != 0)
			out = new byte[(oc + 1) * 4];			
		else
			out = new byte[oc * 4];
			
		for (i = 0; i < oc; i++)
		{
			byte by0, by1, by2;
			by0 = data[i * 3];
			by1 = data[i * 3 + 1];
			by2 = data[i * 3 + 2];

			byte l0 = (byte)(by1 & 0x0F);
			byte l1 = (byte)(by0 & 0x03);

			// Java sign-extends a negative byte on >>, so the XOR clears the copied sign bits; for
			// 0xFF, -1 >> 2 XOR 0xC0 leaves 0x3F, index 63.
			byte r0 = (by0 & 0x80) == 0 ? (byte)(by0 >> 2) : (byte)((by0 >> 2) ^ 0xC0);
			byte r1 = (by1 & 0x80) == 0 ? (byte)(by1 >> 4) : (byte)((by1 >> 4) ^ 0xF0);
			byte r2 = (by2 & 0x80) == 0 ? (byte)(by2 >> 6) : (byte)((by2 >> 6) ^ 0xFC);
						
			out[i * 4    ] = encodeTable[r0];
			// The low 2 bits of the first byte sit above the high nibble of the second byte,
			// forming the second 6-bit index.
			out[i * 4 + 1] = encodeTable[r1 | (l1 << 4)];
			out[i * 4 + 2] = encodeTable[(l0 << 2) | r2];
			out[i * 4 + 3] = encodeTable[by2 & 0x3F];
		}
		
		/*
		 * Process the special cases:
		 * when bytes in the array is less than 3, then it will generate '==' or '='(2 bytes or 1 byte left)
		 */
		byte by0, by1;	
		byte l0, l1, r0, r1;
		switch (len)
		{
		case 8 :
			by0 = data[i * 3];
			
			l0 = (byte)(by0 & 0x03);			
			r0 = (by0 & 0x80) == 0 ? (byte)(by0 >> 2) : (byte)((by0 >> 2) ^ 0xC0);
			
			out[4 * i  ]  = encodeTable[r0];
			out[4 * i+1]  = encodeTable[l0 << 4];
			out[4 * i+2]  = (byte)'=';
			out[4 * i+3]  = (byte)'=';
			break;
		case 16 :
			by0 = data[i * 3    ];
			by1 = data[i * 3 + 1];
			
			l0 = (byte)(by1 & 0x0F);
			l1 = (byte)(by0 & 0x03);
						
			r0 = (by0 & 0x80) == 0 ? (byte)(by0 >> 2) : (byte)((by0 >> 2) ^ 0xC0);
			r1 = (by1 & 0x80) == 0 ? (byte)(by1 >> 4) : (byte)((by1 >> 4) ^ 0xF0);
									
			out[4 * i  ]  = encodeTable[r0];
			out[4 * i+1]  = encodeTable[r1 | (l1 << 4)];
			out[4 * i+2]  = encodeTable[(l0 << 2)];
			out[4 * i+3]  = (byte)'=';
			break;
		}
		
		return out;
	}

	private static byte [] decodeTable = new byte[255];
	private static byte [] encodeTable = new byte[64];
	
	/**
	 * A negative index is mirrored before the modulo, so -5 gives encodeTable[5].
	 */
	public static final byte encodeChar(int index)
	{
		if (index < 0)
			return encodeTable[0 - index % 64];
		else
			return encodeTable[index % 64];
	}
	
	static  
	{
		for (int i = 0; i < 255; i++)
			decodeTable[i] = -1;
		
		for (int i = 'Z'; i >= 'A'; i--)
			decodeTable[i] = (byte)(i - 'A');
		
		for (int i = 'z'; i >= 'a'; i--)
			decodeTable[i] = (byte)(i - 'a' + 26);
		
		for (int i = '9'; i >= '0'; i--)
			decodeTable[i] = (byte)(i - '0' + 52);
		
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
				
		for (int i = 0; i <= 25; i++)
			encodeTable[i] = (byte)(i + 'A');
		
		for (int i = 26, j = 0; i <= 51; i++, j++)
			encodeTable[i] = (byte)(j + 'a');
		
		for (int i = 52, j = 0; i <= 61; i++, j++)
			encodeTable[i] = (byte)(j + '0');
				
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}
}
