/*
 * A runnable that passes the clicked view to the cash sale receipt listener's onClickClear. If no
 * listener has been set, running it does nothing.
 */
package com.mivanor.wisepad.sdk.component;

import android.view.View;

class CashSaleClearTask implements Runnable {

    CashSaleClearTask(CashSaleClearListener clearListener, final View view){

        listener = clearListener;
        this.view = view;
    }

    final CashSaleClearListener listener;
    final View view;


    public void run() {
        if (listener.receiptView.receiptListener != null) {
            listener.receiptView.receiptListener.onClickClear(this.view);
        }

    }
}
