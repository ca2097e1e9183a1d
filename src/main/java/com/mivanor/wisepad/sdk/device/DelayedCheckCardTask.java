/*
 * Runnable that pauses half a second and then restarts card checking on the controller reached
 * through the callbacks object.
 */
package com.mivanor.wisepad.sdk.device;

class DelayedCheckCardTask implements Runnable {
    final MSWisepadDeviceController.CheckCardCallbacks owner;

    DelayedCheckCardTask(MSWisepadDeviceController.CheckCardCallbacks callbacks) {
        super();
        this.owner = callbacks;
    }

    @Override
    public void run() {
        // Wait briefly before checking the card again
        try {
            Thread.sleep(500L);
        } catch (Exception e) {}

        // cardType is read after the pause, so a value changed during the sleep is the one used.
        owner.controller.checkCard(owner.controller.cardType);
    }
}
