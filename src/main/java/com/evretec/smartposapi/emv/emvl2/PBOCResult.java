/*
 * Result of a PBOC card read: card number, track 2, expiry, KSN, card sequence, IC parameters in
 * plain and encrypted form, an execution result and extras. All are strings that start null.
 * Getters are public but setters are protected, so only classes in this package or subclasses can
 * fill it.
 */
package com.evretec.smartposapi.emv.emvl2;

public class PBOCResult {
	private String cardNo = null;
	private String tk2 = null;
	private String validDate = null;
	private String KSN;
	private String extras;
	private String icParams = null;
	private String carSeq = null;
	private String executeResult = null;
	private String encryptedIcParams = null;

	public String getCarSeq() {
		return carSeq;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getEncryptedIcParams() {
		return encryptedIcParams;
	}

	public String getExecuteResult() {
		return executeResult;
	}

	public String getExtras() {
		return extras;
	}

	public String getIcParams() {
		return icParams;
	}

	public String getKSN() {
		return KSN;
	}

	public String getTk2() {
		return tk2;
	}

	public String getValidDate() {
		return validDate;
	}

	protected void setCarSeq(String carSeq) {
		this.carSeq = carSeq;
	}

	protected void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	protected void setEncryptedIcParams(String encryptedIcParams) {
		this.encryptedIcParams = encryptedIcParams;
	}

	protected void setExecuteResult(String executeResult) {
		this.executeResult = executeResult;
	}

	protected void setExtras(String extras) {
		this.extras = extras;
	}

	protected void setIcParams(String icParams) {
		this.icParams = icParams;
	}

	/**
	 * The parameter kSN is assigned to the field KSN; no "this" is needed because the names differ
	 * in case.
	 */
	protected void setKSN(String kSN) {
		KSN = kSN;
	}

	protected void setTk2(String tk2) {
		this.tk2 = tk2;
	}

	protected void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	@Override
	public String toString() {
		// Concatenates every field, with unset ones printed as null.
		return "PbocResult [cardNo=" + cardNo + ", tk2=" + tk2 + ", validDate=" + validDate + ", KSN=" + KSN + ", extras=" + extras + ", icParams=" + icParams + ", carSeq=" + carSeq
				+ ", executeResult=" + executeResult + ", encryptedIcParams=" + encryptedIcParams + "]";
	}

}
