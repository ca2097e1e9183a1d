/*
 * A Runnable that PinPadListener.onCancel posts to the main thread after a 1000 ms delay. When
 * run, it reports PIN_CANCEL with the controller's cardData in a Hashtable under "cardData".
 */
package com.mivanor.wisepad.sdk.device;

import java.util.Hashtable;

class PinCancelNotifier implements Runnable {
   final PinPadListener pinPad;

   PinCancelNotifier(PinPadListener pinPad) {
      this.pinPad = pinPad;
   }

   @Override
   public void run() {
      MSWisepadDeviceControllerResponseListener listener;
      Hashtable cardDataTable = new Hashtable();
      // cardData is read when the task runs, one second after the cancel, not at the moment of the
      // cancel.
      cardDataTable.put("cardData", this.pinPad.controller.cardData);
      listener = this.pinPad.controller.mMswipeWisepadDeviceControllerResponseListener;
      if(listener != null) {
         listener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.PIN_CANCEL, cardDataTable);
      }

   }
}
