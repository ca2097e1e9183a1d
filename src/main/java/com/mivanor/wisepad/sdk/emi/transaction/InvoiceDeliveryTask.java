/*
 * Delivers invoice transaction data to the controller's listener. It may clear the stored pending
 * transaction first, then turns debug mode off, stamps lastTimestamp and unregisters both
 * receivers before the result is handed over.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.InvoiceTrxData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class InvoiceDeliveryTask implements Runnable {
    final CardSaleController owner;
    final InvoiceTrxData data;
    final boolean resetFlag;

    InvoiceDeliveryTask(CardSaleController owner, boolean resetFlag, InvoiceTrxData data) {
        this.owner = owner;
        this.resetFlag = resetFlag;
        this.data = data;
    }

    @Override
    public void run() {
        // A false resetFlag leaves the pending transaction data in place.
        if(this.resetFlag) {
            AppPreferences.setPendingTransactionData("");
        }

        SdkConfig.debugMode = false;
        SdkConfig.lastTimestamp = System.currentTimeMillis();
        this.owner.unregisterAutoReversalReceiver();
        this.owner.unregisterResponseReceiver();
        this.owner.responseListener.onReponseData(this.data);
    }
}
