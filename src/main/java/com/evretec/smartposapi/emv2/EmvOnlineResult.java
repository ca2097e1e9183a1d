package com.evretec.smartposapi.emv2;

/**
 * A plain holder. The arrays are kept and returned by reference, and they stay null until set;
 * resultCode defaults to 0.
 */
public class EmvOnlineResult {
	private int resultCode;
	private byte[] Field39;
	private byte[] field55;

	/**
	 * @return the field39
	 */
	public byte[] getField39() {
		return Field39;
	}

	/**
	 * @return the field55
	 */
	public byte[] getField55() {
		return field55;
	}

	/**
	 * @return the resultCode
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * @param field39
	 *            the field39 to set
	 */
	public void setField39(byte[] field39) {
		Field39 = field39;
	}

	/**
	 * @param field55
	 *            the field55 to set
	 */
	public void setField55(byte[] field55) {
		this.field55 = field55;
	}

	/**
	 * @param resultCode
	 *            the resultCode to set
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

}
