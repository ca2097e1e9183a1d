/*
 * A runnable that passes the clicked view to the cash sale receipt listener's onClickSubmit. If no
 * listener has been set, running it does nothing.
 */
package com.mivanor.wisepad.sdk.component;

import android.view.View;

class CashSaleSubmitTask implements Runnable {

    CashSaleSubmitTask(CashSaleSubmitListener submitListener, final View view){

        listener = submitListener;
        this.view = view;
    }

    final CashSaleSubmitListener listener;
    final View view;


    public void run() {
        if (listener.receiptView.receiptListener != null) {
            listener.receiptView.receiptListener.onClickSubmit(this.view);
        }

    }
}
