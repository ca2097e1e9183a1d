/*
 * Holds the parsed reply of a terminal serial-number query: a return code, the SN and terminal
 * model as strings and the raw random bytes, with plain getters, setters and a readable toString.
 */
package com.evretec.smartposapi.serialnumber;

import java.util.Arrays;

public class TerminalSerialNumberInfo {
	public final static byte SUCCESS = 0x00;
	public final static byte   FAIL=-1;
	public final static byte   GET_FAIL=1;

	/**
	 * Starts as FAIL, so an object that no reply ever fills reads as a failure, not as SUCCESS.
	 */
	private byte ret=FAIL;
	private String SN=null;
	private String terminalModel=null;
	private byte [] random=null;

	public byte[] getRandom() {
		return random;
	}

	public byte getRet() {
		return ret;
	}

	public String getSN() {
		return SN;
	}

	public String getTerminalModel() {
		return terminalModel;
	}

	public void setRandom(byte[] random) {
		// Stores the caller's array itself, not a copy.
		this.random = random;
	}

	public void setRet(byte ret) {
		this.ret = ret;
	}

	public void setSN(String SN) {
		this.SN = SN;
	}

	public void setTerminalModel(String terminalModel) {
		this.terminalModel = terminalModel;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the random bytes as signed numbers rather than the array's
		// identity.
		return "TerminalSerialNumberInfo{" +
				"ret=" + ret +
				", SN='" + SN + '\'' +
				", terminalModel='" + terminalModel + '\'' +
				", random=" + Arrays.toString(random) +
				'}';
	}
}
