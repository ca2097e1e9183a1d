/*
 * An RSA key made of a modulus and an exponent, stored as passed. Its type is fixed to EMV_PK_RSA,
 * and EmvCapk.getRsaKey checks that type before casting.
 */
package com.welbera.middleware.emvl2lib;

public class EmvRsaPubkey extends EmvPubkey {

	private byte[] mPkModulus = null;
	private byte[] mPkExponent = null;

	public EmvRsaPubkey(byte[] modulus, byte[] exponent) {
		super(EmvPubkeyType.EMV_PK_RSA);
		mPkModulus = modulus;
		mPkExponent = exponent;
	}

	public byte[] getPubkeyExp() {
		return mPkExponent;
	}

	public byte[] getPubkeyModulus() {
		return mPkModulus;
	}
}
