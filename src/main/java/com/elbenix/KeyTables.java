package com.elbenix;

/**
 * Modulus and exponent loaded from the key file.
 */
final class KeyTables
{
	final KeyCipher owner;

	public BigNum modulus;
	public BigNum exponent;

	/**
	 * Both numbers stay zero until loadKey fills them from the payload.
	 */
	public KeyTables(KeyCipher owner)
	{
		this.owner = owner;

		modulus = new BigNum();
		exponent = new BigNum();
	}
}
