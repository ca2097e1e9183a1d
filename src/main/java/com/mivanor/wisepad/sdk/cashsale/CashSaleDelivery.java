/*
 * A Runnable posted to the main looper by CashSaleClient: it resets SdkConfig.debugMode, records
 * the current time in SdkConfig.lastTimestamp, then passes the response to the client's listener.
 */
package com.mivanor.wisepad.sdk.cashsale;

import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class CashSaleDelivery implements Runnable {
	final CashSaleClient client;
    final CashSaleResponseData response;
    
	CashSaleDelivery(CashSaleClient client,CashSaleResponseData response) {
		this.client=client;
		this.response=response;
    }
	
	@Override
	public void run() {
		SdkConfig.debugMode=false;
		SdkConfig.lastTimestamp=System.currentTimeMillis();  
		client.listener.onReponseData(response);
	}
}
