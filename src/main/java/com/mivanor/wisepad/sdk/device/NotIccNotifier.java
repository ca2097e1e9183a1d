/*
 * A Runnable that reports NOT_ICC, with a null data table, to the listener of the controller
 * reached through CardCheckCallbacks.
 */
package com.mivanor.wisepad.sdk.device;

class NotIccNotifier implements Runnable {
   final MSWisepadDeviceController.CardCheckCallbacks callbacks;

   NotIccNotifier(MSWisepadDeviceController.CardCheckCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
      // The listener is read when the task runs, and the task does nothing if none is registered
      // at that moment.
      MSWisepadDeviceControllerResponseListener listener = this.callbacks.controller.mMswipeWisepadDeviceControllerResponseListener;
      if(listener != null) {
         listener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.NOT_ICC, null);
      }

   }
}
