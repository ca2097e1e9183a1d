/*
 * A Runnable that reports PIN_ENTERED to the controller's listener, with the controller's current
 * cardData keyed "cardData" in a new Hashtable.
 */
package com.mivanor.wisepad.sdk.device;

import java.util.Hashtable;

class PinEnteredNotifier implements Runnable {
   final MSWisepadDeviceController controller;

   PinEnteredNotifier(MSWisepadDeviceController controller) {
      this.controller = controller;
   }

   @Override
   public void run() {
      MSWisepadDeviceControllerResponseListener listener;
      // The table is built even when no listener is set, and the null check below then skips the
      // callback.
      Hashtable cardDataTable = new Hashtable();
      cardDataTable.put("cardData", this.controller.cardData);
      listener = this.controller.mMswipeWisepadDeviceControllerResponseListener;
      if(listener != null) {
         listener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.PIN_ENTERED, cardDataTable);
      }

   }
}
