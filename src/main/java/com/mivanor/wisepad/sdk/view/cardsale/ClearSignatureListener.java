/*
 * Click listener that wipes the signature drawn on the signature activity's receipt view, so the
 * user can sign again.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class ClearSignatureListener implements View.OnClickListener {

    final MSCardSaleSignatureActivity activity;

    ClearSignatureListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.receiptView.clearSignature();
    }

}
