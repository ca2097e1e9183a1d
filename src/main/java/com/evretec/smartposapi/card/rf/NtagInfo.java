/*
 * Status tag and data from one NTAG operation; toString prints the data bytes as signed decimals,
 * so 0xFF appears as -1.
 */
package com.evretec.smartposapi.card.rf;

import java.util.Arrays;

public class NtagInfo {
	public static final byte CONSTANT_TAG_ACK = 10;
	public static final byte CONSTANT_TAG_NAK_CRC_ERROR = 1;
	public static final byte CONSTANT_TAG_NAK_EEPROM_WRITE_ERROR = 5;
	public static final byte CONSTANT_TAG_NAK_INVALID_ARGUMENT = 0;
	public static final byte CONSTANT_TAG_NAK_INVALID_AUTHENTICATION = 4;
	private byte[] data;
	private byte tag;

	/**
	 * A new instance has tag 11, which matches none of the five named ACK and NAK constants, and
	 * an empty array rather than null, so getData returns null only after setData(null).
	 */
	public NtagInfo() {
		this.tag = 11;
		this.data = new byte[0];
	}

	public byte[] getData() {
		return this.data;
	}

	public byte getTag() {
		return this.tag;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setTag(byte tag) {
		this.tag = tag;
	}

	public String toString
	() {
		return "NtagInfo{tag=" + this.tag + ", data=" + Arrays.toString(data)
				+ "}";
	}
}
