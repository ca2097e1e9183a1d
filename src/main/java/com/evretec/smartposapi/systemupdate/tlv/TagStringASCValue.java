/*
 * TLV field holding a string as character bytes through AscPacker; setValue packs it and records
 * the length, and getValue unpacks whatever was loaded for the tag.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import java.util.Map;

public class TagStringASCValue<T extends String> extends Tlv<T> {

	public TagStringASCValue() {

		super();

		this.packer = new AscPacker();
	}

	public TagStringASCValue(String tag, T value) {
		this(tag);

		this.setValue(value);
	}

	public TagStringASCValue(String tag) {
		this();

		this.tag = tag;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue(Map<String, Pair<Integer, byte[]>> tlvMap)
			throws ClassCastException, NullPointerException {

		// A tag missing from the map loads as an empty byte array, so this returns an empty string
		// rather than null.
		this.getValue_(tlvMap);

		return (T) packer.unpack(this.value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Tlv<T> setValue(T value) throws ClassCastException,
			NullPointerException {
		this.value = packer.pack(value);

		this.setLength();

		return this;
	}
}
