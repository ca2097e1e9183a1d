/*
 * Runnable that marks the PIN-entry step as finished and tells the app a PIN was entered, passing
 * the controller's card data.
 */
package com.mivanor.wisepad.sdk.device;

import java.util.Hashtable;

class PinEnteredResultTask implements Runnable {
    final MSWisepadDeviceController.CheckCardCallbacks owner;

    PinEnteredResultTask(MSWisepadDeviceController.CheckCardCallbacks callbacks) {
        super();
        this.owner = callbacks;
    }

    @Override
    public void run() {
        // This is the same state the bypass task sets; only the result code sent afterwards
        // differs.
        MSWisepadDeviceController.setTransactionState(owner.controller, WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results);
        Hashtable map = new Hashtable();
        map.put("cardData", owner.controller.cardData);
        owner.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.PIN_ENTERED, map);
    }
}
