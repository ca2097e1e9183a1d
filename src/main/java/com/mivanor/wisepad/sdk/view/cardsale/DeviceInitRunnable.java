/*
 * Runnable that binds the CardSaleActivity's device controller; it prints any exception and
 * catches it there, so a failed bind never escapes run().
 */
package com.mivanor.wisepad.sdk.view.cardsale;

class DeviceInitRunnable implements Runnable {
    final CardSaleActivity activity;

    DeviceInitRunnable(CardSaleActivity cardSaleActivity) {
        activity = cardSaleActivity;
    }

    @Override
    public void run() {
        try {
            activity.bindController();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
