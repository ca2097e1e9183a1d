/*
 * Click handler that wipes the signature drawn on the screen's receipt view and leaves the screen
 * open, so a new signature can be drawn.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.view.View;

final class SignatureClearClickListener implements View.OnClickListener {
    final MSCashSaleSignatureView signatureView;

    SignatureClearClickListener(MSCashSaleSignatureView signatureView) {
        this.signatureView = signatureView;
    }

    @Override
    public void onClick(View v) {
        signatureView.receiptView.clearSignature();
    }
}
