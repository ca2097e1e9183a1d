/*
 * Receives NfcDriver search results. state is one of these constants, which share values with
 * NfcDriver.SUCCESS and FAIL, and NfcDriver passes null arrays on failure.
 */
package com.evretec.smartposapi.card.rf;

public abstract interface NfcSearchCallback {
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_TIMEOUT = 1;
	public static final int RESULT_OTHER_ERROR = -1;

	public abstract void onSearchResult(int state, int cardType, byte[] uid,
			byte[] atqa, byte[] sak);
}
