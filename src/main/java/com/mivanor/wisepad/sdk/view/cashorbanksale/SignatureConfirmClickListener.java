/*
 * Confirm button on the signature screen. When the print-signature preference is on and no
 * signature is drawn, an info dialog asks for one and nothing is submitted. When the preference is
 * off, submitSignature runs even with a blank pad.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.view.View;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

/**
 * Submits the signature; when signature printing is on, a drawn signature is required first.
 */
final class SignatureConfirmClickListener implements View.OnClickListener {
    final MSCashSaleSignatureView signatureView;

    SignatureConfirmClickListener(MSCashSaleSignatureView signatureView) {
        this.signatureView = signatureView;
    }

    @Override
    public void onClick(View v) {
        // The preference is read on every click, so a change takes effect without rebuilding the
        // screen.
        if (AppPreferences.isPrintSignature()) {
            if (signatureView.receiptView.isSignatureDrawn()) {
                signatureView.submitSignature();
            } else {
                WisepadUtils.showInfoDialog(signatureView, signatureView.title, signatureView.getString(R.string.cashsalesignatureactivity_please_sign_the_receipt_to_proceed));
            }
        } else {
            signatureView.submitSignature();
        }
    }
}
