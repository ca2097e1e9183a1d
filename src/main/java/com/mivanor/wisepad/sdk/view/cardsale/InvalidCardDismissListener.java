package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

/** Closes the "invalid card" dialog and ends the sale as cancelled. */
class InvalidCardDismissListener implements View.OnClickListener {
    final MSCardSaleActivity activity;
    final Dialog dialog;

    InvalidCardDismissListener(MSCardSaleActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.startAction(MSCardSaleActivity.ConnectionAction.STOP_BLUETOOTH);
    }
}
