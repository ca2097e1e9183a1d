/*
 * Click handler that only dismisses the dialog it was given and takes no other action on the
 * CardSaleActivity.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final CardSaleActivity activity;
    final Dialog dialog;

    DismissClickListener(CardSaleActivity cardSaleActivity, Dialog dialog) {
        activity = cardSaleActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
    }
}
