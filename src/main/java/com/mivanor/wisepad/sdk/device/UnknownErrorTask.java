/*
 * A Runnable that reports UNKNOWN_ERROR, with a null data table, to the listener of the controller
 * reached through SelectionCallbacks.
 */
package com.mivanor.wisepad.sdk.device;

class UnknownErrorTask implements Runnable {
   final MSWisepadDeviceController.SelectionCallbacks callbacks;

   UnknownErrorTask(MSWisepadDeviceController.SelectionCallbacks callbacks) {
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
