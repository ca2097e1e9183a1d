/*
 * Runs a cash or bank sale against the Wisepad controller and hands the outcome back to the
 * calling activity as a result intent. onCreate only puts up a progress dialog, and the sale
 * starts only when processCashSale or processBankSale is called on a filled saleData. Either
 * method sends the values to the controller with a CashSaleResponseListener. That listener
 * dismisses the dialog and stores the response in responseData. On approval it plays a delayed
 * sound through ApprovalSoundTask and finishes with RESULT_OK. On failure it finishes with
 * RESULT_CANCELED, the same result the process methods' catch blocks set.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.mivanor.sdk.network.NetworkUtils;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleData;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class CashOrBankSaleActivity extends Activity {
   /**
    * Written only by CashSaleResponseListener, then read back to build the success extras and
    * passed whole as "cashSaleResponseData".
    */
   CashSaleResponseData responseData;
   ProgressDialog progressDialog = null;
   /**
    * Must be assigned before either process method runs; a null here throws inside the try and
    * ends in the canceled result.
    */
   public CashSaleData saleData;
   public Handler handler = new com.mivanor.wisepad.sdk.view.cashorbanksale.HttpErrorHandler(this);
   /**
    * Only picks the "title" extra on success, cash sale text when false and bank sale text when
    * true; it does not choose which process method runs.
    */
   public boolean bankSale = false;

   /**
    * Reads the reference id and session token from AppPreferences, then passes the saleData fields
    * to processBankSaleOnline by position, so each local must stay in the order the controller
    * expects.
    */
   public void processBankSale() {
      try {
         MSWisepadController controller = MSWisepadController.getSharedMSWisepadController(this, AppPreferences.getGatewayEnvironment(), AppPreferences.getNetworkSource(), null);
         String referenceId = AppPreferences.getReferenceId();
         String sessionToken = AppPreferences.getSessionToken();
         String amount = this.saleData.amount;
         String invoiceNo = this.saleData.mobileNumber;
         String referenceNo = this.saleData.receipt;
         String authCode = this.saleData.email;
         String customerMobile = this.saleData.notes;
         String bankName = this.saleData.cheque;
         String accountNumber = this.saleData.formattedDate;
         String tipAmount = this.saleData.extra1;
         String surchargeAmount = this.saleData.extra2;
         String discountAmount = this.saleData.extra3;
         String taxAmount = this.saleData.extra4;
         String pinRequired = this.saleData.extra5;
         String cardholderName = this.saleData.extra6;
         String customerEmail = this.saleData.extra7;
         String description = this.saleData.extra8;
         String remarks = this.saleData.extra9;
         String notes = this.saleData.extra10;
         CashOrBankSaleActivity.CashSaleResponseListener listener = new CashOrBankSaleActivity.CashSaleResponseListener();
         controller.processBankSaleOnline(referenceId, sessionToken, amount, invoiceNo, referenceNo, authCode, customerMobile, bankName, accountNumber, tipAmount, surchargeAmount, discountAmount, taxAmount, pinRequired, cardholderName, customerEmail, description, remarks, notes, listener);
      } catch (Exception e) {
         // Any exception while getting the controller or starting the call lands here. The
         // activity then finishes with RESULT_CANCELED (0), "status" false, and the message for
         // code 20003 in both message extras.
         Intent intent = new Intent();
         intent.putExtra("status", false);
         intent.putExtra("statusMessage", com.mivanor.wisepad.sdk.util.WisepadUtils.getErrorMessage(this, 20003));
         intent.putExtra("errMsg", com.mivanor.wisepad.sdk.util.WisepadUtils.getErrorMessage(this, 20003));
         this.setResult(0, intent);
         this.finish();
      }

   }

   /**
    * Same flow as processBankSale, except that cheque and formattedDate are not read and the call
    * goes to processCashSaleOnline with the shorter argument list.
    */
   public void processCashSale() {
      try {
         MSWisepadController controller = MSWisepadController.getSharedMSWisepadController(this, AppPreferences.getGatewayEnvironment(), AppPreferences.getNetworkSource(), null);
         String referenceId = AppPreferences.getReferenceId();
         String sessionToken = AppPreferences.getSessionToken();
         String amount = this.saleData.amount;
         String invoiceNo = this.saleData.mobileNumber;
         String referenceNo = this.saleData.receipt;
         String authCode = this.saleData.email;
         String customerMobile = this.saleData.notes;
         String tipAmount = this.saleData.extra1;
         String surchargeAmount = this.saleData.extra2;
         String discountAmount = this.saleData.extra3;
         String taxAmount = this.saleData.extra4;
         String pinRequired = this.saleData.extra5;
         String cardholderName = this.saleData.extra6;
         String customerEmail = this.saleData.extra7;
         String description = this.saleData.extra8;
         String remarks = this.saleData.extra9;
         String notes = this.saleData.extra10;
         CashOrBankSaleActivity.CashSaleResponseListener listener = new CashOrBankSaleActivity.CashSaleResponseListener();
         controller.processCashSaleOnline(referenceId, sessionToken, amount, invoiceNo, referenceNo, authCode, customerMobile, tipAmount, surchargeAmount, discountAmount, taxAmount, pinRequired, cardholderName, customerEmail, description, remarks, notes, listener);
      } catch (Exception e) {
         Intent intent = new Intent();
         intent.putExtra("status", false);
         intent.putExtra("statusMessage", com.mivanor.wisepad.sdk.util.WisepadUtils.getErrorMessage(this, 20003));
         intent.putExtra("errMsg", com.mivanor.wisepad.sdk.util.WisepadUtils.getErrorMessage(this, 20003));
         this.setResult(0, intent);
         this.finish();
      }

   }

   /**
    * The dialog shown here is dismissed only by CashSaleResponseListener, so it stays up until a
    * process method has run and the controller answers.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.progressDialog = null;
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.show();
   }

   /**
    * The sound starts on the UI thread after the delay, independently of the finish() that the
    * caller invokes right after this.
    */
   private void playApprovalSound(long delayMillis, int soundResId) {
      (new CashOrBankSaleActivity.ApprovalSoundTask(soundResId)).execute(new Long[]{delayMillis});
   }

   // Waits the given delay in the background, then plays the sound resource.
   class ApprovalSoundTask extends AsyncTask<Long, Void, Void> {
      int soundResId;

      ApprovalSoundTask(int resId) {
         this.soundResId = resId;
      }

      /**
       * Sleeps for the first delay value on the background thread; if interrupted it prints the
       * trace and still lets onPostExecute play the sound.
       */
      protected Void doInBackground(Long... delays) {
         try {
            Thread.sleep(delays[0].longValue());
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         return null;
      }

      /**
       * Runs on the UI thread after the sleep. The attached PlaybackCompletionListener resets and
       * releases the player once playback ends.
       */
      protected void onPostExecute(Void result) {
         MediaPlayer player = MediaPlayer.create(com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this, this.soundResId);
         player.setOnCompletionListener(new PlaybackCompletionListener(this));
         player.start();
      }
   }

   class CashSaleResponseListener implements MSWisepadControllerResponseListener {
      /**
       * The dialog is dismissed whatever the response, but the field is not cleared afterwards.
       */
      public void onReponseData(MSDataStore store) {
         if(com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.progressDialog != null) {
            com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.progressDialog.dismiss();
         }

         // A store of any other type only dismisses the dialog: no result is set, and the activity
         // stays open.
         if(store instanceof CashSaleResponseData) {
            com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData = (CashSaleResponseData)store;
            boolean success = com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData.getResponseStatus();
            if(!success) {
               // Network state is reset only on a failed response, before the canceled result
               // carries the response's failure reason.
               NetworkUtils.resetState();
               Intent intent = new Intent();
               intent.putExtra("status", false);
               intent.putExtra("statusMessage", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData.getResponseFailureReason());
               intent.putExtra("errMsg", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData.getResponseFailureReason());
               com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.setResult(0, intent);
               com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.finish();
            } else {
               // Queues the approval sound with a 100 ms delay, so finish() below runs before
               // playback starts.
               com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.playApprovalSound((long)100, R.raw.approved);
               Intent intent = new Intent();
               if(com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.bankSale) {
                  intent.putExtra("title", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.getString(R.string.cashsaleactivity_bank_sale));
               } else {
                  intent.putExtra("title", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.getString(R.string.cashsaleactivity_cash_sale));
               }

               intent.putExtra("mInvoiceNo", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData.getInvoiceNo());
               intent.putExtra("mVoucherNo", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData.getVoucherNo());
               intent.putExtra("mDate", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData.getDate());
               intent.putExtra("mMID", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData.getMID());
               intent.putExtra("mTID", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData.getTID());
               // The amount comes from the request's saleData, not from the response.
               intent.putExtra("mAmt", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.saleData.amount);
               intent.putExtra("receiptDetail", "");
               intent.putExtra("receiptData", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData.getReceiptData());
               intent.putExtra("cashSaleResponseData", com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.responseData);
               // RESULT_OK (-1) with the extras above; unlike the failure paths, this intent
               // carries no "status" or message extras.
               com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.setResult(-1, intent);
               com.mivanor.wisepad.sdk.view.cashorbanksale.CashOrBankSaleActivity.this.finish();
            }
         }

      }
   }
}
