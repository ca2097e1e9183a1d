/*
 * Confirm button of the receipt dialog owned by the receipt response listener. It closes the
 * dialog and puts the invoice and voucher numbers, date, merchant and terminal IDs, amount and
 * receipt text from the signature screen into a result Intent. It then adds whether the signature
 * update succeeded, with the server message, sets RESULT_OK and closes the screen.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/**
 * Returns the cash sale receipt details and signature upload status to the caller.
 */
final class ReceiptConfirmClickListener implements View.OnClickListener {
    final MSCashSaleSignatureView.ReceiptResponseListener owner;
    final Dialog dialog;

    ReceiptConfirmClickListener(MSCashSaleSignatureView.ReceiptResponseListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent dataIntent = new Intent();
        // status is always true here; the outcome of the signature upload travels separately in
        // signatureUpdateStatus.
        dataIntent.putExtra("status", true);
        dataIntent.putExtra("mInvoiceNo", owner.signatureView.invoiceNo);
        dataIntent.putExtra("mVoucherNo", owner.signatureView.voucherNo);
        dataIntent.putExtra("mDate", owner.signatureView.dateText);
        dataIntent.putExtra("mMID", owner.signatureView.merchantId);
        dataIntent.putExtra("mTID", owner.signatureView.terminalId);
        dataIntent.putExtra("mAmt", owner.signatureView.amountText);
        dataIntent.putExtra("receiptDetail", owner.signatureView.receiptDetail);
        // The two branches differ only in signatureUpdateStatus; responseMessage goes under both
        // statusMessage and errMsg either way.
        if (owner.signatureView.responseStatus) {
            dataIntent.putExtra("signatureUpdateStatus", true);
            dataIntent.putExtra("statusMessage", owner.signatureView.responseMessage);
            dataIntent.putExtra("errMsg", owner.signatureView.responseMessage);
        } else {
            dataIntent.putExtra("signatureUpdateStatus", false);
            dataIntent.putExtra("statusMessage", owner.signatureView.responseMessage);
            dataIntent.putExtra("errMsg", owner.signatureView.responseMessage);
        }
        // The result is set before closeScreen runs, so it is already recorded if that call ends
        // the activity.
        owner.signatureView.setResult(Activity.RESULT_OK, dataIntent);
        owner.signatureView.closeScreen();
    }
}
