/*
 * Delegates to BytesUtil's BCD conversions, so digit and padding rules are BytesUtil's.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import com.evretec.smartposapi.systemupdate.util.BytesUtil;

public class BcdPacker implements IPacker {
	@Override
	public byte[] pack(String value) {

		return BytesUtil.str2Bcd(value);
	}

	@Override
	public String unpack(byte[] value) {

		return BytesUtil.bcd2str(value);
	}
}
