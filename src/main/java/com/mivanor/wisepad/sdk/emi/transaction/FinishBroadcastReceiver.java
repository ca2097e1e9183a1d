/*
 * Passes any received broadcast to the controller's deliverCardSaleResult, ignoring the intent's
 * contents, so the broadcast itself is the trigger.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishBroadcastReceiver extends BroadcastReceiver {

	final CardSaleController owner;

	FinishBroadcastReceiver(CardSaleController controller) {
		this.owner = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.deliverCardSaleResult();
	}
}
