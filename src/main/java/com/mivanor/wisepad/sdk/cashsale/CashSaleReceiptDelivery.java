/*
 * A Runnable that, when run, clears SdkConfig.debugMode, stamps SdkConfig.lastTimestamp with the
 * current time, and passes the receipt response to the listener held by the given
 * CashSaleReceiptRequest. It reads that listener at run time.
 */
package com.mivanor.wisepad.sdk.cashsale;

import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class CashSaleReceiptDelivery implements Runnable {
	final CashSaleReceiptRequest client;
    final CashSaleReceiptResponseData receiptResponse;
    
	CashSaleReceiptDelivery(CashSaleReceiptRequest client,CashSaleReceiptResponseData receiptResponse) {
		this.client=client;
		this.receiptResponse=receiptResponse;
    }
	
	@Override
	public void run() {
		SdkConfig.debugMode=false;
		SdkConfig.lastTimestamp=System.currentTimeMillis();  
		client.listener.onReponseData(receiptResponse);
	}
}
