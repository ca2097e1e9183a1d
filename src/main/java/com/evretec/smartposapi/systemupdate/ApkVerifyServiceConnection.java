/*
 * Binds to the apk verification service: on connect it stores a proxy for the binder in
 * SysUpdateByProManager's static apkVerifyService field, so every manager instance sees it; on
 * disconnect that field is left unchanged.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ApkVerifyServiceConnection implements ServiceConnection
{

	final SysUpdateByProManager m_manager;
	
	ApkVerifyServiceConnection(SysUpdateByProManager sysUpdateByProManager)
	{
		super();
		m_manager = sysUpdateByProManager;
	}

	// 检测连接
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		SysUpdateByProManager.apkVerifyService = evretec.middleware.apkverify.IApkVerifyService.Stub.asInterface(service);

	}

	// 检测断开
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
	}
}
