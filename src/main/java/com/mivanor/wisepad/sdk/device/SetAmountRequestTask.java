/*
 * Runnable that prompts the controller's listener to supply the amount by sending the SET_AMOUNT
 * step with null options. Unlike the PIN tasks, it leaves the transaction state unchanged.
 */
package com.mivanor.wisepad.sdk.device;

class SetAmountRequestTask implements Runnable {
    final MSWisepadDeviceController owner;

    SetAmountRequestTask(MSWisepadDeviceController controller) {
        super();
        this.owner = controller;
    }

    @Override
    public void run() {
        MSWisepadDeviceControllerResponseListener listener = owner.mMswipeWisepadDeviceControllerResponseListener;
        if (listener != null) {
            listener.onRequestWisePadCheckCardProcess(MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SET_AMOUNT, null);
        }
    }
}
