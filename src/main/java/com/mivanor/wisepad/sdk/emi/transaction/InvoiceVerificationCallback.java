/*
 * When run, clears the SDK debug flag, records the current time in SdkConfig, then hands the
 * owning request's response data to its listener.
 */
package com.mivanor.wisepad.sdk.emi.transaction;

import com.mivanor.wisepad.sdk.data.SdkConfig;

class InvoiceVerificationCallback implements Runnable {

	final InvoiceVerificationRequest owner;

	InvoiceVerificationCallback(InvoiceVerificationRequest owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		SdkConfig.debugMode = false;
		SdkConfig.lastTimestamp = System.currentTimeMillis();
		owner.listener.onReponseData(owner.responseData);
		
	}
}
