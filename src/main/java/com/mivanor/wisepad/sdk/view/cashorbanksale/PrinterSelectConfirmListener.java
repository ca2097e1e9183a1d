/*
 * Confirm button of the printer choice dialog. It finds the first "yes" in selections, starts a
 * connection to the paired device at that index, and closes the dialog.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;

/**
 * Connects to the printer marked "yes", falling back to the first one.
 */
final class PrinterSelectConfirmListener implements View.OnClickListener {
    final MSCashSaleSignatureView.PairedDevicesTask owner;
    final ArrayList selections;
    final Dialog dialog;

    PrinterSelectConfirmListener(MSCashSaleSignatureView.PairedDevicesTask owner, ArrayList selections, Dialog dialog) {
        this.owner = owner;
        this.selections = selections;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Starting at 0 means the first paired device is used when nothing is marked "yes".
        // Example: no, no, yes picks index 2, and no, no, no picks index 0.
        int selected = 0;
        for (int i = 0; i < selections.size(); i++) {
            if (((String) selections.get(i)).equalsIgnoreCase("yes")) {
                selected = i;
                break;
            }
        }
        // The print layout is disabled and the connecting flag is set before connecting, so the
        // screen's state shows a connect in progress before any printer callback arrives.
        owner.signatureView.printLayout.setEnabled(false);
        owner.signatureView.connecting = true;
        // With no bound service nothing connects, but the layout stays disabled and the flag stays
        // set.
        if (owner.signatureView.printerService != null) {
            owner.signatureView.printerService.connectDevice(owner.signatureView.pairedDevices.get(selected));
        }
        dialog.dismiss();
    }
}
