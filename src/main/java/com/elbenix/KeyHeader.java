/*
 * Holds a 6-byte nonce buffer and a 16-byte digest buffer for a KeyCipher owner.
 */
package com.elbenix;

final class KeyHeader
{
	final KeyCipher owner;

	public byte [] nonce;
	public byte [] digest;

	public KeyHeader(KeyCipher owner)
	{
		this.owner = owner;

		nonce = new byte[6];
		digest = new byte[16];
	}
}
