/*
 * Result of NfcDriver.nfcComm: a status code, -1 until set, and response bytes, null until set.
 */
package com.evretec.smartposapi.card.rf;

public class NfcCommInfo {
	private byte code = -1;
	private byte[] data = null;
	
	public byte getCode() {
		return code;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void setCode(byte code) {
		this.code = code;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}	
}
