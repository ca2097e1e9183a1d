package com.evretec.smartposapi.card;

/**
 * Description:IC 卡事件回调类, 用于返回 Callback<br>
 */
public interface IcCardSearchCallback {

    /**
     * The search timed out.
     */
    public static int RESULT_TIMEOUT = 1;

    /**
     * Error is found while searching for the card.<br>
     */
    public static int RESULT_OTHER_ERROR = -1;

    /**
     * Reader has found an IC card.
     */
    public static int RESULT_SUCCESS = 0;
    /**
     * Reader has find a unknown card
     */
    public static int RESULT_FIND_UNKONW_CARD = 2;

    /**
     * Users can get error info according to return value in this method.<br>
     * @param value the result
     */
    void onSearchResult(int value);
}
