package com.elbenix;

public final class Montgomery
{
	private BigNum modulus;
	private int rBits;

	public BigNum radix;
	public BigNum rInv;

	private BigNum nPrime;
	private BigNum abProduct;
	private BigNum factor;

	public Montgomery(BigNum mod)
	{
		nPrime = new BigNum();
		abProduct = new BigNum();
		factor = new BigNum();
		radix = new BigNum();
		rInv = new BigNum();

		modulus = new BigNum(mod);

		// Find smallest R = 2^k such that R >= modulus
		rBits = 0;
		radix = new BigNum(1);
		// R = 2^rBits is the smallest power of two not below the modulus. Example: modulus 13
		// gives R = 16, rBits = 4.
		while (BigNum.isLess(radix, mod))
		{
			radix.addInPlace(radix);
			++rBits;
		}

		// R^(-1) mod n, computed as the inverse of (R - n) mod n
		BigNum negRadixModN = BigNum.subtract(radix, modulus);
		rInv = BigNum.modInverse(negRadixModN, modulus);

		// N' = -n^(-1) mod R, computed as R - (n^(-1) mod R)
		BigNum nInvModR = BigNum.modInverse(modulus, radix);
		// N' satisfies n * N' = -1 mod R. Example: 13 * 11 = 143 = 15 mod 16.
		nPrime = BigNum.subtract(radix, nInvModR);
	}

	private void montMul(BigNum a, BigNum b)
	{
		// abProduct = a * b (up to rBits * 2 bits)
		abProduct.value.multiplyTo(a.value, b.value, rBits * 2);

		// factor = truncate(abProduct * N' to rBits)
		factor.value.multiplyTo(abProduct.value, nPrime.value, rBits);

		// a = factor * n (up to rBits * 2 bits), then a += abProduct
		a.value.multiplyTo(factor.value, modulus.value, rBits * 2);

		a.addInPlace(abProduct);

		// a = a >> rBits
		a.value.shiftRightBits(rBits);

		// With both inputs below n, the shifted sum stays below 2n, so one subtraction is enough.
		if (BigNum.isGreaterOrEqual(a, modulus))
			a.subtractInPlace(modulus);
	}

	public final BigNum modPow(BigNum number, BigNum exponent)
	{
		// a  = (number * R) % modulus  (Montgomery form of number)
		BigNum product = BigNum.multiply(number, radix);
		BigNum a = BigNum.remainder(product, modulus);

		// accumulator = R - modulus  (Montgomery form of 1)
		BigNum accumulator = BigNum.subtract(radix, modulus);

		// x is the copy of a (working base)
		BigNum x = new BigNum(a);
		// x shares a's storage after the copy; detaching keeps the squarings off a.
		x.detach();

		// Square-and-multiply in Montgomery form
		long totalBits = exponent.value.bitLength();
		// Exponent bits are scanned from the least significant; the base is squared after every
		// bit except the last.
		for (int bitIndex = 0; ; ++bitIndex)
		{
			long b = exponent.value.getBit(bitIndex);

			if (b > 0)
				montMul(accumulator, x);

			if (bitIndex + 1 == (int)totalBits)
				break;

			montMul(x, x);
		}

		// result = (accumulator * rInv) % modulus
		BigNum rInvA = BigNum.multiply(accumulator, rInv);
		return BigNum.remainder(rInvA, modulus);
	}
}
