package com.evretec.controller;

import android.content.Context;

import com.evretec.exception.SDKException;

public class ScannerController {

	private Context context = null;

	/**
	 * The first getInstance call decides whether a context is stored. A later getInstance(context)
	 * returns the existing instance unchanged.
	 */
	private static ScannerController scannerController = null;

	private ScannerController() {

	}

	private byte[] QRCodeNonblock() throws SDKException {
		return com.evretec.command.scanner.ScannerCommand.getInstance().readQRCodeNonblock();
	}

	private boolean QRcodeNonblockClose() throws SDKException {
		return com.evretec.command.scanner.ScannerCommand.getInstance().closeQRCodeNonblock();
	}

	private ScannerController(Context context) {
		this.context = context;
	}

	/**
	 * ScannerController instance
	 */
	public static ScannerController getInstance() {
		if (scannerController == null) {
			synchronized (ScannerController.class) {
				if (scannerController == null) {
					scannerController = new ScannerController();
				}
			}
		}
		return scannerController;
	}

	/**
	 * ScannerController instance
	 * 
	 * @param context
	 *            Context whose application context is kept
	 */
	public static ScannerController getInstance(Context context) {
		if (scannerController == null) {
			synchronized (ScannerController.class) {
				if (scannerController == null) {
					scannerController = new ScannerController(
							context.getApplicationContext());
				}
			}
		}
		return scannerController;
	}

	/**
	 * Scanning QR code
	 * 
	 * @param time_out
	 *            Timeout
	 * @return QR code information
	 * @throws SDKException
	 */
	public byte[] QRCode(byte time_out) throws SDKException {
		return com.evretec.command.scanner.ScannerCommand.getInstance().scanQRCode(time_out);
	}

	/**
	 * Scanner code, polling until data arrives or the time runs out
	 * @param time
	 *            Timeout in seconds
	 * @return scanned data
	 * @throws SDKException
	 */
	public byte[] QRCode2(byte time) throws SDKException {

		// time is a byte, so the wait is at most 127 seconds. Zero or a negative value skips the
		// loop and fails with a timeout at once.
		long timebegin = time * 1000;
		byte[] data = null;
		long beginTime = System.currentTimeMillis();
		while (System.currentTimeMillis() - beginTime < timebegin) {
			try {
				// Each poll sleeps 50 ms first, so the earliest read happens 50 ms after the call.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Non-blocking read scan barcode data
			data = QRCodeNonblock();
			if (data != null) {
				// The non-blocking read is closed on both the data path and the timeout path.
				QRcodeNonblockClose();
				return data;
			}
		}
		System.out.println("超时啦");
		QRcodeNonblockClose();
		throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
	}

}
