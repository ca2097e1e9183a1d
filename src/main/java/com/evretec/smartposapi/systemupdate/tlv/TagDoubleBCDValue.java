/*
 * TLV field holding an amount as a BCD digit string of hundredths, so two decimal places survive
 * the round trip.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import java.util.Map;

public class TagDoubleBCDValue<T extends Double> extends Tlv<T> {

	public TagDoubleBCDValue() {
		super();

		this.packer = new BcdPacker();
	}

	public TagDoubleBCDValue(String tag) {
		this();

		this.tag = tag;
	}

	public TagDoubleBCDValue(String tag, T value) {
		this(tag);

		this.setValue(value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue(Map<String, Pair<Integer, byte[]>> tlvMap)
			throws ClassCastException, NullPointerException {

		this.getValue_(tlvMap);

		Double result = Double.parseDouble(packer.unpack(value));
		
		
		return (T) new Double(result / 100);
	}

	@Override
	public Tlv<T> setValue(T value) throws ClassCastException,
			NullPointerException {
		
		// Math.round absorbs float error: 12.3 * 100 is stored as 1230. Halves round up: 0.125
		// becomes 12.5, then 13, which reads back through the division by 100 as 0.13.
		this.value = packer.pack(String.format("%d", Math.round(value * 100)));
		
		this.setLength();

		return this;
	}
}
