/*
 * Click handler for a dialog on the signature screen. It closes the dialog first, then calls
 * unbind on the screen's printer service.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog and cancels the running print job.
 */
final class PrintClickListener implements View.OnClickListener {
    final MSCashSaleSignatureView.PrinterCallback owner;
    final Dialog dialog;

    PrintClickListener(MSCashSaleSignatureView.PrinterCallback owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.signatureView.printerService.unbind();
    }
}
