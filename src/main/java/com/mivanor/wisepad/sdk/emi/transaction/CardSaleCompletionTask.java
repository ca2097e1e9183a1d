/*
 * Finishes a card sale on the controller: if receivers are enabled it first sends an issuer-script
 * broadcast with no data. It then resets the SDK transaction, unregisters both receivers and,
 * last, hands the sale data to the response listener.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class CardSaleCompletionTask implements Runnable {
    final CardSaleController owner;
    final CardSaleResponseData data;

    CardSaleCompletionTask(CardSaleController owner, CardSaleResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        if(this.owner.receiversEnabled) {
            this.owner.sendIssuerScriptBroadcast(null);
        }

        SdkConfig.resetTransaction();
        this.owner.unregisterAutoReversalReceiver();
        this.owner.unregisterResponseReceiver();
        this.owner.responseListener.onReponseData(this.data);
    }
}
