/*
 * Handles a Clear click for a CardSaleReceiptView: it posts a ClearCallbackRunnable to the main
 * looper for the host callback, then clears the signature view at once when signatures are
 * required.
 */
package com.mivanor.wisepad.sdk.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class CardClearClickListener implements View.OnClickListener {

    final CardSaleReceiptView receiptView;

    CardClearClickListener(CardSaleReceiptView receiptView) {

        this.receiptView = receiptView;
    }

    @Override
    public void onClick(View view) {

        new Handler(Looper.getMainLooper()).post(new ClearCallbackRunnable(this, view));

        if (receiptView.mIsSgnatureRequired) {

            receiptView.signatureView.clearSignature2();

        }

    }
}
