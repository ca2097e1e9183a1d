/*
 * Runnable that marks the PIN-entry step as finished and tells the app the cardholder bypassed PIN
 * entry, passing the controller's card data.
 */
package com.mivanor.wisepad.sdk.device;

import java.util.Hashtable;

class PinBypassResultTask implements Runnable {
    final MSWisepadDeviceController.CheckCardCallbacks owner;

    PinBypassResultTask(MSWisepadDeviceController.CheckCardCallbacks callbacks) {
        super();
        this.owner = callbacks;
    }

    @Override
    public void run() {
        MSWisepadDeviceController.setTransactionState(owner.controller, WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results);
        Hashtable map = new Hashtable();
        // Hashtable throws on a null value, so cardData must be set before this task runs.
        map.put("cardData", owner.controller.cardData);
        owner.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.PIN_BYPASS, map);
    }
}
