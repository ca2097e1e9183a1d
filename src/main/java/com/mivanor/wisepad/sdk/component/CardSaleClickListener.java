/*
 * Handles a click on the card sale receipt by checking the receipt view's signature flags. It then
 * posts either a warning task or a submit task to the main thread's queue.
 */
package com.mivanor.wisepad.sdk.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class CardSaleClickListener implements View.OnClickListener {

    CardSaleClickListener(CardSaleReceiptView receiptView){

        this.receiptView = receiptView;
    }

    final CardSaleReceiptView receiptView;

    public void onClick(View v) {

        // a required but missing signature blocks the submit
        if (receiptView.mIsSgnatureRequired && !receiptView.signatureView.signatureDrawn) {
            // Posting defers the toast until this click callback has returned.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new CardSaleSignatureWarning(CardSaleClickListener.this));

        } else {

            Handler handler = new Handler(Looper.getMainLooper());
            // The clicked view is passed on so the submit callback gets the original click source.
            handler.post(new CardSaleSubmitTask(CardSaleClickListener.this, v));
        }
    }
}
