/*
 * TLV field holding raw bytes: setValue stores the array and its length, and getValue returns the
 * bytes loaded for the tag undecoded.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import java.util.Map;

public class TagBinaryValue<T> extends Tlv<T> {

	public TagBinaryValue() {
		super();

		this.packer = new AscPacker();
	}

	public TagBinaryValue(String tag) {
		this();

		this.tag = tag;
	}

	public TagBinaryValue(String tag, T value) {
		this(tag);

		this.setValue(value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue(Map<String, Pair<Integer, byte[]>> tlvMap)
			throws ClassCastException, NullPointerException {

		this.getValue_(tlvMap);

		return (T) (Object) this.value;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Tlv<T> setValue(T value) throws ClassCastException,
			NullPointerException {

		// T must be a byte[] at runtime or this cast throws; the caller's array is kept, not
		// copied.
		this.value = (byte[]) value;

		this.setLength();

		return this;
	}
}
