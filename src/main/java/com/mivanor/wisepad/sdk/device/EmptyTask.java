/*
 * A Runnable that keeps a PinEntryCallbacks reference and does nothing when run.
 */
package com.mivanor.wisepad.sdk.device;

class EmptyTask implements Runnable {
   final MSWisepadDeviceController.PinEntryCallbacks callbacks;

   EmptyTask(MSWisepadDeviceController.PinEntryCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
   }
}
