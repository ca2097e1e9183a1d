/*
 * Shows a short toast asking the user to sign, using the context of the receipt view reached
 * through the click listener.
 */
package com.mivanor.wisepad.sdk.component;

import android.widget.Toast;

class CardSaleSignatureWarning implements Runnable {

    CardSaleSignatureWarning(CardSaleClickListener clickListener){

        listener = clickListener;

    }

    final CardSaleClickListener listener;


    public void run() {
        Toast.makeText(listener.receiptView.context, "please sign receipt to proceed", Toast.LENGTH_SHORT).show();
    }
}
