/*
 * Runnable that shows a short printing-in-process toast on the activity held by a
 * PrinterEventHandler. Wrapping the toast in a Runnable lets it be posted to a thread with a
 * looper, which Toast requires.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Activity;
import android.widget.Toast;

import com.mivanor.wisepad.sdk.R;

class PrintToastRunnable implements Runnable {
    final MSCardSaleSignatureActivity.PrinterEventHandler printerEventHandler;

    PrintToastRunnable(MSCardSaleSignatureActivity.PrinterEventHandler printerEventHandler) {
        this.printerEventHandler = printerEventHandler;
    }

    @Override
    public void run() {
        Activity activity = printerEventHandler.activity;
        Toast.makeText(activity, activity.getString(R.string.printing_in_process), Toast.LENGTH_SHORT).show();
    }
}
