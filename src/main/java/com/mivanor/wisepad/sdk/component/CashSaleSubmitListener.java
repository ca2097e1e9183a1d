/*
 * Handles a submit click on the cash sale receipt. If the signature pad reports a drawn signature,
 * it posts a submit task to the main thread. Otherwise it posts a toast asking the user to sign.
 */
package com.mivanor.wisepad.sdk.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class CashSaleSubmitListener implements View.OnClickListener {

    CashSaleSubmitListener(CashSaleReceiptView receiptView){

        this.receiptView = receiptView;
    }

    final CashSaleReceiptView receiptView;

    public void onClick(View v) {

        // submit only once the receipt has been signed
        if (receiptView.signaturePad.signatureDrawn) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new CashSaleSubmitTask(CashSaleSubmitListener.this, v));

        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new CashSaleSignatureWarning(CashSaleSubmitListener.this));
        }
    }
}
