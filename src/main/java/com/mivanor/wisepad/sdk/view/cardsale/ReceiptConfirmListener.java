/*
 * Confirms a processed card sale receipt. On click it dismisses the dialog and builds a result
 * intent from the receipt response and the activity's card sale response. It returns that intent
 * with RESULT_OK and closes the screen through closeScreen().
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;

class ReceiptConfirmListener implements View.OnClickListener {

    final Dialog dialog;
    final MSCardSaleSignatureActivity.ReceiptResponseListener owner;
    final CardSaleReceiptResponseData receipt;
    /**
     * Supplied by the caller and returned unchanged as signatureUpdateStatus.
     */
    final boolean signatureUpdated;

    ReceiptConfirmListener(MSCardSaleSignatureActivity.ReceiptResponseListener owner, Dialog dialog, CardSaleReceiptResponseData receipt, boolean signatureUpdated) {
        this.owner = owner;
        this.dialog = dialog;
        this.receipt = receipt;
        this.signatureUpdated = signatureUpdated;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        Intent returnIntent = new Intent();
        // status is true unconditionally. The receipt's success message and failure reason are
        // both returned, as statusMessage and errMsg, so the caller must read those to judge the
        // outcome.
        returnIntent.putExtra("status", true);
        returnIntent.putExtra("statusMessage", receipt.getResponseSuccessMessage());
        returnIntent.putExtra("errMsg", receipt.getResponseFailureReason());
        returnIntent.putExtra("signatureUpdateStatus", signatureUpdated);
        // RRNo, AuthCode, TVR, TSI and receiptDetail come from the activity's original card sale
        // response, not from the receipt response.
        returnIntent.putExtra("RRNo", owner.activity.cardSaleResponse.getRRNO());
        returnIntent.putExtra("AuthCode", owner.activity.cardSaleResponse.getAuthCode());
        returnIntent.putExtra("TVR", owner.activity.cardSaleResponse.getTVR());
        returnIntent.putExtra("TSI", owner.activity.cardSaleResponse.getTSI());
        returnIntent.putExtra("receiptDetail",owner.activity.cardSaleResponse.getStrReceiptData());
        owner.activity.setResult(Activity.RESULT_OK, returnIntent);
        owner.activity.closeScreen();
    }
}
