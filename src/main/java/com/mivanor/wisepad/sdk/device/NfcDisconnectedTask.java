/*
 * Runnable that tells the controller's listener, if one is set, that the NFC card disconnected,
 * passing the stored NFC data.
 */
package com.mivanor.wisepad.sdk.device;

class NfcDisconnectedTask implements Runnable {
    /**
     * There is no constructor, so this field must be assigned before run is called.
     */
    MSWisepadDeviceController owner;

    @Override
    public void run() {
        MSWisepadDeviceController controller = this.owner;
        MSWisepadDeviceControllerResponseListener listener = controller.mMswipeWisepadDeviceControllerResponseListener;
        if (listener != null) {
            listener.onReturnNfcDetectCardResult(MSWisepadDeviceControllerResponseListener.NfcDetectCardResult.NFC_CARD_DISCONNECTED, controller.nfcData);
        }
    }
}
