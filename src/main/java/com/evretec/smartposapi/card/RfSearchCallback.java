/*
 * Receives the outcome of a contactless card search: a RESULT code, a CARD_TYPE value, and the
 * card's ATQA and SAK bytes.
 */
package com.evretec.smartposapi.card;

public interface RfSearchCallback {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_TIMEOUT = 1;
    public static final int RESULT_OTHER_ERROR = -1;

    public static final int CARD_TYPE_A = 0x14;
    public static final int CARD_TYPE_B = 0x24;
    public static final int CARD_TYPE_M1 = 0x44;
    public static final int CARD_TYPE_MULTI = 0x84;
    public static final int CARD_TYPE_UNKNOWN = 0xFF;

    void onSearchResult(int resultCode, int cardType, byte[] ATQA, byte[] SAK);
}
