/*
 * Submit button for the signed cash sale receipt. A tap is refused with a toast while the screen
 * is waiting on printing, and with an info dialog when no signature is drawn. Otherwise the shared
 * controller uploads the receipt with the stored reference ID and session token, the sale response
 * and the signature view. The reply goes to a new ReceiptResponseListener while a progress dialog
 * shows.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

/**
 * Uploads the signed cash sale receipt, ignoring repeated taps within two seconds.
 */
final class SignatureSubmitClickListener implements View.OnClickListener {
    final MSCashSaleSignatureView signatureView;

    SignatureSubmitClickListener(MSCashSaleSignatureView signatureView) {
        this.signatureView = signatureView;
    }

    @Override
    public void onClick(View v) {
        if (signatureView.waiting) {
            Toast.makeText(signatureView, signatureView.getString(R.string.printing_in_process), Toast.LENGTH_SHORT).show();
            return;
        }
        if (signatureView.receiptView.isSignatureDrawn()) {
            // Every tap with a signature resets timestamp, so a submit needs 2000 ms since the
            // previous tap, not since the previous submit. Example: after a tap at 10000 ms, a tap
            // at 11500 is skipped, and a third at 13000 is skipped too.
            if (System.currentTimeMillis() - signatureView.timestamp >= 2000L) {
                MSWisepadController apiController = MSWisepadController.getSharedMSWisepadController(signatureView, AppPreferences.getGatewayEnvironment(), AppPreferences.getNetworkSource(), null);
                apiController.processCashSaleReceipt(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), signatureView.cashSaleResponse, signatureView.receiptView, signatureView.new ReceiptResponseListener());
                signatureView.progressDialog = new ProgressDialog(signatureView);
                signatureView.progressDialog.show();
            }
            signatureView.timestamp = System.currentTimeMillis();
            return;
        }
        WisepadUtils.showInfoDialog(signatureView, signatureView.title, signatureView.getString(R.string.cashsalesignatureactivity_please_sign_the_receipt_to_proceed));
    }
}
