/*
 * Delivers a last-transaction lookup by copying its identifiers into the controller's shared
 * cardSaleResponse. It then passes that object to the listener instead of the lookup data. As in
 * the other delivery tasks, it may clear the pending transaction, and it resets debug mode, stamps
 * lastTimestamp and unregisters both receivers first.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class LastTransactionDeliveryTask implements Runnable {
    final CardSaleController owner;
    final LastTransactionResponseData data;
    final boolean resetFlag;

    LastTransactionDeliveryTask(CardSaleController owner, boolean resetFlag, LastTransactionResponseData data) {
        this.owner = owner;
        this.resetFlag = resetFlag;
        this.data = data;
    }

    @Override
    public void run() {
        if(this.resetFlag) {
            AppPreferences.setPendingTransactionData("");
        }

        SdkConfig.debugMode = false;
        SdkConfig.lastTimestamp = System.currentTimeMillis();
        this.owner.cardSaleResponse.setMID(this.data.getMID());
        this.owner.cardSaleResponse.setTID(this.data.getTID());
        this.owner.cardSaleResponse.setBatchNo(this.data.getBatchNo());
        // The lookup's STAN fills the StandId field, which AutoReversalBroadcastReceiver reads
        // when it sends a reversal.
        this.owner.cardSaleResponse.setStandId(this.data.getStanNo());
        this.owner.cardSaleResponse.setRRNO(this.data.getRRNo());
        this.owner.cardSaleResponse.setAuthCode(this.data.getAuthNo());
        this.owner.cardSaleResponse.setDate(this.data.getTrxDate());
        // The lookup data has no expiry date or switch card type, so these are blanked rather than
        // left from an earlier sale.
        this.owner.cardSaleResponse.setEmvCardExpdate("");
        this.owner.cardSaleResponse.setSwitchCardType("");
        this.owner.cardSaleResponse.setVoucherNo(this.data.getVoucherNo());
        this.owner.cardSaleResponse.setCardType(this.data.getCardType());
        this.owner.unregisterAutoReversalReceiver();
        this.owner.unregisterResponseReceiver();
        // Fields not set above keep whatever cardSaleResponse held before.
        this.owner.responseListener.onReponseData(this.owner.cardSaleResponse);
    }
}
