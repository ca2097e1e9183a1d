/*
 * A Runnable that moves the controller behind a PinEntryCallbacks into
 * WisePadTransactionState_MAG_Online_Process. It then hands the controller's current cardData,
 * keyed "cardData" in a new Hashtable, to the listener as ON_REQUEST_ONLINEPROCESS.
 */
package com.mivanor.wisepad.sdk.device;

import java.util.Hashtable;

class MagOnlineProcessTask implements Runnable {
   final MSWisepadDeviceController.PinEntryCallbacks callbacks;

   MagOnlineProcessTask(MSWisepadDeviceController.PinEntryCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
      // The state changes before the listener is called, the same order as action 5040 in the
      // message handler.
      MSWisepadDeviceController.updateTransactionState(this.callbacks.controller, WisePadTransactionState.WisePadTransactionState_MAG_Online_Process);
      Hashtable cardDataTable = new Hashtable();
      cardDataTable.put("cardData", this.callbacks.controller.cardData);
      this.callbacks.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, cardDataTable);
   }
}
