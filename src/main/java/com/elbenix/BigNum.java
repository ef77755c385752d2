/*
 * Signed arbitrary-size integer made of a BigUint magnitude and a sign flag, 0 for non-negative
 * and 1 for negative, with arithmetic and an extended-Euclid modular inverse. Copies share one
 * magnitude: copyFrom takes a hold on it, and detach gives an instance its own copy, which
 * addInPlace, subtractInPlace and fromBytes call before writing.
 */
package com.elbenix;

import com.client.data.ByteUtils;

/**
 * value may be shared between instances; value.holders counts the extra holders, and detach copies
 * it before any change.
 */
public final class BigNum
{
	public BigUint value;
	public int sign;

	public static final BigNum ZERO; 

	static
	{
		ZERO = new BigNum();
	}

	public BigNum(BigNum n)
	{ 
		value = new BigUint();
		value.setValue(0);
		copyFrom(n);
	}

	public BigNum()
	{ 
		value = new BigUint();
		value.setValue(0);
		sign = 0; }

	public BigNum(long v)
	{ 
		value = new BigUint();
		value.setValue(v);
	}
	
	public static boolean isGreaterOrEqual(BigNum a, BigNum b)
	{
		return a.compareSigned(b) >= 0;
	}

	public static boolean isLess(BigNum a, BigNum b)
	{
		return a.compareSigned(b) < 0;
	}

	// Signed comparison; equal signs compare the magnitudes, reversed for two negatives
	private int compareSigned(BigNum b)
	{
		// A zero magnitude counts as non-negative whatever its sign, so negative and positive zero
		// compare equal.
		boolean aNeg = (this.sign > 0) && !this.value.isZero();
		boolean bNeg = (b.sign > 0) && !b.value.isZero();

		if (aNeg != bNeg)
			return aNeg ? -1 : 1;

		int cmp = this.value.compare(b.value);
		// two negatives: the larger magnitude is the smaller number
		return aNeg ? -cmp : cmp;
	}

	public static BigNum subtract(BigNum a, BigNum b)
	{
		BigNum result = new BigNum(a);
		result.subtractInPlace(b);
		return result;
	}

	public static BigNum multiply(BigNum a, BigNum b)
	{
		BigNum result = new BigNum();
		result.value.multiply(a.value, b.value);
		result.sign = a.sign ^ b.sign;
		return result;
	}

	private void copyFrom(BigNum n)
	{
		if (this.value.holders > 0)
			--this.value.holders;

		this.value = n.value;
		++this.value.holders;
		this.sign = n.sign;
	}

	/**
	 * The result takes the dividend's sign, so -7 and 3 give -1.
	 */
	public static BigNum remainder(BigNum a, BigNum b)
	{
		BigNum result = new BigNum();

		// The quotient is discarded; the remainder goes into result
		new BigUint().divide(a.value, b.value, result.value);
		result.sign = a.sign;

		return result;
	}

	/**
	 * Extended Euclid: b and c run the remainder sequence from modulus and x while a tracks the
	 * coefficient of b. For x=3, modulus=7, the remainders go 7, 3, 1, 0 and a ends at -2. The
	 * final step lifts that to 5, and 3*5 mod 7 is 1.
	 */
	public static BigNum modInverse(BigNum x, BigNum modulus)
	{
		BigNum result = new BigNum(1);
		BigNum a = new BigNum(0);

		BigNum b = new BigNum(modulus);
		BigNum c = new BigNum(x);

		BigNum quotient, remainder;

		for (; c.compareSigned(ZERO) != 0; b = c, c = remainder)
		{
			quotient = new BigNum();
			BigUint divRemainder = new BigUint();

			// quotient <- b / c
			quotient.value.divide(b.value, c.value, divRemainder);
			quotient.sign = b.sign ^ c.sign; // sign of quotient

			// remainder <- b - quotient * c
			remainder = subtract(b, multiply(quotient, c));

			// Bezout update: A <- A - B*q ; (A,B) <- (B,A)
			BigNum newA = subtract(a, multiply(result, quotient));
			a = result;
			result = newA;
		}

		if (isLess(a, ZERO))
			a.addInPlace(modulus);

		return a;
	}

	public final void addInPlace(BigNum n)
	{	
		if (sign == n.sign)
		{
			detach();
			value.add(n.value);
		}	
		else
		{
			if (value.compare(n.value) >= 0)
			{
				detach();
				value.subtract(n.value);
			}
			else
			{
				// Opposite signs where n has the larger magnitude swap roles: +3 plus -5 becomes
				// -5 plus +3, which subtracts magnitudes to give -2.
				BigNum previous = new BigNum(this);				
				this.copyFrom(n);
				this.addInPlace(previous);
			}
		}
	}

	public final void subtractInPlace(BigNum n)
	{			
		if (sign != n.sign)
		{
			detach();
			value.add(n.value);
		}	
		else
		{
			if (value.compare(n.value) >= 0)
			{
				detach();
				value.subtract(n.value);
			}
			else
			{
				// With equal signs and the smaller magnitude in this, it computes n - this and
				// then flips the sign: 3 - 5 becomes 5 - 3 = 2, then -2.
				BigNum previous = new BigNum(this);
		
				this.copyFrom(n);
				this.subtractInPlace(previous);
				this.sign = 1 - this.sign;
			}
		}
	}

	/**
	 * Packs length bytes from start into 32-bit words, word 0 first, rounding length up to whole
	 * words; the sign is left unchanged.
	 */
	public final void fromBytes(byte [] data, int start, int length)
	{
		int intLen = (length + 3) / 4;
		long[] bigIntData = new long[intLen];

		for (int i = 0; i < intLen; ++i)
		{
			bigIntData[i] = ByteUtils.readInt(data, start);
			// readInt yields a signed int; adding 2^32 keeps each word at its unsigned value.
			if (bigIntData[i] < 0)
				bigIntData[i] += 0x100000000L;

			start += 4;
		}

		detach();
		value.size = 0;
		for (int i = 0; i < intLen; i++)
			value.setWord(i, bigIntData[i]);
	}

	public final byte[] toBytes()
	{
		byte [] bytes = new byte[value.size * 4];
		int index = 0;

		for (int i = 0; i < value.size; ++i)
		{
			ByteUtils.writeInt(bytes, index, (int)value.words[i]);
			index += 4;
		}

		return bytes;
	}

	/**
	 * Copies only when the magnitude is shared, releasing one hold on the old one.
	 */
	public final void detach()
	{
		if (value.holders > 0)
		{
			--value.holders;
			BigUint newvalue = new BigUint();
			newvalue.copyFrom(value);
			this.value = newvalue;
		}
	}
}
