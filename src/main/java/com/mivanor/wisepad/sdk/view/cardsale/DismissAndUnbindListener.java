/*
 * Click listener for the printer event handler: it dismisses the activity's dialog first, then
 * unbinds the activity's printer service.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class DismissAndUnbindListener implements View.OnClickListener {

    final MSCardSaleSignatureActivity.PrinterEventHandler owner;

    DismissAndUnbindListener(MSCardSaleSignatureActivity.PrinterEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.dialog.dismiss();
        owner.activity.printerService.unbind();
    }
}
