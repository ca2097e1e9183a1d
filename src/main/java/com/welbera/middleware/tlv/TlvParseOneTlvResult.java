/*
 * Holds one parsed unit and the offset where the next unit starts.
 */
package com.welbera.middleware.tlv;

public class TlvParseOneTlvResult {
	public TlvUnit tlvUnit;
	public int nextOffset;
	public TlvParseOneTlvResult(TlvUnit tlvUnit, int nextOffset){
		this.tlvUnit = tlvUnit;
		this.nextOffset = nextOffset;
	}
}
