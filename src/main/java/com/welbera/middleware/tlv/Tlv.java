/*
 * Encodes and decodes TLV byte strings that use BER-TLV's multi-byte tag and short or long length
 * forms. Records are kept in order in an internal list of TlvUnit. parse fills that list by
 * calling parseOneTlv at each offset, and parseOneTlv chains getTag and getLen through the
 * nextOffset of each result. packet writes the list back out. getAllTag is static and reads a run
 * of bare tags with no lengths or values.
 */
package com.welbera.middleware.tlv;

import java.util.ArrayList;
import java.util.List;

public class Tlv {
	private List<TlvUnit> list = new ArrayList<TlvUnit>();

	/**
	 * Each getTag call consumes only tag bytes, so the input must be tags placed back to back,
	 * such as 9F 6B 57, which gives 0x9F6B and then 0x57.
	 */
	public static List<Integer> getAllTag(byte[] tlv) {
		List<Integer> tag_list = new ArrayList<Integer>();
		TlvGetTagResult getTagRes= new TlvGetTagResult(0, 0);

		while(getTagRes.nextOffset < tlv.length ){
			getTagRes = getTag(tlv, getTagRes.nextOffset);
			tag_list.add(getTagRes.tag);
		}
		
		return tag_list;
	}

	/**
	 * A clear high bit means the byte itself is the length. Otherwise its low 7 bits count the
	 * length bytes that follow, and at most 4 of them are read. Example: 82 01 00 gives len 256
	 * and nextOffset at offset+3.
	 */
	private TlvGetLenResult getLen(byte[] src, int offset){
		int len = 0;
		int nextOffset = offset;
		if((src[offset] & 0x80) != 0){
			for(int i = 0, iLen = src[offset] & 0x7F; i < iLen && i < 4; ++i){
				len <<= 8;
				len |= src[offset + 1 + i] & 0xFF;
			}
			nextOffset += src[offset] & 0x7F;
			nextOffset += 1;
		} else {
			len = src[offset] & 0xFF;
			nextOffset += 1;
		}

		return new TlvGetLenResult(len, nextOffset);
	}
	
	private static TlvGetTagResult getTag(byte[] src, int offset) {
		int tag = 0;
		int nextOffset = offset;
		// Low five bits all set marks a multi-byte tag. Example: 9F 6B gives 0x9F, then 6B has bit
		// 8 clear so the loop is skipped, the tag is 0x9F6B and nextOffset is offset+2.
		if((src[offset] & 0x1F) == 0x1F){
			tag = src[offset] & 0xFF;
			++nextOffset;
			while(nextOffset < src.length && (src[nextOffset] & 0x80) == 0x80){
				tag <<= 8;
				tag |= src[nextOffset] & 0xFF;
				++nextOffset;
			}
			tag <<= 8;
			tag |= src[nextOffset] & 0xFF;
		} else {
			tag = src[offset] & 0xFF;
		}
		++nextOffset;

		return new TlvGetTagResult(tag, nextOffset);
	}
	
	public void add(TlvUnit unit){
		list.add(unit);
	}

	public byte[] packet(){
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for(TlvUnit unit : list){
			int tag = unit.getTag(), len = unit.getLen();
			// Only nonzero upper bytes are written, so 0x57 is written as one byte and 0x9F6B as
			// two.
			for(int shift = 24; shift > 0; shift -= 8){
				if((tag >>> shift) != 0) out.write(tag >>> shift);
			}
			out.write(tag);
			// Lengths up to 0x7F are written as one byte. Up to 0xFF they get a 0x81 prefix, and
			// larger ones get 0x82 plus the high byte. write(int) keeps only the low 8 bits.
			if(len > 0xFF){
				out.write(0x82);
				out.write(len >> 8);
			} else if(len > 0x7F){
				out.write(0x81);
			}
			out.write(len);
			out.write(unit.getValue(), 0, len);
		}
		return out.toByteArray();
	}

	public TlvUnit find(int tag){
		int i;
		for(i = 0; i < this.list.size(); ++i){
			if(this.list.get(i).getTag() == tag){
				return this.list.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Parsing stops quietly at the first record whose value would run past the buffer, so the list
	 * keeps only the records before it. The return value is 0 in every case.
	 */
	public int parse(byte[] tlv){
		list.clear();
		int offset =0;
		TlvParseOneTlvResult res;
		
		while(offset < tlv.length) {
			res = this.parseOneTlv(tlv, offset);
			if(res == null) break;
			else{
				list.add(res.tlvUnit);
				offset = res.nextOffset;
			}
		}
		return 0;
	}
	
	public TlvParseOneTlvResult parseOneTlv(byte[] src, int offset){
		TlvGetTagResult getTagRes = getTag(src, offset);
		if(getTagRes == null){
			return null;
		}
		TlvGetLenResult getLenRes = getLen(src, getTagRes.nextOffset);
		if(getLenRes == null){
			return null;
		}
		int nextOffset = getLenRes.nextOffset;
		// Rejects a record whose declared value extends past the end of src, for example len 10
		// with only 4 bytes left.
		if(getLenRes.len < 0 ||  nextOffset + getLenRes.len > src.length){
			return null;
		}
		byte[] value = new byte[getLenRes.len];
		for(int i = 0; i < getLenRes.len; ++i){
			value[i] = src[nextOffset + i];
		}
		nextOffset += getLenRes.len;
		
		TlvUnit unit = new TlvUnit(getTagRes.tag, getLenRes.len, value);
		return new TlvParseOneTlvResult(unit, nextOffset);
	}
}
