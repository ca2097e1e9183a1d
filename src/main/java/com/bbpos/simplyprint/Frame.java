package com.bbpos.simplyprint;

import java.io.ByteArrayOutputStream;

/**
 * One frame from the printer: 0xAA | stuffed( TYPE, LENhi, LENlo, PAYLOAD, CHK ) | 0xBB, where CHK is
 * Checksum.compute of TYPE .. PAYLOAD and stuffing puts 0xCC before any 0xAA, 0xBB or 0xCC inside.
 */
final class Frame {
	private final byte type;
	private final byte[] payload;
	
	protected Frame(byte type, byte[] payload) {
		this.type = type;
		this.payload = payload;
	}
	
	protected final byte getType() {
		return type;
	}
	
	protected final byte[] getPayload() {
		return payload;
	}
	
	/** The frame in the bytes between 0xAA and 0xBB (still stuffed), or null if its length or CHK is wrong. */
	protected static Frame fromBytes(byte[] stuffed) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < stuffed.length; i++) {
			if (stuffed[i] == (byte) 0xcc && i + 1 < stuffed.length) {
				i++;
			}
			baos.write(stuffed[i]);
		}
		byte[] content = baos.toByteArray();
		if (content.length < 4) {
			return null;
		}
		int length = (content[1] & 0xff) << 8 | (content[2] & 0xff);
		if (content.length != length + 4) {
			return null;
		}
		byte[] checked = new byte[length + 3];
		System.arraycopy(content, 0, checked, 0, checked.length);
		if (Checksum.compute(checked) != content[content.length - 1]) {
			return null;
		}
		byte[] payload = new byte[length];
		System.arraycopy(content, 3, payload, 0, length);
		return new Frame(content[0], payload);
	}
}
