/*
 * Hands a receipt result to the handler's listener after turning debug mode off and stamping
 * lastTimestamp, the same bookkeeping the sale delivery tasks do before calling their listener.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class CardSaleReceiptDeliveryTask implements Runnable {
    final CardSaleReceiptHandler owner;
    final CardSaleReceiptResponseData data;

    CardSaleReceiptDeliveryTask(CardSaleReceiptHandler owner, CardSaleReceiptResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        SdkConfig.debugMode = false;
        SdkConfig.lastTimestamp = System.currentTimeMillis();
        this.owner.listener.onReponseData(this.data);
    }
}
