/*
 * Delivers a card sale result after cleanup. It may clear the stored pending transaction, then
 * turns debug mode off, stamps lastTimestamp and unregisters both receivers before calling the
 * listener.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class CardSaleDeliveryTask implements Runnable {
    final CardSaleController owner;
    final CardSaleResponseData data;
    final boolean resetFlag;

    CardSaleDeliveryTask(CardSaleController owner, boolean resetFlag, CardSaleResponseData data) {
        this.owner = owner;
        this.resetFlag = resetFlag;
        this.data = data;
    }

    @Override
    public void run() {
        // Only a true resetFlag wipes the pending transaction data; false leaves it stored.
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
