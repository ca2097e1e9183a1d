/*
 * Runnable posted by ChangePasswordRequest.onResult; it sets SdkConfig.debugMode to false, stores
 * the current time in SdkConfig.lastTimestamp, then passes the response data to the request's
 * listener.
 */
package com.mivanor.wisepad.sdk.login;

import com.mivanor.wisepad.sdk.data.ChangePasswordResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class ChangePasswordResultPoster implements Runnable{
	final ChangePasswordRequest owner;
	final ChangePasswordResponseData data;
	
	ChangePasswordResultPoster(ChangePasswordRequest owner, ChangePasswordResponseData data){
		this.owner = owner;
		this.data = data;
	}
	
	@Override
	public void run() {
		SdkConfig.debugMode = false;
		SdkConfig.lastTimestamp = System.currentTimeMillis();
		owner.listener.onReponseData(this.data);
	}

}
