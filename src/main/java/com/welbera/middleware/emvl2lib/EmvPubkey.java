/*
 * Base class for the key types. It records only which kind of key a subclass holds.
 */
package com.welbera.middleware.emvl2lib;

public class EmvPubkey {

	private EmvPubkeyType mType = EmvPubkeyType.EMV_PK_UNKNOW;

	public EmvPubkey(EmvPubkeyType type) {
		mType = type;
	}

	public EmvPubkeyType getEmvType() {
		return mType;
	}



}
