/*
 * Holds a public key together with its expiry date, RID, index and hash value. The constructor
 * sets the two algorithm codes from the key's type. getRsaKey gives back the RSA form of the key,
 * which EmvApi.addCapk takes as a separate argument next to the record.
 */
package com.welbera.middleware.emvl2lib;

import java.util.Arrays;

public class EmvCapk {
	private byte[] mExpiredDate = null;
	private byte[] mRid = null;
	private byte mIndex;
	private byte mPkAlgorithm;
	private byte mHashAlgorithm;
	private byte mDisable;
	private byte[] mHashValue;
	private EmvPubkey mPubkey;

	public byte getIndex() {
		return mIndex;
	}

	public EmvPubkey getPubkey() {
		return mPubkey;
	}

	public byte[] getRid() {
		return mRid;
	}

	/**
	 * Returns null for any key that is not RSA. mPubkey must not be null.
	 */
	public EmvRsaPubkey getRsaKey() {
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
			return (EmvRsaPubkey) mPubkey;
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return "EmvCapk{" +
				"mExpiredDate=" + Arrays.toString(mExpiredDate) +
				", mRid=" + Arrays.toString(mRid) +
				", mIndex=" + mIndex +
				", mPkAlgorithm=" + mPkAlgorithm +
				", mHashAlgorithm=" + mHashAlgorithm +
				", mDisable=" + mDisable +
				", mHashValue=" + Arrays.toString(mHashValue) +
				", mPubkey=" + mPubkey +
				'}';
	}

	public EmvCapk(byte[] mExpiredDate,
                   byte[] mRid,
                   byte mIndex,
                   EmvPubkey mPubkey,
                   byte[] mHashValue) {
		this.mExpiredDate = mExpiredDate;
		this.mRid = mRid;
		this.mIndex = mIndex;
		this.mPubkey = mPubkey;
		this.mHashValue = mHashValue;

		// RSA keys get algorithm 0x01 and hash 0x01. Every other type, whether SM2 or unknown,
		// gets 0x04 and 0x07. pubkey must not be null. mDisable is never assigned, so it stays 0.
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
			mPkAlgorithm = 0x01;
			mHashAlgorithm = 0x01;
		} else {
			mPkAlgorithm = 0x04;
			mHashAlgorithm = 0x07;
		}
	}

}
