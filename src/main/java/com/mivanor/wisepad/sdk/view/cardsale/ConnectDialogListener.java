/*
 * Dialog button handler for a CardSaleActivity. It asks the activity's wisepad controller to
 * connect, and skips that call when the controller is null, for example after the service
 * disconnects. It then dismisses the dialog in every case.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;

class ConnectDialogListener implements View.OnClickListener {
    final CardSaleActivity activity;
    final Dialog dialog;

    ConnectDialogListener(CardSaleActivity cardSaleActivity, Dialog dialog) {
        activity = cardSaleActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        MSWisepadDeviceController wisepadController = activity.wisepadController;
        if (wisepadController != null) {
            wisepadController.connect();
        }
        dialog.dismiss();
    }
}
