/*
 * Runnable that moves the controller into the magnetic-card online-processing state and then asks
 * the app to process the transaction online, handing over the card data.
 */
package com.mivanor.wisepad.sdk.device;

import java.util.Hashtable;

class OnlineProcessRequestTask implements Runnable {
    final MSWisepadDeviceController.CheckCardCallbacks owner;

    OnlineProcessRequestTask(MSWisepadDeviceController.CheckCardCallbacks callbacks) {
        super();
        this.owner = callbacks;
    }

    @Override
    public void run() {
        MSWisepadDeviceController.setTransactionState(owner.controller, WisePadTransactionState.WisePadTransactionState_MAG_Online_Process);
        Hashtable map = new Hashtable();
        // Hashtable rejects null values, so cardData must already be set or put throws before the
        // listener is called.
        map.put("cardData", owner.controller.cardData);
        owner.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, map);
    }
}
