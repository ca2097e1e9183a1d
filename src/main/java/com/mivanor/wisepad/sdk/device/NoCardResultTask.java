/*
 * Runnable that reports NO_CARD with no data table to the listener, which it reaches through the
 * status callbacks' controller. It does nothing when no listener is registered.
 */
package com.mivanor.wisepad.sdk.device;

class NoCardResultTask implements Runnable {
    final MSWisepadDeviceController.StatusCallbacks owner;

    NoCardResultTask(MSWisepadDeviceController.StatusCallbacks callbacks) {
        super();
        this.owner = callbacks;
    }

    @Override
    public void run() {
        MSWisepadDeviceControllerResponseListener listener = owner.controller.mMswipeWisepadDeviceControllerResponseListener;
        if (listener != null) {
            listener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.NO_CARD, null);
        }
    }
}
