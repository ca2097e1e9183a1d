package com.bbpos.simplyprint;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bbpos.printer.PrinterLink;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The SimplyPrint Bluetooth printer: opens the Bluetooth (v2) link, sends the printer its frames (PacketCodec) and
 * hands the printer's answers, once ResponseParser has read them, to the application's listener.
 * A print job sends the data in numbered packets, each acknowledged by the printer, then the print command with the
 * number of packets; the printer answers with the result.
 */
public class SimplyPrintController {
	public static enum PrinterResult { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT }
	public static enum Error { UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID, CRC_ERROR, FAIL_TO_START_BTV2, COMM_LINK_UNINITIALIZED, BTV2_ALREADY_STARTED }
	public static enum BatteryStatus { LOW, CRITICALLY_LOW }
	
	public interface SimplyPrintControllerListener {
		public void onReturnPrinterResult(PrinterResult result);
		public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
		public void onBatteryLow(BatteryStatus batteryStatus);
		public void onError(Error error);
	}
	
	static final byte CMD_DEVICE_INFO = 0x08;
	static final byte CMD_PRINT_DATA = 0x5A;
	static final byte CMD_PRINT = 0x5E;
	static final int DATA_SIZE = 256;
	static final int MAX_PACKETS = 0x7F;
	
	private final SimplyPrintControllerListener listener;
	private final ResponseParser parser;
	private final PrinterLink link;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final LinkedList<byte[]> pendingData = new LinkedList<byte[]>();
	private int packetCount;
	private int packetsSent;
	private boolean printing;
	private boolean awaitingResult;
	private byte status;
	
	public SimplyPrintController(Context context, SimplyPrintControllerListener listener) {
		this.listener = listener;
		parser = new ResponseParser(this);
		PacketCodec.controller = this;
		link = new PrinterLink(context, new PrinterLink.Receiver() {
			@Override
			public void onReceive(byte[] data) {
				receive(data);
			}
		});
	}
	
	public void startBTv2(BluetoothDevice device) {
		if (link.isConnected()) {
			listener.onError(Error.BTV2_ALREADY_STARTED);
		} else if (!link.connect(device)) {
			listener.onError(Error.FAIL_TO_START_BTV2);
		}
	}
	
	public void stopBTv2() {
		link.close();
	}
	
	public void getDeviceInfo() {
		send(new SimpleCommandPacket(CMD_DEVICE_INFO, (byte) 0x00).toBytes());
	}
	
	/** Prints the data (the printer's own command and raster bytes); the result comes to onReturnPrinterResult. */
	public void print(byte[] data) {
		if (printing) {
			listener.onError(Error.DEVICE_BUSY);
			return;
		}
		int count = (data.length + DATA_SIZE - 1) / DATA_SIZE;
		if (count == 0 || count > MAX_PACKETS) {
			listener.onError(Error.INPUT_OUT_OF_RANGE);
			return;
		}
		pendingData.clear();
		for (int offset = 0; offset < data.length; offset += DATA_SIZE) {
			byte[] part = new byte[Math.min(DATA_SIZE, data.length - offset)];
			System.arraycopy(data, offset, part, 0, part.length);
			pendingData.add(part);
		}
		packetCount = count;
		packetsSent = 0;
		printing = true;
		awaitingResult = false;
		sendNext();
	}
	
	private void sendNext() {
		if (!pendingData.isEmpty()) {
			packetsSent++;
			send(PacketCodec.buildPacket(CMD_PRINT_DATA, (byte) packetsSent, pendingData.removeFirst()));
		} else {
			awaitingResult = true;
			send(new SimpleCommandPacket(CMD_PRINT, (byte) packetCount).toBytes());
		}
	}
	
	private void send(byte[] bytes) {
		if (!link.isConnected()) {
			printing = false;
			listener.onError(Error.COMM_LINK_UNINITIALIZED);
			return;
		}
		link.write(bytes);
	}
	
	private void receive(byte[] data) {
		byte[] frameBytes = null;
		synchronized (received) {
			received.write(data, 0, data.length);
			byte[] buffer = received.toByteArray();
			int start = -1;
			for (int i = 0; i < buffer.length; i++) {
				if (start < 0) {
					if (buffer[i] == (byte) 0xaa) {
						start = i;
					}
				} else if (buffer[i] == (byte) 0xcc) {
					i++;
				} else if (buffer[i] == (byte) 0xbb) {
					frameBytes = new byte[i - start - 1];
					System.arraycopy(buffer, start + 1, frameBytes, 0, frameBytes.length);
					received.reset();
					received.write(buffer, i + 1, buffer.length - i - 1);
					break;
				}
			}
		}
		if (frameBytes != null) {
			Frame frame = Frame.fromBytes(frameBytes);
			if (frame == null) {
				listener.onError(Error.CRC_ERROR);
			} else {
				parser.parseResponse(frame);
			}
			receive(new byte[0]);
		}
	}
	
	//-----------called by PacketCodec and ResponseParser-----------//
	
	/** Drops what is left of earlier answers before a new frame goes out. */
	void flush() {
		synchronized (received) {
			received.reset();
		}
	}
	
	void setStatus(byte status) {
		this.status = status;
	}
	
	void onCommandAck() {
		if (printing && !awaitingResult) {
			sendNext();
		}
	}
	
	void reportResult(PrinterResult result) {
		printing = false;
		listener.onReturnPrinterResult(result);
	}
	
	/** The printer says it succeeded but printed another number of packets than it was sent. */
	void reportError() {
		printing = false;
		listener.onError(Error.UNKNOWN);
	}
	
	void onUnknown(byte type) {
		listener.onError(Error.UNKNOWN);
	}
	
	void onChargingState(boolean isCharging) {
		DebugLog.log("charging: " + isCharging);
	}
	
	void onCount(int count) {
		DebugLog.log("count: " + count);
	}
	
	/** Battery status (0 low, 1 critically low, -1 normal); a printer that stops drops the rest of the job. */
	void onStatusUpdate(int batteryStatus, boolean stop) {
		if (batteryStatus >= 0 && batteryStatus < BatteryStatus.values().length) {
			listener.onBatteryLow(BatteryStatus.values()[batteryStatus]);
		}
		if (stop) {
			pendingData.clear();
			printing = false;
		}
	}
	
	void onDeviceInfo(Hashtable<String, String> deviceInfo) {
		listener.onReturnDeviceInfo(deviceInfo);
	}
}
