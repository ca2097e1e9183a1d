/*
 * Runnable that shows a short "printing in process" toast with the signature screen as context.
 * Toast.makeText needs a thread with a Looper, normally the main thread.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.widget.Toast;

import com.mivanor.wisepad.sdk.R;

final class PrintingInProcessToastRunnable implements Runnable {
    final MSCashSaleSignatureView.PrinterCallback owner;

    PrintingInProcessToastRunnable(MSCashSaleSignatureView.PrinterCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.signatureView, owner.signatureView.getString(R.string.printing_in_process), Toast.LENGTH_SHORT).show();
    }
}
