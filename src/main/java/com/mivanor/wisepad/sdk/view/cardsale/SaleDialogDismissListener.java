/*
 * Click handler that dismisses a dialog shown by the EMI card-sale activity; the activity is held,
 * but nothing on it is called on click.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class SaleDialogDismissListener implements View.OnClickListener {

    final Dialog dialog;
    final MSEMICardSaleActivity activity;

    SaleDialogDismissListener(MSEMICardSaleActivity msEMICardSaleActivity, Dialog dialog2) {
        activity = msEMICardSaleActivity;
        dialog = dialog2;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
