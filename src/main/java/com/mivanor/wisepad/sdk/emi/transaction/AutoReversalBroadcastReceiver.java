/*
 * Broadcast receiver that sends an automatic reversal of the card sale held by its
 * CardSaleController, adding offline-decline EMV data from the intent. If sending throws, the
 * controller is told the sale failed.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivanor.wisepad.sdk.data.SdkConfig;

class AutoReversalBroadcastReceiver extends BroadcastReceiver {

	final CardSaleController owner;

	AutoReversalBroadcastReceiver(CardSaleController controller) {
		this.owner = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getStringExtra returns null when the intent has no such extra, and that null is passed
		// on to the reversal.
		String offlineDeclineEmv = intent.getStringExtra("aOfflineDeclineTag");
		AutoReversalRequest reversalRequest = new AutoReversalRequest(owner.context,
				owner.new ResponseDispatcher());

		try {
			owner.transactionState = CardSaleController.TransactionState.AUTO_REVERSAL_TRX;
			reversalRequest.sendReversal(owner.cardSaleResponse.getDate(),
					owner.cardSaleResponse.getTrxAmount(),
					SdkConfig.getInvoiceNo(), owner.cardSaleResponse.getStandId(),
					owner.cardSaleResponse.getFO39Tag(), offlineDeclineEmv,
					owner.lastResponseText);
		} catch (Exception e) {
			// This catches any exception, including a null cardSaleResponse, and reports the sale
			// as unsuccessful.
			owner.notifyCardSale(owner.cardSaleResponse, false);
		}
	}
}
