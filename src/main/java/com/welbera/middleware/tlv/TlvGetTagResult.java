/*
 * Pairs a decoded tag number with the offset just past its bytes.
 */
package com.welbera.middleware.tlv;

public class TlvGetTagResult {
	public int tag;
	public int nextOffset;
	public TlvGetTagResult(int tag, int nextOffset){
		this.tag = tag;
		this.nextOffset = nextOffset;
	}
	
}
