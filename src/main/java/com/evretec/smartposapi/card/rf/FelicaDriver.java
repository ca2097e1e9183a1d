/*
 * Polls a FeliCa reader on a background thread until a card answers, the timeout passes or an
 * error occurs, and forwards single commands to FelicaCommand. searchCard creates at most one
 * FelicaSearchThread at a time. The caller and the thread share innerSearchThread and isSearching,
 * and the thread exits once either no longer names it. Each search reports to its callback at most
 * once, because every report first passes endSearch(thread), which succeeds only for the thread
 * still registered. init, communicate and powerOff go straight to FelicaCommand without touching
 * the search state.
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.command.card.FelicaCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class FelicaDriver {
	/**
	 * Result codes passed as the state argument of SearchCardCallback.onSearchResult.
	 */
	public static final int FAILED = -1;
	public static final int OVERTIME = 1;
	public static final int SUCCESS = 0;
	public static final byte FELICA_REQ_NO_REQUEST = 0;
	public static final byte FELICA_REQ_SYSTEM_CODE = 1;
	public static final byte FELICA_REQ_COM_PERFORMANCE = 2;

	public static final byte FELICA_1_SLOT = 1;
	public static final byte FELICA_2_SLOTS = 2;
	public static final byte FELICA_4_SLOTS = 4;
	public static final byte FELICA_8_SLOTS = 8;
	public static final byte FELICA_16_SLOTS = 16;

	private static FelicaDriver self;
	/**
	 * Thread currently polling, or null; a running thread stops as soon as this field no longer
	 * refers to it.
	 */
	private volatile FelicaSearchThread innerSearchThread;
	private volatile boolean isSearching = false;

	/**
	 * Clears the search state without locking of its own; the shown callers are all synchronized
	 * methods.
	 */
	private void endSearch() {
		isSearching = false;
		innerSearchThread = null;
	}

	/**
	 * Lets a search thread end the search only if it is still the registered one, and returns
	 * false otherwise so the caller skips its callback. For example, after stopSearch and a new
	 * searchCard, the old thread can neither clear the new search nor report.
	 */
	private synchronized boolean endSearch(FelicaSearchThread thread) {
		if (innerSearchThread != thread)
			return false;
		endSearch();
		return true;
	}

	public static synchronized FelicaDriver getInstance() {
		if (self == null)
			self = new FelicaDriver();

		return self;
	}

	private List<FelicaInfo> search(byte mode, byte systemCode, byte timeSlot, byte slotCount)
			throws SDKException {
		return FelicaCommand.getInstance().search(mode, systemCode, timeSlot, slotCount);
	}

	public byte[] communicate(byte[] data) throws SDKException {
		return FelicaCommand.getInstance().communicate(data);

	}

	public boolean init() throws SDKException {
		Log.d("tag", "FelicaDriver init()");
		return FelicaCommand.getInstance().init();
	}

	public boolean powerOff() throws SDKException {
		return FelicaCommand.getInstance().powerOff();
	}

	/**
	 * Starts polling only when no search thread exists; a call during an active search is ignored
	 * and keeps the earlier parameters and callback. timeOut is in milliseconds, compared against
	 * System.currentTimeMillis.
	 */
	public synchronized void searchCard(byte requestCode, byte systemCode, byte timeSlot, byte slotCount,
			SearchCardCallback callback, long timeOut) {
		if (this.innerSearchThread == null) {
			this.isSearching = true;
			this.innerSearchThread = new FelicaSearchThread(requestCode, systemCode, timeSlot, slotCount, callback,
					timeOut);
			this.innerSearchThread.start();
		}
	}

	/**
	 * Clears the shared state so the running thread leaves its loop at the next check without
	 * calling back.
	 */
	public synchronized void stopSearch() {
		endSearch();
	}

	public interface SearchCardCallback {
		public void onSearchResult(int state, List<FelicaInfo> infoList);
	}

	private class FelicaSearchThread extends Thread {
		private long startTime;

		private byte timeSlot;
		private byte systemCode;
		private byte requestCode;
		private byte slotCount;
		private FelicaDriver.SearchCardCallback callback;
		private long timeout;

		private FelicaSearchThread(byte requestCode, byte systemCode, byte timeSlot, byte slotCount,
				FelicaDriver.SearchCardCallback callback, long timeOut) {
			this.requestCode = requestCode;
			this.systemCode = systemCode;
			this.timeSlot = timeSlot;
			this.slotCount = slotCount;
			this.callback = callback;
			this.timeout = timeOut;
			// The start time is fixed at construction, so the timeout counts from searchCard, not
			// from when run begins.
			this.startTime = System.currentTimeMillis();
		}

		public void run() {
			List<FelicaInfo> result = new ArrayList<FelicaInfo>();

			while (isSearching && innerSearchThread == this) {
				// Strict greater-than: with timeout 3000, a check at 3000 ms elapsed still
				// searches and one at 3001 ms reports OVERTIME; the 100 ms sleep plus command time
				// make the real cutoff coarser.
				if (System.currentTimeMillis() - this.startTime > this.timeout) {
					if (endSearch(this) && this.callback != null)
						this.callback.onSearchResult(FelicaDriver.OVERTIME, result);

					break;
				}
				try {
					result = FelicaDriver.this.search(this.requestCode, this.systemCode, this.timeSlot, this.slotCount);
					Log.e("", "size-----" + result.size());
					// An empty list is not a result, so the loop sleeps and polls again.
					if ((result != null) && (result.size() > 0)) {
						if (endSearch(this) && this.callback != null) {
							this.callback.onSearchResult(FelicaDriver.SUCCESS, result);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception ends the search with FAILED, passing the list from the last
					// poll that returned, or the initial empty list.
					if (endSearch(this) && this.callback != null)
						this.callback.onSearchResult(FelicaDriver.FAILED, result);
				}

				// Sleeps even after a result; the loop condition then fails because endSearch has
				// cleared innerSearchThread.
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
