/*
 * Runnable that puts the controller into the PIN-entry-requested state and prompts the app to
 * collect a PIN, choosing the prompt by card type.
 */
package com.mivanor.wisepad.sdk.device;

class PinEntryRequestTask implements Runnable {
    final MSWisepadDeviceController owner;

    PinEntryRequestTask(MSWisepadDeviceController controller) {
        super();
        this.owner = controller;
    }

    @Override
    public void run() {
        // The state changes even when no listener is registered to receive the prompt.
        MSWisepadDeviceController.setTransactionState(owner, WisePadTransactionState.WisePadTransactionState_Pin_Entry_Request);
        // When magCard is true the app gets the magnetic-stripe PIN prompt; when it is false it
        // gets the ICC PIN prompt. Both send null options.
        if (owner.magCard) {
            MSWisepadDeviceControllerResponseListener listener = owner.mMswipeWisepadDeviceControllerResponseListener;
            if (listener != null) {
                listener.onRequestWisePadCheckCardProcess(MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD, null);
            }
        } else {
            MSWisepadDeviceControllerResponseListener listener = owner.mMswipeWisepadDeviceControllerResponseListener;
            if (listener != null) {
                listener.onRequestWisePadCheckCardProcess(MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD, null);
            }
        }
    }
}
