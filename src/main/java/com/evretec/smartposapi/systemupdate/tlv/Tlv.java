package com.evretec.smartposapi.systemupdate.tlv;

import com.evretec.smartposapi.systemupdate.util.BytesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple tlv entry model. The generic type is just used as a convenient way to
 * store a strong-typed variable and validate that the input type is as
 * expected!
 */
public abstract class Tlv<T> {
	
	protected String tag;
	protected int length;
	protected byte[] value;
	protected IPacker packer;

	/**
	 * Encodes sample tags, decodes them, and prints each value. One instance per type is reused by
	 * changing its tag between puts.
	 */
	public static void main(String[] args) {
		
		try {
			
			Map<String, Pair<Integer, byte[]>> srcTlvMap = new HashMap<String, Pair<Integer,byte[]>>();
			/**
			 * TLV TEST
			 */
			{
				TagStringBCDValue<String> _9F1A = new TagStringBCDValue<String>();
				// put records the current value, so the same instance can then be retargeted to
				// the next tag.
				_9F1A.setTag("9F1A").setValue("156").put(srcTlvMap);
				_9F1A.setTag("9F1E").setValue("81332120").put(srcTlvMap);
				
				TagDoubleBCDValue<Double> _9F01 = new TagDoubleBCDValue<Double>();
				_9F01.setTag("9F01").setValue(156.115).put(srcTlvMap);
				
				TagBinaryValue<byte[]> _9F11 = new TagBinaryValue<byte[]>();
				_9F11.setTag("9F11").setValue("11111".getBytes()).put(srcTlvMap);
				
				TagHexValue<Integer> _9F19 = new TagHexValue<Integer>();
				_9F19.setTag("9F19").setValue(1000).put(srcTlvMap);
				
				byte[] _9FXX = TlvUtil.encodingTLV(srcTlvMap);
				
				System.out.println(BytesUtil.bcd2str(_9FXX));
				
				
				Map<String, Pair<Integer, byte[]>> desTlvMap = TlvUtil.decodingTLV(_9FXX);
				{
					System.out.println(_9F1A.setTag("9F1A").getValue(desTlvMap));
					
					System.out.println(_9F01.setTag("9F01").getValue(desTlvMap));
					
					System.out.println(new String(_9F11.setTag("9F11").getValue(desTlvMap)));
					
					System.out.println(_9F19.setTag("9F19").getValue(desTlvMap));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Subclasses call getValue_ first, then convert the loaded bytes to T.
	 */
	public abstract T getValue(
			Map<String, Pair<Integer, byte[]>> tlvMap) throws ClassCastException,
			NullPointerException;

	/**
	 * Loads the raw value for the current tag from the map, or an empty value if absent.
	 */
	protected void getValue_(Map<String, Pair<Integer, byte[]>> tlvMap) {

		// A missing tag yields an empty array and length 0 instead of null.
		if (tlvMap.get(this.tag) == null) {

			this.value = "".getBytes();

			this.length = 0;
		} else {
			
			this.value = tlvMap.get(this.tag).getValue();

			this.length = this.value.length;
		}
	}

	public void put(Map map) {

		// The entry length comes from value.length, not from the length field, so setLength(int)
		// does not change what is written.
		map.put(tag, new Pair<Integer, byte[]>(new Integer(value.length), value));
	}

	/**
	 * @param length
	 *            the length to set
	 */
	public Tlv<T> setLength(int length) {
		this.length = length;
		return this;
	}

	/**
	 * @param tag
	 *            the tag to set
	 */
	public Tlv<T> setTag(String tag) {
		this.tag = tag;
		return this;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public abstract Tlv<T> setValue(T value) throws ClassCastException,
			NullPointerException;

	/**
	 * Each subclass setValue calls this after replacing value, to keep length in step with it.
	 */
	protected void setLength() {
		this.length = this.value.length;
	}
}
