/*
 * Decodes device response frames into controller callbacks. parseResponse switches on the frame
 * type. The handled types share a payload layout: the first byte holds a card-inserted flag in its
 * high nibble and a mask-byte count in its low nibble, and optional fields follow the mask bytes
 * in bit order. Handlers record the frame type through updateStatus before their callback.
 * Payloads too short for their fields throw, and the exception is caught and reported through
 * onUnknown.
 */
package com.bbpos.simplyprint;

import java.util.Hashtable;

final class ResponseParser {
	/**
	 * Type byte of the last frame passed to updateStatus; it is zero before any response and after
	 * resetStatus.
	 */
	private byte status;
	
	private SimplyPrintController controller;
	
	static {
		byte[] bytes = new byte[] { -60, 29, 69, 113 };
	}
	
	protected ResponseParser(SimplyPrintController controller) {
		this.controller = controller;
	}
	
	protected final byte getStatus() {
		return status;
	}
	
	protected final void resetStatus() {
		status = 0;
	}
	
	/**
	 * Always stores the type, but calls controller.setStatus only when the card-inserted flag is
	 * set.
	 */
	private void updateStatus(Frame frame, boolean cardInserted) {
		status = frame.getType();
		byte[] data = frame.getPayload();
		if(cardInserted) {
			controller.setStatus(status);
		}
	}
	
