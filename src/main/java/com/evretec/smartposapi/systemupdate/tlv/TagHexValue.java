/*
 * TLV field holding an Integer as its hexadecimal digit text, packed through the BCD packer and
 * parsed back with radix 16.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import java.util.Map;

public class TagHexValue<T extends Integer> extends Tlv<T> {

	public TagHexValue() {

		super();

		this.packer = new BcdPacker();
	}

	public TagHexValue(String tag, T value) {
		this(tag);

		this.setValue(value);
	}

	public TagHexValue(String tag) {
		this();

		this.tag = tag;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue(Map<String, Pair<Integer, byte[]>> tlvMap)
			throws ClassCastException, NullPointerException {

		this.getValue_(tlvMap);

		Integer value = Integer.parseInt(packer.unpack(this.value), 16);
		
		return (T) value;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Tlv<T> setValue(T value) throws ClassCastException,
			NullPointerException {
		
		// Example: 1000 becomes "3e8" here; getValue parses the unpacked text in base 16, where
		// leading zeros and letter case do not change the result.
		this.value = packer.pack(Integer.toHexString(value));
		
		this.setLength();

		return this;
	}
}
