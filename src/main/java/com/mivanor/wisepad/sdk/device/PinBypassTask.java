/*
 * A Runnable that moves the controller behind a PinEntryCallbacks to
 * WisePadTransactionState_Pin_Entry_Results. It then reports PIN_BYPASS to the listener with the
 * current cardData, keyed "cardData" in a new Hashtable.
 */
package com.mivanor.wisepad.sdk.device;

import java.util.Hashtable;

class PinBypassTask implements Runnable {
   final MSWisepadDeviceController.PinEntryCallbacks callbacks;

   PinBypassTask(MSWisepadDeviceController.PinEntryCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
      // The state changes before the result goes out, so the listener call comes last.
      MSWisepadDeviceController.updateTransactionState(this.callbacks.controller, WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results);
      Hashtable cardDataTable = new Hashtable();
      cardDataTable.put("cardData", this.callbacks.controller.cardData);
      this.callbacks.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.PIN_BYPASS, cardDataTable);
   }
}
