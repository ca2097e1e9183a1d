/*
 * Converts between a field's string form and its stored bytes; each implementation picks the
 * encoding.
 */
package com.evretec.smartposapi.systemupdate.tlv;

public interface IPacker {

	public byte[] pack(String value);

	public String unpack(byte[] value);
}
