/*
 * TLV field holding a digit string in BCD form; setValue packs it through BytesUtil and records
 * the byte length, and getValue unpacks the bytes loaded for the tag.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import java.util.Map;

public class TagStringBCDValue<T extends String> extends Tlv<T> {

	public TagStringBCDValue() {

		super();

		this.packer = new BcdPacker();
	}

	public TagStringBCDValue(String tag, T value) {
		this(tag);

		this.setValue(value);
	}

	public TagStringBCDValue(String tag) {
		this();

		this.tag = tag;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue(Map<String, Pair<Integer, byte[]>> tlvMap)
			throws ClassCastException, NullPointerException {

		// getValue overwrites this instance's value and length with the loaded bytes, so an
		// instance used for both building and reading holds whatever the last call left.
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
