/*
 * Retry button on a dialog from the bin-list listener: it closes the dialog and returns the EMI
 * activity to the tenure view so the user can choose again.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final MSEMICardSaleActivity.BinListListener owner;
    final Dialog dialog;

    RetryClickListener(MSEMICardSaleActivity.BinListListener binlistlistener, Dialog dialog1) {
        owner = binlistlistener;
        dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        owner.activity.showTenureView();
    }
}
