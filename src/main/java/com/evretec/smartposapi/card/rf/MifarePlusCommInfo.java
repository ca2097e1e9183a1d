/*
 * Mutable result holder filled by MifarePlusCommand and handed back by MifarePlusDriver and its
 * search callback. One instance may carry only the fields relevant to the call that produced it.
 * Unset arrays stay null and unset bytes stay 0. Setters keep the caller's arrays by reference, so
 * later changes to an array show through the getters.
 */
package com.evretec.smartposapi.card.rf;

public final class MifarePlusCommInfo {
	private byte[] Atqa;
	private byte[] Ats;
	private byte cardLevel;
	private byte cardType;
	private byte[] kmf;
	private byte[] pcdCaps1;
	private byte[] pcdCaps2;
	private byte[] readData;
	/**
	 * The search thread treats 0 as a card found; it seeds this with -1 before its first poll.
	 */
	private byte respCode;
	private byte[] sak;
	private byte[] snr;

	public byte[] getAtqa() {
		return this.Atqa;
	}

	public byte[] getAts() {
		return this.Ats;
	}

	public byte getCardLevel() {
		return this.cardLevel;
	}

	public byte getCardType() {
		return this.cardType;
	}

	public byte[] getKmf() {
		return this.kmf;
	}

	public byte[] getPcdCaps1() {
		return this.pcdCaps1;
	}

	public byte[] getPcdCaps2() {
		return this.pcdCaps2;
	}

	public byte[] getReadData() {
		return this.readData;
	}

	public byte getRespCode() {
		return this.respCode;
	}

	public byte[] getSak() {
		return this.sak;
	}

	public byte[] getSnr() {
		return this.snr;
	}

	public void setAtqa(byte[] atqa) {
		this.Atqa = atqa;
	}

	public void setAts(byte[] ats) {
		this.Ats = ats;
	}

	public void setCardLevel(byte cardLevel) {
		this.cardLevel = cardLevel;
	}

	public void setCardType(byte cardType) {
		this.cardType = cardType;
	}

	public void setKmf(byte[] kmf) {
		this.kmf = kmf;
	}

	public void setPcdCaps1(byte[] pcdCaps1) {
		this.pcdCaps1 = pcdCaps1;
	}

	public void setPcdCaps2(byte[] pcdCaps2) {
		this.pcdCaps2 = pcdCaps2;
	}

	public void setReadData(byte[] readData) {
		this.readData = readData;
	}

	public void setRespCode(byte respCode) {
		this.respCode = respCode;
	}

	public void setSak(byte[] sak) {
		this.sak = sak;
	}

	public void setSnr(byte[] snr) {
		this.snr = snr;
	}
}
