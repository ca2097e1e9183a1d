/*
 * Runnable that sets SdkConfig.debugMode to false and stamps SdkConfig.lastTimestamp with the
 * current time before passing its LoginResponseData to the owning LoginHandler's responseListener.
 */
package com.mivanor.wisepad.sdk.login;

import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;

class LoginResultPoster implements Runnable{
	final LoginHandler owner;
	final LoginResponseData data;
	
	LoginResultPoster(LoginHandler owner, LoginResponseData data){
		this.owner = owner;
		this.data = data;
	}
	
	/*
	 * Delivers the login result to the listener.
	 */
	@Override
	public void run() {
		SdkConfig.debugMode = false;
		SdkConfig.lastTimestamp = System.currentTimeMillis();
		owner.responseListener.onReponseData(this.data);

	}

}
