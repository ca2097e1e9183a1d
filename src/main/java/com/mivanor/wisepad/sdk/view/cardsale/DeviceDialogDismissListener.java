/*
 * Click handler for the device-list dialog that dismisses the dialog and takes no other action, so
 * no controller connection is started from this button.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class DeviceDialogDismissListener implements View.OnClickListener {

    final CardSaleActivity.DeviceListTask owner;
    final Dialog dialog;

    DeviceDialogDismissListener(CardSaleActivity.DeviceListTask devicelisttask, Dialog dialog1) {
        owner = devicelisttask;
        dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
