/*
 * Runnable that delivers an EMI transaction details response to its owning task's listener, after
 * clearing SdkConfig.debugMode and stamping SdkConfig.lastTimestamp with the current time.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class EmiTransactionDetailsCallback implements Runnable
{
	final EmiTransactionDetailsTask owner; 
	final EMITransactionDetailsResponseData data;
	
	EmiTransactionDetailsCallback(EmiTransactionDetailsTask task, EMITransactionDetailsResponseData data)
	{
		owner = task;
		this.data = data;
	}
	
	@Override
	public void run() 
	{
		SdkConfig.debugMode = false;
		SdkConfig.lastTimestamp = System.currentTimeMillis();
		
		owner.listener.onReponseData(data);
	}
}
