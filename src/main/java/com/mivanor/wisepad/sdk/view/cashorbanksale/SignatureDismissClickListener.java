/*
 * Click handler that dismisses the signature screen's customDialog field, so it acts on whichever
 * dialog that field holds at click time.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.view.View;

final class SignatureDismissClickListener implements View.OnClickListener {
    final MSCashSaleSignatureView signatureView;

    SignatureDismissClickListener(MSCashSaleSignatureView signatureView) {
        this.signatureView = signatureView;
    }

    @Override
    public void onClick(View v) {
        signatureView.customDialog.dismiss();
    }
}
