/*
 * Runnable that calls the MSEMICardSaleActivity's onReset, so the reset can be posted or scheduled
 * instead of run inline.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

class ProcessRunnable implements Runnable {
    final MSEMICardSaleActivity activity;

    ProcessRunnable(MSEMICardSaleActivity mSEMICardSaleActivity) {
        activity = mSEMICardSaleActivity;
    }

    @Override
    public void run() {
        activity.onReset();
    }
}
