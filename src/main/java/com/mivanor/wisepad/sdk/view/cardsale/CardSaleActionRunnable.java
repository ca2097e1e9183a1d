/*
 * Runnable that hands control to the card sale activity's onReset, so a reset can be scheduled as
 * a task instead of called directly.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

final class CardSaleActionRunnable implements Runnable {
    final MSCardSaleActivity activity;

    CardSaleActionRunnable(MSCardSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onReset();
    }
}
