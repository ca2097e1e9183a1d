/*
 * Holds one FeliCa card's IDm, PMm and response bytes; every field starts null, and setters keep
 * the given arrays without copying.
 */
package com.evretec.smartposapi.card.rf;

public class FelicaInfo {
	private byte[] Idm = null;
	private byte[] pMm = null;
	private byte[] responseData = null;

	public byte[] getIdm() {
		return Idm;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public byte[] getpMm() {
		return pMm;
	}

	public void setIdm(byte[] idm) {
		Idm = idm;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	public void setpMm(byte[] pMm) {
		this.pMm = pMm;
	}
}
