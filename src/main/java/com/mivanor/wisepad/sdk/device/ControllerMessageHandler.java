/*
 * Turns integer action codes into calls on the controller, running on whatever Looper the handler
 * was built with. The code is read from each Message's data bundle under "action". Codes 5000 and
 * 5001 drive the controller's own processing steps. The other codes wrap the controller's current
 * cardData in a new Hashtable under "cardData" and give it to the response listener with a result,
 * or they give it the application list. Codes 5040 and 5041 first change the transaction state and
 * then ask the listener to go online.
 */
package com.mivanor.wisepad.sdk.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Hashtable;

class ControllerMessageHandler extends Handler {
   /**
    * Shared controller whose cardData, applicationList and listener are read when a message is
    * handled, not when it was sent.
    */
   final MSWisepadDeviceController controller;

   /**
    * The Looper passed here decides which thread runs every controller and listener call made
    * below.
    */
   ControllerMessageHandler(MSWisepadDeviceController controller, Looper looper) {
      super(looper);
      this.controller = controller;
   }

   @Override
   public void handleMessage(Message message) {
      // A message with no "action" int yields 0 from getInt, and 0 matches no branch, so that
      // message is ignored.
      int action = message.getData().getInt("action");
      if(5000 == action) {
         this.controller.startProcessing();
      } else if(5001 == action) {
         this.controller.continueProcessing();
      } else if(5002 == action) {
         // Code 5002 reports PIN_ENTERED with the card data, and is skipped when no listener is
         // set.
         Hashtable cardDataTable = new Hashtable();
         cardDataTable.put("cardData", this.controller.cardData);
         MSWisepadDeviceControllerResponseListener listener = this.controller.mMswipeWisepadDeviceControllerResponseListener;
         if(listener != null) {
            listener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.PIN_ENTERED, cardDataTable);
         }
      } else if(5003 == action) {
         // Code 5003 asks the listener to pick an application, passing the controller's
         // applicationList as it stands now.
         MSWisepadDeviceControllerResponseListener listener = this.controller.mMswipeWisepadDeviceControllerResponseListener;
         if (listener != null) {
            listener.onRequestWisePadCheckCardProcess(MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SELECT_APPLICATION, this.controller.applicationList);
         }
      } else if(5040 == action) {
         // The state is set before the listener call; code 5041 does the same with the ICC
         // online-process state.
         MSWisepadDeviceController.updateTransactionState(this.controller, WisePadTransactionState.WisePadTransactionState_MAG_Online_Process);
         Hashtable cardDataTable = new Hashtable();
         cardDataTable.put("cardData", this.controller.cardData);
         this.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, cardDataTable);
      } else if(5041 == action) {
         MSWisepadDeviceController.updateTransactionState(this.controller, WisePadTransactionState.WisePadTransactionState_ICC_Online_Process);
         Hashtable cardDataTable = new Hashtable();
         cardDataTable.put("cardData", this.controller.cardData);
         this.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, cardDataTable);
      } else if(5020 == action) {
         // Codes 5020, 5021 and 5022 differ only in the result sent: TRANSACTION_DECLINED,
         // TRANSACTION_CANCELED or PIN_CANCEL.
         Hashtable cardDataTable = new Hashtable();
         cardDataTable.put("cardData", this.controller.cardData);
         this.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.TRANSACTION_DECLINED, cardDataTable);
      } else if(5021 == action) {
         Hashtable cardDataTable = new Hashtable();
         cardDataTable.put("cardData", this.controller.cardData);
         this.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.TRANSACTION_CANCELED, cardDataTable);
      } else if(5022 == action) {
         Hashtable cardDataTable = new Hashtable();
         cardDataTable.put("cardData", this.controller.cardData);
         this.controller.mMswipeWisepadDeviceControllerResponseListener.onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.PIN_CANCEL, cardDataTable);
      }

   }
}
