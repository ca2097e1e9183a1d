/*
 * Click listener that only dismisses the activity's current dialog and leaves the printer service
 * bound, unlike the dismiss-and-unbind listener.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final MSCardSaleSignatureActivity.PrinterEventHandler owner;

    DismissDialogClickListener(MSCardSaleSignatureActivity.PrinterEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.dialog.dismiss();
    }
}
