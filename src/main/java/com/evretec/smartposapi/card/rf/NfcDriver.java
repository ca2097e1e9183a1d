/*
 * Drives contactless card polling through a lazily created singleton. checkCard records a listener
 * and a deadline, powers the RF field, installs a callback wrapping this driver and starts a
 * background thread. That thread calls RfCommand roughly once a second while rfOpen stays true and
 * it is still the current thread, and it reports a found card, a failure or a timeout through
 * nfcSearchCallback. The flags rfOpen and isStartSearch and the field searchCardThread are shared
 * between caller threads and the polling thread, and stopSearch or nfcPowerOff clear them to end
 * the loop.
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.command.card.RfCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.utils.Log;

public class NfcDriver {
	private static final String TAG = "NfcDriver.class";
	private static NfcDriver self;
	private boolean rfOpen = false;
	private volatile boolean isStartSearch = false;
	private volatile NfcSearchThread searchCardThread = null;

	private NfcSearchCallback nfcSearchCallback = null;
	/** 寻卡截止时间（checkCard 的超时） */
	private volatile long searchDeadline = Long.MAX_VALUE;

	public static final byte CARD_TYPE_RF_NFC = 1;
	public static final int FAIL = -1;
	public static final int SUCCESS = 0;

	private NfcDriver() {
	}

	/**
	 * 结束寻卡
	 */
	private void endSearch() {
		this.rfOpen = false;
		this.isStartSearch = false;
		this.searchCardThread = null;
	}

	/**
	 * Clears state only if the given thread is still the current one, so an older thread that is
	 * finishing cannot cancel a newer search started meanwhile.
	 */
	private synchronized void endSearch(NfcSearchThread thread) {
		if (this.searchCardThread != thread)
			return;
		this.isStartSearch = false;
		this.searchCardThread = null;
	}

	/**
	 * 返回Nfc驱动实例
	 */
	public static NfcDriver getInstance() {
		// The second null check inside the lock keeps two racing first callers from each creating
		// an instance.
		if (self == null) {
			synchronized (NfcDriver.class) {
				if (self == null) {
					self = new NfcDriver();
				}
			}
		}
		return self;
	}

	/**
	 * 搜索卡
	 */
	private void searchCard() {
		// A power-on failure is only logged, and the search still starts.
		try {
			// 上电
			NfcDriver.getInstance().nfcPowerOn((byte) 1);
		} catch (SDKException e1) {
			e1.printStackTrace();
		}
		NfcDriver.getInstance().setRfSearchCallback(
				new SearchCallbackForwarder(this));
		NfcDriver.getInstance().startSearchCard(4);
	}

	/**
	 * 查找射频卡
	 */
	private void searchRFCard() {
		try {
			Log.d(TAG, "searchRFCard--");
			RFSearchResult result = RfCommand.getInstance()
					.searchCard((byte) 1);
			// When a card is found, code 0 is reported with its data. Clearing rfOpen then ends
			// the loop after this pass, and dropping the callback means it fires once.
			if ((result != null) && (nfcSearchCallback != null)) {
				nfcSearchCallback.onSearchResult(0,
						result.getCaryType(),
						result.getSNR(),
						result.getATQA(),
						result.getInfo());
				rfOpen = false;
				nfcSearchCallback = null;
			}
		} catch (SDKException e) {
			Log.e(TAG, "searchRFCard error:" + e.toString());
			e.printStackTrace();
			// A timeout or an empty response counts as no card yet, so rfOpen stays true and
			// polling continues. Any other error code ends polling and reports FAIL.
			if ((SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0].equals(e
					.getErrCode()))
					|| (SDKException.COMMUNICATE_ERR_RESULT_NULL[0].equals(e
							.getErrCode()))) {
				this.rfOpen = true;
			} else {
				this.rfOpen = false;
				NfcSearchCallback callback = nfcSearchCallback;
				if (callback != null) {
					callback.onSearchResult(FAIL, 0, null, null, null);
				}
			}
		} catch (Exception e) {
			this.rfOpen = false;
			NfcSearchCallback callback = nfcSearchCallback;
			if (callback != null) {
				callback.onSearchResult(FAIL, 0, null, null, null);
			}
		}
	}

	/**
	 * 停止查找卡
	 */
	final void stopCheckCard() {
		Log.d("TAG", "stopCheckCard()-------------------------");
		NfcDriver.getInstance().stopSearch(4);
	}

	NfcSearchCallback listener = null;

	public void checkCard(final int timeout, NfcSearchCallback listener) {
		Log.d(TAG, "checkCard---------------------timeout:" + timeout);
		this.listener = listener;
		// The timeout is in seconds: timeout 30 at time T gives a deadline of T+30000 ms, and
		// multiplying by 1000L keeps the product in long arithmetic.
		searchDeadline = System.currentTimeMillis() + timeout * 1000L;
		searchCard();
	}

	/**
	 * 判断Nfc卡是否操作
	 */
	public boolean nfcCardexist(byte type) throws SDKException {
		return RfCommand.getInstance().setRfSleep(type);
	}

	/**
	 * Nfc卡通讯
	 */
	public NfcCommInfo nfcComm(byte type, byte[] info) throws SDKException {
		return RfCommand.getInstance().transceiveNfc(type, info);
	}

	/**
	 * Nfc断电
	 */
	public boolean nfcPowerOff(byte type) throws SDKException {
		// Clearing rfOpen makes the polling thread stop at its next check.
		rfOpen = false;
		nfcSearchCallback = null;
		return RfCommand.getInstance().setRfPolling(type);
	}

	/**
	 * Nfc上电
	 */
	public boolean nfcPowerOn(byte type) throws SDKException {
		return RfCommand.getInstance().setRfField(type);
	}

	public void setRfSearchCallback(NfcSearchCallback nfcSearchCallback) {
		this.nfcSearchCallback = nfcSearchCallback;
	}

	public synchronized void startSearchCard(int type) {
		// Only bit 0x4 enables RF polling, so a type of 4 or 6 sets rfOpen and 2 does not. A new
		// thread starts only if none is current, so repeated calls reuse the running one.
		if ((type & 0x4) == 4) {
			this.rfOpen = true;
		}

		if (this.searchCardThread == null) {
			this.isStartSearch = true;
			this.searchCardThread = new NfcSearchThread();
			this.searchCardThread.start();
		}
	}

	public void stopSearch(int type) {
		Log.e(TAG, "NfcDriver.class stopSearch excute");
		this.rfOpen = false;
		// Nulling searchCardThread fails the running thread's loop condition, so it exits after
		// its current pass.
		this.isStartSearch = false;
		this.searchCardThread = null;
	}

	private class NfcSearchThread extends Thread {
		private NfcSearchThread() {
		}

		public void run() {
			while (NfcDriver.this.isStartSearch && NfcDriver.this.searchCardThread == this) {
				Log.d(TAG, "SearchCardThread  rfOpen:" + rfOpen);
				if (System.currentTimeMillis() > searchDeadline) {
					endSearch(this);
					NfcSearchCallback callback = nfcSearchCallback;
					if (callback != null) {
						callback.onSearchResult(NfcSearchCallback.RESULT_TIMEOUT, 0, null, null, null);
					}
					break;
				}
				// Once rfOpen is false, the shared state is released before the loop breaks.
				if (!NfcDriver.this.rfOpen) {
					endSearch(this);
				}

				if (!NfcDriver.this.rfOpen)
					break;
				searchRFCard();
				try {
					// Pauses one second between polls. An interruption is only logged, and the
					// loop goes on.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void closeCardReader() {
	}
}
