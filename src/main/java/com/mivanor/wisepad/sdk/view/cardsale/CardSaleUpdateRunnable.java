/*
 * Runnable that, when run, reaches through a response handler to its card sale activity and has it
 * finish with the approved outcome.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

final class CardSaleUpdateRunnable implements Runnable {
    final MSCardSaleActivity.ResponseHandler host;

    CardSaleUpdateRunnable(MSCardSaleActivity.ResponseHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.finishApproved();
    }
}
