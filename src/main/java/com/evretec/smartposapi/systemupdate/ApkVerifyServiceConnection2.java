/*
 * Receives the Android bind callbacks for the APK verification service and publishes the connected
 * binder for other SystemUpdateManager code to call.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import evretec.middleware.apkverify.IApkVerifyService;

class ApkVerifyServiceConnection2 implements ServiceConnection {

	final SystemUpdateManager manager;
	
	/**
	 * 构造方法
	 */
	ApkVerifyServiceConnection2(SystemUpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// asInterface wraps the raw binder in a typed proxy; the field is static, so it holds the
		// last connected service for the whole class.
		SystemUpdateManager.apkVerifyService = IApkVerifyService.Stub.asInterface(service);
		
		SystemUpdateManager.logger.debug("onServiceConnected apkVerifyService:" + SystemUpdateManager.apkVerifyService);
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
