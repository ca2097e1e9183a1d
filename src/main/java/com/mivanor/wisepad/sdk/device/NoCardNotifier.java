/*
 * A Runnable that reports NO_CARD, with a null data table, to the listener of the controller
 * reached through CardCheckCallbacks.
 */
package com.mivanor.wisepad.sdk.device;

class NoCardNotifier implements Runnable {
   final MSWisepadDeviceController.CardCheckCallbacks callbacks;

   NoCardNotifier(MSWisepadDeviceController.CardCheckCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
      MSWisepadDeviceControllerResponseListener listener = this.callbacks.controller.mMswipeWisepadDeviceControllerResponseListener;
      // The listener is read when the task runs, and the task does nothing if none is registered
      // at that moment.
      if(listener != null) {
         listener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.NO_CARD, null);
      }

   }
}
