package com.bbpos.simplyprint;

/** The check byte of a SimplyPrint frame: CRC-8 (polynomial x^8 + x^2 + x + 1, initial value 0) of its content. */
final class Checksum {
	protected static byte compute(byte[] data) {
		int crc = 0;
		for (int i = 0; i < data.length; i++) {
			crc ^= data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
			}
		}
		return (byte) crc;
	}
}
