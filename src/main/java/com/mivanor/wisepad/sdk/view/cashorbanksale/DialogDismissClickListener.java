/*
 * Click handler that closes the one dialog it was built with, leaving the signature screen and
 * printer state as they are.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final MSCashSaleSignatureView.PrinterCallback owner;
    final Dialog dialog;

    DialogDismissClickListener(MSCashSaleSignatureView.PrinterCallback owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
