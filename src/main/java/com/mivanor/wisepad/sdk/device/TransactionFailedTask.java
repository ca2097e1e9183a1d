/*
 * A Runnable that reports TRANSACTION_FAILED to the listener of the controller behind
 * TransactionCallbacks, passing the controller's current cardData keyed "cardData" in a new
 * Hashtable.
 */
package com.mivanor.wisepad.sdk.device;

import java.util.Hashtable;

class TransactionFailedTask implements Runnable {
   final MSWisepadDeviceController.TransactionCallbacks callbacks;

   TransactionFailedTask(MSWisepadDeviceController.TransactionCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
      // No transaction state is changed here; only the result and the card data go out.
      Hashtable cardDataTable = new Hashtable();
      cardDataTable.put("cardData", this.callbacks.controller.cardData);
      this.callbacks.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.TRANSACTION_FAILED, cardDataTable);
   }
}
