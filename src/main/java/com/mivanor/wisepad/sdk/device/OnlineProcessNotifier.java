/*
 * A Runnable holding the controller directly that sets WisePadTransactionState_MAG_Online_Process.
 * It then gives the listener the controller's current cardData, in a Hashtable under "cardData",
 * as ON_REQUEST_ONLINEPROCESS.
 */
package com.mivanor.wisepad.sdk.device;

import java.util.Hashtable;

class OnlineProcessNotifier implements Runnable {
   final MSWisepadDeviceController controller;

   OnlineProcessNotifier(MSWisepadDeviceController controller) {
      this.controller = controller;
   }

   @Override
   public void run() {
      // The state is set first, so it has already changed when the listener receives the
      // online-process request.
      MSWisepadDeviceController.updateTransactionState(this.controller, WisePadTransactionState.WisePadTransactionState_MAG_Online_Process);
      Hashtable cardDataTable = new Hashtable();
      cardDataTable.put("cardData", this.controller.cardData);
      this.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, cardDataTable);
   }
}
