/*
 * Runnable that asks the listener, found through the status callbacks' controller, to show the
 * PROCESSING message. It does nothing if no listener is registered.
 */
package com.mivanor.wisepad.sdk.device;

class ProcessingStatusTask implements Runnable {
    final MSWisepadDeviceController.StatusCallbacks owner;

    ProcessingStatusTask(MSWisepadDeviceController.StatusCallbacks callbacks) {
        super();
        this.owner = callbacks;
    }

    @Override
    public void run() {
        MSWisepadDeviceControllerResponseListener listener = owner.controller.mMswipeWisepadDeviceControllerResponseListener;
        if (listener != null) {
            listener.onRequestDisplayWispadStatusInfo(MSWisepadDeviceControllerResponseListener.DisplayText.PROCESSING);
        }
    }
}
