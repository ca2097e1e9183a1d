/*
 * Converts strings to bytes and back with the platform default charset, without checks.
 */
package com.evretec.smartposapi.systemupdate.tlv;

public class AscPacker implements IPacker {
	@Override
	public byte[] pack(String value) {

		return value.getBytes();
	}

	@Override
	public String unpack(byte[] value) {

		return new String(value);
	}
}
