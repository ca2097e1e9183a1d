/*
 * Click listener that dismisses whatever dialog the signature activity's dialog field holds at the
 * moment of the click.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class CloseDialogListener implements View.OnClickListener {

    final MSCardSaleSignatureActivity activity;

    CloseDialogListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }

}
