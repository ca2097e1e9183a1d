/*
 * Dialog button handler that asks the activity to request Bluetooth enabling and then dismisses
 * the dialog, in that order.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {

    final Dialog dialog;
    final CardSaleActivity activity;

    CancelDialogClickListener(CardSaleActivity cardsaleactivity, Dialog dialog1) {
        activity = cardsaleactivity;
        dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        activity.requestBluetoothEnable();
        dialog.dismiss();
    }
}