	protected final synchronized void parseResponse(Frame frame) {
		byte type = frame.getType();
		switch (type) {
		case 0x5F:
			try {
				byte[] data = frame.getPayload();
				
				// This header layout is the same in every case: a nonzero high nibble sets the
				// card flag, and the low nibble gives 0 to 15 mask bytes starting at index 1. A
				// first byte of 0x11 means inserted with one mask byte, so fields begin at index
				// 2.
				boolean isCardInserted = (data[0] & 0xF0) != 0;
				
				int messageLength = data[0] & 0x0F;
				byte[] messageBytes = new byte[messageLength];
				System.arraycopy(data, 1, messageBytes, 0, messageBytes.length);
				int offset = messageLength + 1;
				
				// Each present field takes one byte, in bit order 0x80, 0x40, 0x20; an absent
				// field is -1 and does not advance offset. With mask 0xE0 and field bytes 03 03 00
				// the result is SUCCESS, while 03 04 00 calls reportError.
				int nStatus1 = (messageBytes.length > 0 ? (messageBytes[0] & 0x80) != 0 : false) ? data[offset++] & 0xff : -1;
				int ret2 = (messageBytes.length > 0 ? (messageBytes[0] & 0x40) != 0 : false) ? data[offset++] & 0xff : -1;
				// Read as a signed byte; only values 0 to 3 lead to a report, so an absent field
				// or any other value reports nothing.
				int nReturn = (messageBytes.length > 0 ? (messageBytes[0] & 0x20) != 0 : false) ? data[offset++] : -1;
				
				updateStatus(frame, isCardInserted);
				
				if(nReturn == 0) {
					// Success
					if(nStatus1 != ret2) {
						controller.reportError();
					} else {
						controller.reportResult(SimplyPrintController.PrinterResult.SUCCESS);
					}
				} else if(nReturn == 1) {
					// No Paper
					controller.reportResult(SimplyPrintController.PrinterResult.NO_PAPER);
				} else if(nReturn == 2) {
					// Wrong Command
					controller.reportResult(SimplyPrintController.PrinterResult.WRONG_CMD);
				} else if(nReturn == 3) {
					// Overheat
					controller.reportResult(SimplyPrintController.PrinterResult.OVERHEAT);
				}
			} catch(Exception e) {
				// Covers payloads shorter than their mask promises; an empty payload already
				// throws ArrayIndexOutOfBoundsException at data[0].
				e.printStackTrace();
				controller.onUnknown(type);
			}
			break;
		case 0x5B:
			try {
				byte[] data = frame.getPayload();
				
				boolean isCardInserted = (data[0] & 0xF0) != 0;
				
				int messageLength = data[0] & 0x0F;
				byte[] messageBytes = new byte[messageLength];
				System.arraycopy(data, 1, messageBytes, 0, messageBytes.length);
				
				updateStatus(frame, isCardInserted);
				// Only the header is read here; the mask bits and any fields are ignored.
				controller.onCommandAck();
			} catch(Exception e) {
				e.printStackTrace();
				controller.onUnknown(type);
			}
			break;
		case 0x63:
			try {
				byte[] data = frame.getPayload();
				
				boolean isCardInserted = (data[0] & 0xF0) != 0;
				
				int messageLength = data[0] & 0x0F;
				byte[] messageBytes = new byte[messageLength];
				System.arraycopy(data, 1, messageBytes, 0, messageBytes.length);
				int offset = messageLength + 1;
				
				// The && skips the read when bit 0x80 is clear, leaving charging false and offset
				// unchanged; with the bit set, only a zero byte means charging.
				boolean isCharging = (messageBytes.length > 0 ? (messageBytes[0] & 0x80) != 0 : false) && data[offset++] == 0;
				
				updateStatus(frame, isCardInserted);
				controller.onChargingState(isCharging);
			} catch(Exception e) {
				e.printStackTrace();
				controller.onUnknown(type);
			}
			break;
		case 0x65:
			try {
				byte[] data = frame.getPayload();
				
				boolean isCardInserted = (data[0] & 0xF0) != 0;
				
				int messageLength = data[0] & 0x0F;
				byte[] messageBytes = new byte[messageLength];
				System.arraycopy(data, 1, messageBytes, 0, messageBytes.length);
				int offset = messageLength + 1;
				
				// Unsigned 0 to 255, or -1 when bit 0x80 is clear.
				int count = (messageBytes.length > 0 ? (messageBytes[0] & 0x80) != 0 : false) ?  data[offset++] & 0xff : -1;
				
				updateStatus(frame, isCardInserted);
				controller.onCount(count);
			} catch(Exception e) {
				e.printStackTrace();
				controller.onUnknown(type);
			}
			break;
		case 0x59:
			try {
				byte[] data = frame.getPayload();
				
				boolean isCardInserted = (data[0] & 0xF0) != 0;
				
				int messageLength = data[0] & 0x0F;
				byte[] messageBytes = new byte[messageLength];
				System.arraycopy(data, 1, messageBytes, 0, messageBytes.length);
				int offset = messageLength + 1;
				
				int status = -1;
				boolean stop = false;
				if(messageBytes.length > 0 ? (messageBytes[0] & 0x80) != 0 : false) {
					status = data[offset++] & 0xff;
				}
				if(messageBytes.length > 0 ? (messageBytes[0] & 0x40) != 0 : false) {
					stop = data[offset++] != 0 ? true : false;
				}
				
				// Without a status byte the frame is reported as unknown and the stored status is
				// left alone; otherwise the status is passed one lower, so 1 arrives as 0.
				if (status >= 0) {
					updateStatus(frame, isCardInserted);
					
					controller.onStatusUpdate(status - 1, stop);
				} else {
					controller.onUnknown(type);
				}
			} catch(Exception e) {
				e.printStackTrace();
				controller.onUnknown(type);
			}
			break;
		case 0x09:
			try {
				byte[] data = frame.getPayload();
				
				boolean isCardInserted = (data[0] & 0xF0) != 0;
				
				int messageLength = data[0] & 0x0F;
				byte[] messageBytes = new byte[messageLength];
				System.arraycopy(data, 1, messageBytes, 0, messageBytes.length);
				int offset = messageLength + 1;
				
				// A present flag becomes "true" only for a byte equal to 1 and "false" otherwise;
				// an absent flag stays an empty string.
				String isPluggedIn = (messageBytes.length > 0 ? (messageBytes[0] & 0x80) != 0 : false) ? ("" + (data[offset++] == 1)) : "";
				String isCharging = (messageBytes.length > 0 ? (messageBytes[0] & 0x40) != 0 : false) ? ("" + (data[offset++] == 1)) : "";
				String batteryLevel = "";
				
				if((messageBytes.length > 0 ? (messageBytes[0] & 0x20) != 0 : false)) {
					byte[] msg = new byte[2];
					System.arraycopy(data, offset, msg, 0, msg.length);
					// The two bytes are read big-endian through hex: 0x0F00 is 3840, which scales
					// to 908.38, rounds to 908 and is stored as "0.908".
					double rawValue = Integer.parseInt(PacketCodec.toHex(msg), 16);
					// Scale the two-byte raw reading and round it to three decimals
					batteryLevel += Math.round(rawValue / 47.0 * 69.0 / 5.0 * 3.3 / 4.096) / 1000.0;
					offset += 2;
				}
				
				String bootloaderVersion = "";
				if ((messageBytes.length > 0 ? (messageBytes[0] & 0x10) != 0 : false)) {
				    // Each version field is a length byte followed by that many bytes, decoded
				    // with the platform default charset; a length byte above 0x7F is negative,
				    // throws, and ends in onUnknown.
				    byte len = data[offset++];
				    byte[] msg = new byte[len];
					System.arraycopy(data, offset, msg, 0, msg.length);
				    bootloaderVersion = new String(msg);
				    offset += len;
				}
				String firmwareVersion = "";
				if (messageBytes.length > 0 ? (messageBytes[0] & 0x08) != 0 : false) {
				    byte len = data[offset++];
				    byte[] msg = new byte[len];
					System.arraycopy(data, offset, msg, 0, msg.length);
				    firmwareVersion = new String(msg);
				    offset += len;
				}
				String hardwareVersion = "";
				if (messageBytes.length > 0 ? (messageBytes[0] & 0x04) != 0 : false) {
				    byte len = data[offset++];
				    byte[] msg = new byte[len];
					System.arraycopy(data, offset, msg, 0, msg.length);
				    hardwareVersion = new String(msg);
				    offset += len;
				}
				String serialNumber = "";
				if (messageBytes.length > 0 ? (messageBytes[0] & 0x02) != 0 : false) {
				    // Same length-prefixed form, but the bytes are kept as lowercase hex.
				    byte[] msg = new byte[data[offset++]];
					System.arraycopy(data, offset, msg, 0, msg.length);
				    serialNumber = PacketCodec.toHex(msg);
				}
				// All seven keys are always put, with empty strings for absent fields, since
				// Hashtable rejects null values.
				Hashtable<String, String> deviceInfoHashtable = new Hashtable<String, String>();
				deviceInfoHashtable.put("productId", serialNumber);
				deviceInfoHashtable.put("firmwareVersion", firmwareVersion);
				deviceInfoHashtable.put("bootloaderVersion", bootloaderVersion);
				deviceInfoHashtable.put("hardwareVersion", hardwareVersion);
				deviceInfoHashtable.put("isUsbConnected", isPluggedIn);
				deviceInfoHashtable.put("isCharging", isCharging);
				deviceInfoHashtable.put("batteryLevel", batteryLevel);
				
				updateStatus(frame, isCardInserted);
				controller.onDeviceInfo(deviceInfoHashtable);
			} catch(Exception e) {
				e.printStackTrace();
				controller.onUnknown(type);
			}
			break;
		// Other frame types are ignored without any callback.
		default:
			break;
		}
	}
}
