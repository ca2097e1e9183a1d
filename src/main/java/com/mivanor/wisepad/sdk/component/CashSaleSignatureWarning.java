/*
 * Shows a short toast asking the user to sign, using the context of the cash sale receipt view
 * reached through the submit listener.
 */
package com.mivanor.wisepad.sdk.component;

import android.widget.Toast;

class CashSaleSignatureWarning implements Runnable {

    CashSaleSignatureWarning(CashSaleSubmitListener submitListener){

        listener = submitListener;

    }

    final CashSaleSubmitListener listener;


    public void run() {
        Toast.makeText(listener.receiptView.getContext(), "please sign receipt to proceed", Toast.LENGTH_SHORT).show();
    }
}
