/*
 * Click handler that closes its dialog and does nothing else; no method on the stored activity is
 * called.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener2 implements View.OnClickListener{

    final Dialog dialog;
    final CardSaleActivity activity;

    DismissDialogClickListener2(CardSaleActivity cardsaleactivity, Dialog dialog1) {
        activity = cardsaleactivity;
        dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
