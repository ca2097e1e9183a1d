/*
 * Runnable posted by TransactionDetailsHandler that clears SdkConfig.debugMode, records the
 * current time in SdkConfig.lastTimestamp, then hands the response data to the handler's listener.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.data.TransactionDetailsResponseData;

class TransactionDetailsCallback implements Runnable
{
	final TransactionDetailsHandler owner; 
	final TransactionDetailsResponseData data;
	
	TransactionDetailsCallback(TransactionDetailsHandler handler, TransactionDetailsResponseData data)
	{
		owner = handler;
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
