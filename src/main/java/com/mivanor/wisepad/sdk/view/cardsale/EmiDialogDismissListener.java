/*
 * Click handler for a dialog shown from the EMI token listener; pressing it only dismisses that
 * dialog and starts no other action.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class EmiDialogDismissListener implements View.OnClickListener {

    final Dialog dialog;
    final MSEMICardSaleActivity.EmiTokenListener owner;

    EmiDialogDismissListener(MSEMICardSaleActivity.EmiTokenListener emitokenlistener, Dialog dialog1) {
        owner = emitokenlistener;
        dialog = dialog1;
    }

    @Override
    public void onClick(View view) {

        dialog.dismiss();
    }
}
