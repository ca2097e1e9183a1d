/*
 * A Runnable that asks the listener of the controller behind SelectionCallbacks to show the
 * PROCESSING status text.
 */
package com.mivanor.wisepad.sdk.device;

class ProcessingStatusTask2 implements Runnable {
   final MSWisepadDeviceController.SelectionCallbacks callbacks;

   ProcessingStatusTask2(MSWisepadDeviceController.SelectionCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
      // The listener is read when the task runs, and nothing is shown if none is registered at
      // that moment.
      MSWisepadDeviceControllerResponseListener listener = this.callbacks.controller.mMswipeWisepadDeviceControllerResponseListener;
      if(listener != null) {
         listener.onRequestDisplayWispadStatusInfo(MSWisepadDeviceControllerResponseListener.DisplayText.PROCESSING);
      }

   }
}
