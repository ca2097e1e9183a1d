/*
 * An SM2 key holding the combined XY bytes and a parameter flag, both stored as passed, with its
 * type fixed to EMV_PK_SM2.
 */
package com.welbera.middleware.emvl2lib;

public class EmvSm2Pubkey extends EmvPubkey {

	private byte[] mEccParamFlag;
	private byte[] mXY;
	private byte[] mX = null;
	private byte[] mY = null;

	public EmvSm2Pubkey(byte[] xy, byte[] eccParamFlag) {
		super(EmvPubkeyType.EMV_PK_SM2);
		mEccParamFlag = eccParamFlag;
		mXY = xy;
	}

}
