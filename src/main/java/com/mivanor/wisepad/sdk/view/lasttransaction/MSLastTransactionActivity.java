/*
 * Fetches and shows the details of the last transaction. onCreate shows a progress dialog and
 * calls fetchLastTransaction, which asks the controller with a LastTransactionResponseListener.
 * The listener dismisses the dialog and replaces lastTransaction with the response. On failure it
 * finishes with RESULT_CANCELED and the failure reason; on success it calls showLastTransaction to
 * fill the views. The done button (DoneClickListener) and the back key both finish with RESULT_OK
 * and "status" true.
 */
package com.mivanor.wisepad.sdk.view.lasttransaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class MSLastTransactionActivity extends Activity {
   /**
    * Starts as an empty instance and is replaced by the response object in the listener before
    * showLastTransaction reads it.
    */
   private LastTransactionResponseData lastTransaction = new LastTransactionResponseData();
   ProgressDialog progressDialog = null;

   /**
    * Any exception while getting the controller or starting the request ends the activity with
    * RESULT_CANCELED and the localized unable-to-process message.
    */
   private void fetchLastTransaction() {
      try {
         MSWisepadController controller = MSWisepadController.getSharedMSWisepadController(this, AppPreferences.getGatewayEnvironment(), AppPreferences.getNetworkSource(), null);
         String referenceId = AppPreferences.getReferenceId();
         String sessionToken = AppPreferences.getSessionToken();
         MSLastTransactionActivity.LastTransactionResponseListener listener = new MSLastTransactionActivity.LastTransactionResponseListener();
         controller.getLastTransactionDetails(referenceId, sessionToken, listener);
      } catch (Exception e) {
         Intent intent = new Intent();
         intent.putExtra("status", false);
         intent.putExtra("statusMessage", this.getString(R.string.lasttransactionactivity_unable_to_process_last_transaction));
         intent.putExtra("errMsg", this.getString(R.string.lasttransactionactivity_unable_to_process_last_transaction));
         this.setResult(0, intent);
         this.finish();
      }

   }

   /**
    * The layout is set before the request so that showLastTransaction can later find its views in
    * it.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.ms_lasttransaction_view);
      this.progressDialog = null;
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.show();
      this.fetchLastTransaction();
   }

   /**
    * Key code 4 is the back key; it ends the activity with the same RESULT_OK result as the done
    * button, while other keys get the default handling.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if(keyCode == 4) {
         Intent intent = new Intent();
         intent.putExtra("status", true);
         intent.putExtra("statusMessage", "");
         intent.putExtra("errMsg", "");
         this.setResult(-1, intent);
         this.finish();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   /**
    * Makes the content block visible, then writes each transaction field in lower case into its
    * view. The done button gets its listener only at the end.
    */
   private void showLastTransaction() {
      try {
         ((RelativeLayout)this.findViewById(R.id.lasttxstatus_REL_content)).setVisibility(0);
         ((TextView)this.findViewById(R.id.topbar_LBL_heading)).setText(this.getResources().getString(R.string.lasttransactionactivity_last_tx));
         TextView statusView = (TextView)this.findViewById(R.id.lasttxstatus_TXT_status);
         String status = this.lastTransaction.getTrxStatus();
         String lowerStatus = status.toLowerCase();
         statusView.setText(lowerStatus);
         // The match ignores case, so a status of "APPROVED" shows as "approved" in green; any
         // other status, such as "declined", shows in red.
         if(lowerStatus.equalsIgnoreCase("approved")) {
            statusView.setTextColor(this.getResources().getColor(R.color.green));
         } else {
            statusView.setTextColor(this.getResources().getColor(R.color.red));
         }

         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_totalamount)).setText(SdkConfig.currencyCode + " " + this.lastTransaction.getTrxAmount());
         // The amount line is the SDK currency code, one space, then the amount exactly as
         // received.
         String date = this.lastTransaction.getTrxDate();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_date)).setText(date.toLowerCase());
         String type = this.lastTransaction.getTrxType();
         String lowerType = type.toLowerCase();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_type)).setText(lowerType.toLowerCase());
         String cardHolderName = this.lastTransaction.getCardHolderName();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_cardholder)).setText(cardHolderName.toLowerCase());
         String lastFourDigits = this.lastTransaction.getCardLastFourDigits();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_last4digits)).setText(lastFourDigits.toLowerCase());
         String authNo = this.lastTransaction.getAuthNo();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_authorisingcode)).setText(authNo.toLowerCase());
         String rrNo = this.lastTransaction.getRRNo();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_rrno)).setText(rrNo.toLowerCase());
         String stanNo = this.lastTransaction.getStanNo();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_standid)).setText(stanNo.toLowerCase());
         String voucherNo = this.lastTransaction.getVoucherNo();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_voucher)).setText(voucherNo.toLowerCase());
         String terminalMessage = this.lastTransaction.getTerminalMessage();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_txmsg)).setText(terminalMessage.toLowerCase());
         String notes = this.lastTransaction.getTrxNotes();
         ((TextView)this.findViewById(R.id.lasttxstatus_TXT_notes)).setText(notes.toLowerCase());
         ((ImageButton)this.findViewById(R.id.lasttxstatus_BTN_done)).setOnClickListener(new DoneClickListener(this));
      } catch (Exception e) {
         // A null from any getter throws a NullPointerException that is only printed. Views after
         // that point keep their layout values, and the done button is left without a listener.
         e.printStackTrace();
      }

   }

   class LastTransactionResponseListener implements MSWisepadControllerResponseListener {
      public void onReponseData(MSDataStore store) {
         ProgressDialog dialog = MSLastTransactionActivity.this.progressDialog;
         if(dialog != null) {
            dialog.dismiss();
            MSLastTransactionActivity.this.progressDialog = null;
         }

         // The cast has no type check, so the response must be a LastTransactionResponseData or a
         // ClassCastException is thrown.
         MSLastTransactionActivity.this.lastTransaction = (LastTransactionResponseData)store;
         boolean success = MSLastTransactionActivity.this.lastTransaction.getResponseStatus();
         if(!success) {
            Intent intent = new Intent();
            intent.putExtra("status", false);
            intent.putExtra("statusMessage", MSLastTransactionActivity.this.lastTransaction.getResponseFailureReason());
            intent.putExtra("errMsg", MSLastTransactionActivity.this.lastTransaction.getResponseFailureReason());
            MSLastTransactionActivity.this.setResult(0, intent);
            MSLastTransactionActivity.this.finish();
         } else if(success) {
            MSLastTransactionActivity.this.showLastTransaction();
         }

      }
   }
}
