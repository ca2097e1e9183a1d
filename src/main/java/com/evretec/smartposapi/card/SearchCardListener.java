package com.evretec.smartposapi.card;

/**
 * Listener for search card results.
 */
public class SearchCardListener {

    /**
     * When search a card finished, it will invoke this method to send the
     * result
     *
     * @param status The result of search a card
     */
    public void onFindICFinish(int status) {
    }

    /**
     * When search a RF-card finished, it will invoke this method to send the
     * result
     *
     * @param status   Status indicates if the operation is successful
     * @param cardType The type of the RF-card.
     * @param uid      The UID of the RF-card.
     */
    public void onFindRFFinish(int status, int cardType, byte[] uid) {
    }

    /**
     * When search a magnetic card finished, it will invoke this method to send the result
     *
     * @param status Status indicates if the operation is successful
     */
    public void onSwipeCardFinish(int status) {
    }
}
