/*
 * Runnable that sends the USE_ICC_CARD result with a null data table to the controller's listener.
 * It is skipped when no listener is set and does not touch the transaction state.
 */
package com.mivanor.wisepad.sdk.device;

class UseIccCardTask implements Runnable {
    final MSWisepadDeviceController owner;

    UseIccCardTask(MSWisepadDeviceController controller) {
        super();
        this.owner = controller;
    }

    @Override
    public void run() {
        MSWisepadDeviceControllerResponseListener listener = owner.mMswipeWisepadDeviceControllerResponseListener;
        if (listener != null) {
            listener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.USE_ICC_CARD, null);
        }
    }
}
