/*
 * Pairs a decoded length with the offset of its first value byte.
 */
package com.welbera.middleware.tlv;

public class TlvGetLenResult {
	public int len;
	public int nextOffset;	
	public TlvGetLenResult(int len, int nextOffset){
		this.len = len;
		this.nextOffset = nextOffset;
	}
	
}
