/*
 * Packet whose wire bytes come from PacketCodec.buildSimplePacket, with the first byte as the
 * command and the second as the sub-command.
 */
package com.bbpos.simplyprint;

final class SimpleCommandPacket extends BasePacket {
	static {
		byte[] bytes = new byte[] { 39, 103, 37, 59 };
	}
	
	protected SimpleCommandPacket(byte firstByte, byte secondByte) {
		super(firstByte, secondByte);
	}
	
	@Override
	protected final byte[] toBytes() {
		return PacketCodec.buildSimplePacket(getFirstByte(), getSecondByte());
	}

	/**
	 * Builds a new packet from the same two bytes, and clone returns this copy as well.
	 */
	@Override
	protected final BasePacket copy() {
		return new SimpleCommandPacket(getFirstByte(), getSecondByte());
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
