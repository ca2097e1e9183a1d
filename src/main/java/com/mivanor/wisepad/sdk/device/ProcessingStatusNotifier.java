/*
 * A Runnable that asks the listener of the controller behind CardCheckCallbacks to show the
 * PROCESSING status text.
 */
package com.mivanor.wisepad.sdk.device;

class ProcessingStatusNotifier implements Runnable {
   final MSWisepadDeviceController.CardCheckCallbacks callbacks;

   ProcessingStatusNotifier(MSWisepadDeviceController.CardCheckCallbacks callbacks) {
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
