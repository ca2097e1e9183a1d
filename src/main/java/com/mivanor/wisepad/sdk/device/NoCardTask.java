/*
 * A Runnable that reports NO_CARD, with a null data table, to the listener of the controller
 * reached through SelectionCallbacks.
 */
package com.mivanor.wisepad.sdk.device;

class NoCardTask implements Runnable {
   final MSWisepadDeviceController.SelectionCallbacks callbacks;

   NoCardTask(MSWisepadDeviceController.SelectionCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
      // The listener is read when the task runs, and the task does nothing if none is registered
      // at that moment.
      MSWisepadDeviceControllerResponseListener listener = this.callbacks.controller.mMswipeWisepadDeviceControllerResponseListener;
      if(listener != null) {
         listener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.NO_CARD, null);
      }

   }
}
