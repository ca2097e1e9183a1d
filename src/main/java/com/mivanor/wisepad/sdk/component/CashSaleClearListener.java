/*
 * Clears the cash sale signature pad on click and posts a task that reports the clear to the
 * receipt listener.
 */
package com.mivanor.wisepad.sdk.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class CashSaleClearListener implements View.OnClickListener {

    CashSaleClearListener(CashSaleReceiptView receiptView){

        this.receiptView = receiptView;
    }

    final CashSaleReceiptView receiptView;

    public void onClick(View v) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CashSaleClearTask(CashSaleClearListener.this, v));
        // This clear runs before the posted task, which waits for this callback to return.
        receiptView.signaturePad.clear();

    }
}
