/*
 * Round-trips sample TLV fields by hand: it fills a map with string, amount, binary and hex
 * entries, encodes the map with TlvUtil, prints the result, decodes it and prints each field read
 * back. One object per type is reused and retagged with setTag before each put or read.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import com.evretec.smartposapi.systemupdate.util.BytesUtil;

import java.util.HashMap;
import java.util.Map;

public class TlvTest {

	public static void main(String[] args) {
		
		try {
			
			Map<String, Pair<Integer, byte[]>> srcTlvMap = new HashMap<String, Pair<Integer,byte[]>>();
			/**
			 * TLV TEST
			 */
			{
				TagStringBCDValue<String> _9F1A = new TagStringBCDValue<String>();
				_9F1A.setTag("9F1A").setValue("").put(srcTlvMap);
				// setValue builds a fresh array, so retagging and putting again adds a second
				// entry while the first keeps its own bytes.
				_9F1A.setTag("9F1E").setValue("81332120").put(srcTlvMap);
				
				TagDoubleBCDValue<Double> _9F01 = new TagDoubleBCDValue<Double>();
				_9F01.setTag("9F01").setValue(156.115).put(srcTlvMap);
				
				TagBinaryValue<byte[]> _9F11 = new TagBinaryValue<byte[]>();
				_9F11.setTag("9F11").setValue("11111".getBytes()).put(srcTlvMap);
				
				TagHexValue<Integer> _9F19 = new TagHexValue<Integer>();
				_9F19.setTag("9F19").setValue(1000).put(srcTlvMap);
				
				byte[] _9FXX = TlvUtil.encodingTLV(srcTlvMap);
				
				// bcd2str renders the whole encoding as text for inspection.
				System.out.println(BytesUtil.bcd2str(_9FXX));
				
				
				Map<String, Pair<Integer, byte[]>> desTlvMap = TlvUtil.decodingTLV(_9FXX);
				{
					// getValue reads by the object's current tag, so each one is retagged to the
					// wanted entry first; a missing tag reads as empty bytes.
					System.out.println(_9F1A.setTag("9F1A").getValue(desTlvMap));
					
					System.out.println(_9F01.setTag("9F01").getValue(desTlvMap));
					
					// TagBinaryValue returns raw bytes, so they are turned back into text here
					// with the default charset.
					System.out.println(new String(_9F11.setTag("9F11").getValue(desTlvMap)));
					
					System.out.println(_9F19.setTag("9F19").getValue(desTlvMap));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
