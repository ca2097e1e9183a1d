package com.evretec.smartposapi.card;

/**
 *
 * 此类用于返回 Magcard event Callback<br>
 * */
public interface MagCardSearchCallback {

	/**
	 * This value means Timeout. Maybe no card is swipped.
	 */
	public static int RESULT_TIMEOUT = 1;

	/**
	 * Error is found in "searchMagCard()."
	 */
	public static int RESULT_OTHER_ERROR = -1;

	/**
	 * Reader has read card track data succesfully.
	 */
	public static int RESULT_SUCCESS = 0;

	/**
	 * Users can get error info according to return value in this method.<br>
	 * @param resultCode the result
	 */
	public void onSearchResult(int resultCode);
}
