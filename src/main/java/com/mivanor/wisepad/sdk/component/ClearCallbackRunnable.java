/*
 * Runnable posted by CardClearClickListener. When it runs, it forwards the clear click, with the
 * clicked view, to the receipt view's listener, and does nothing when that listener is null.
 */
package com.mivanor.wisepad.sdk.component;

import android.view.View;

class ClearCallbackRunnable implements Runnable {

    final CardClearClickListener owner;

    final View view;

    ClearCallbackRunnable(CardClearClickListener cardClearClickListener, View view) {

        owner = cardClearClickListener;

        this.view = view;
    }

    @Override
    public void run() {

        if (owner.receiptView.onClickCardSaleReceiptViewListener != null) {

            owner.receiptView.onClickCardSaleReceiptViewListener.onClickClear(view);
        }

    }

}
