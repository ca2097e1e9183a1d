/*
 * Runnable that, when run, clears SdkConfig's debug flag, records the current time and passes a
 * void-transaction response to the owner's responseListener.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;

class VoidResponseNotifier implements Runnable{
	
	final TransactionResponseParser owner;
	final VoidTransactionResponseData response;
	
	VoidResponseNotifier(TransactionResponseParser owner, VoidTransactionResponseData response){
		this.owner = owner;
		this.response = response;
	}

	@Override
	public void run() {
		
        SdkConfig.debugMode = false;
        SdkConfig.lastTimestamp = System.currentTimeMillis();
        
		this.owner.responseListener.onReponseData(this.response);
	}
}
