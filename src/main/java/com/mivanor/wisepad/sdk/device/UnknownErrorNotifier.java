/*
 * A Runnable that reports UNKNOWN_ERROR, with a null data table, to the listener of the controller
 * reached through CardCheckCallbacks.
 */
package com.mivanor.wisepad.sdk.device;

class UnknownErrorNotifier implements Runnable {
   final MSWisepadDeviceController.CardCheckCallbacks callbacks;

   UnknownErrorNotifier(MSWisepadDeviceController.CardCheckCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
      // The listener is read when the task runs, and the task does nothing if none is registered
      // at that moment.
      MSWisepadDeviceControllerResponseListener listener = this.callbacks.controller.mMswipeWisepadDeviceControllerResponseListener;
      if(listener != null) {
         listener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.UNKNOWN_ERROR, null);
      }

   }
}
