/*
 * Receives events from the PIN service and feeds them back into the controller. A cancel, or an
 * error with code -2, sends a fixed code and a two-byte zero array to whichever of the
 * controller's two PIN result receivers are set, then clears each one. It also moves the state to
 * PIN entry results, calls pinPadKey(200) and posts a PIN_CANCEL notice to the main thread after a
 * delay. A confirm turns the PIN block and the current DUKPT KSN into hex for processPinBlock, and
 * each key press forwards its length to pinPadKey.
 */
package com.mivanor.wisepad.sdk.device;

import android.os.Handler;
import android.os.Looper;

import com.mivanor.wisepad.sdk.codec.HexUtil2;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.smartposapi.gmalgorithm.Dukpt;
import com.evretec.utils.Log;

class PinPadListener implements OperationPinListener {
   /**
    * Shared controller whose PIN receivers this listener calls and clears.
    */
   final MSWisepadDeviceController controller;

   PinPadListener(MSWisepadDeviceController controller) {
      this.controller = controller;
   }

   @Override
   public void onCancel() {
      // Each receiver is set to null right after it is called, so a later cancel or error cannot
      // report to it again.
      if(this.controller.pinResultListener != null) {
         this.controller.pinResultListener.onGetPin(-7, new byte[]{0, 0});
         this.controller.pinResultListener = null;
      }

      if(this.controller.pinResultCallback != null) {
         this.controller.pinResultCallback.onGetPin(-7, new byte[]{0, 0});
         this.controller.pinResultCallback = null;
      }

      // The cancel path sends -7 and waits 1000 ms before notifying, while the -2 error path sends
      // -4 and waits 500 ms; the steps are otherwise the same.
      MSWisepadDeviceController.updateTransactionState(this.controller, WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results);
      this.controller.pinPadKey(200);
      (new Handler(Looper.getMainLooper())).postDelayed(new PinCancelNotifier(this), 1000L);
   }

   @Override
   public void onConfirm(byte[] pinBlock, boolean confirmFlag) {
      // Any exception from the hex conversion, the KSN lookup or processPinBlock is printed and
      // swallowed, so onConfirm never throws back to the PIN service.
      try {
         String pinBlockHex = HexUtil2.bytesToHex(pinBlock);
         String ksnHex = HexUtil2.bytesToHex(Dukpt.getInstance().getCurrentukptKsn());
         this.controller.processPinBlock(pinBlockHex, ksnHex);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onError(int errorCode) {
      // Error codes other than -2 are ignored: no receiver is called and no state change happens.
      if(-2 == errorCode) {
         if(this.controller.pinResultListener != null) {
            this.controller.pinResultListener.onGetPin(-4, new byte[]{0, 0});
            this.controller.pinResultListener = null;
         }

         if(this.controller.pinResultCallback != null) {
            this.controller.pinResultCallback.onGetPin(-4, new byte[]{0, 0});
            this.controller.pinResultCallback = null;
         }

         MSWisepadDeviceController.updateTransactionState(this.controller, WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results);
         this.controller.pinPadKey(200);
         (new Handler(Looper.getMainLooper())).postDelayed(new PinErrorCancelNotifier(this), 500L);
      }
   }

   @Override
   public void onInput(int length, int key) {
      Log.e("ContentValues", "onInput  len:" + length + "  key:" + key);
      // Only the reported length, not the key value, is passed to pinPadKey.
      this.controller.pinPadKey(length);
   }
}
