/*
 * Holds an invoice transaction result and, when run, passes it to the owning task's response
 * listener, so the delivery can be queued onto another thread.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.InvoiceTrxData;

class InvoiceTrxDispatcher implements Runnable {

	final VerifyTxnTask owner;
	final InvoiceTrxData transactionData;
	
	InvoiceTrxDispatcher(VerifyTxnTask owner, InvoiceTrxData transactionData) {
		this.owner = owner;
		this.transactionData = transactionData;
	}

	@Override
	public void run() {
		
		owner.responseListener.onReponseData(transactionData);
		
	}
}
