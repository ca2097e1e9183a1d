/*
 * A runnable that passes the clicked view to the card sale receipt view's onClickSubmit callback.
 * If no callback has been registered, running it does nothing.
 */
package com.mivanor.wisepad.sdk.component;

import android.view.View;

class CardSaleSubmitTask implements Runnable {

    CardSaleSubmitTask(CardSaleClickListener clickListener, final View view){

        listener = clickListener;
        this.view = view;
    }

    final CardSaleClickListener listener;
    final View view;


    public void run() {
        if (listener.receiptView.onClickCardSaleReceiptViewListener != null) {
            listener.receiptView.onClickCardSaleReceiptViewListener.onClickSubmit(this.view);
        }

    }
}
