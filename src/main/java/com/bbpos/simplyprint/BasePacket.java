/*
 * Abstract packet carrying two bytes, the first fixed at construction and the second changeable
 * through setSecondByte; subclasses supply the wire encoding and a copy.
 */
package com.bbpos.simplyprint;

abstract class BasePacket {
	private byte firstByte;
	private byte secondByte;
	
	static {
		byte[] bytes = new byte[] { -59, -9, 42, 108 };
	}
	
	protected BasePacket(byte firstByte, byte secondByte) {
		this.firstByte = firstByte;
		this.secondByte = secondByte;
	}
	
	abstract protected byte[] toBytes();
	abstract protected BasePacket copy();
	
	/**
	 * Delegates to copy instead of Object.clone, so no Cloneable check takes place.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	protected final byte getFirstByte() {
		return firstByte;
	}
	
	protected final byte getSecondByte() {
		return secondByte;
	}

	protected final void setSecondByte(byte secondByte) {
		this.secondByte = secondByte;
	}
}
