/*
 * Reads the terminal serial number, installs an APK through the platform package service, and
 * reboots through a shell helper. A serial number read successfully is cached in snNum, so later
 * calls skip the terminal query. Installation starts an asynchronous install and then blocks the
 * calling thread, polling two volatile flags that InstallObserver sets when the package manager
 * reports back.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver2;
import android.content.pm.IPackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;
import com.evretec.utils.shell.ShellCmdHelper;

import java.io.File;
import java.lang.reflect.Method;

public class BaseSysDevImpl implements IBaseSysDev {

	/**
	 * Set to true at the start of each install and cleared only by the callback. It is volatile so
	 * the binder thread's write is seen by the polling thread.
	 */
	private volatile boolean installInProgress = true;
    private volatile boolean installFlag = false;
    private ShellCmdHelper shellCmdHelper = new ShellCmdHelper();
	private TerminalManager terminalManager = TerminalManager.getInstance();
    
	public static final String errorSn = "000000";
	public static final String defaultSn = "00000000000000";
	private String snNum = "";

	@Override
	public String getTmSerialNum(Context context) {
		try {
			// The cached value is reused only when it is non-empty and differs from both defaultSn
			// and errorSn.
			if(!StringUtil.isEmpty(snNum) && !defaultSn.equals(snNum) && !errorSn.equals(snNum)){
				Log.e("XXX", snNum);
				return snNum;
			}
			
			DeviceMaster.getInstance().init(context);
			snNum = terminalManager.getProductCmd((byte) 0x01);
			Log.e("XXX", "snNum----:"+snNum);
				
			// One retry, re-running init before querying again.
			if(StringUtil.isEmpty(snNum) || defaultSn.equals(snNum) || errorSn.equals(snNum)){
				DeviceMaster.getInstance().init(context);
				snNum = terminalManager.getProductCmd((byte) 0x01);
				Log.e("XXX", "snNum:"+snNum);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the reads leave snNum empty, defaultSn is returned and cached; a value equal to
		// errorSn is returned unchanged.
		if(StringUtil.isEmpty(snNum)){
			snNum = defaultSn;
		}
			
		return snNum;
		
	}

	@Override
	public boolean installApk(Context context, String filePath) {
		File file = new File(filePath);
		this.installInProgress = true;
		if (!file.exists()) {
			return false;
        }
        try
        {
        	//获取ServiceManager类中的getService方法
        	Class<?> svcManager = Class.forName("android.os.ServiceManager");
        	Method getServiceMethod = svcManager.getMethod("getService", new Class[] {String.class});
        	Object PKMRBinder = getServiceMethod.invoke(null, new Object[] {
        			"package"
        	});
        	IPackageManager pkm = IPackageManager.Stub.asInterface((IBinder)PKMRBinder);
        	// VerificationParams and this installPackage are hidden platform members: reached by name
        	Class<?> paramsClass = Class.forName("android.content.pm.VerificationParams");
        	Object verificationParams = paramsClass.getConstructors()[0].newInstance(null,null,null,-1,null);
        	// 安装标志 2: 覆盖已存在的应用
        	IPackageManager.class.getMethod("installPackage", String.class, IPackageInstallObserver2.class, int.class, String.class, paramsClass, String.class)
        			.invoke(pkm, filePath, new InstallObserver(), 2, null, verificationParams, null);
        	// 等待安装回调结束
        	while(installInProgress) {
        		// Polls every 10 ms until onPackageInstalled clears installInProgress; an
        		// InterruptedException goes to the catch and yields false.
        		Thread.sleep(10);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	return false;
        }

		// Holds the outcome the observer recorded from the return code.
		return installFlag;
	}
	
	@Override
	public boolean reboot() {
		return this.shellCmdHelper.reboot();
	}
	
	@Override
	public String getBandNum() {
		// Fixed value, independent of the device.
		return "12345678";
	}

	private class InstallObserver extends IPackageInstallObserver2.Stub {
        @Override
        public void onUserActionRequired(Intent intent) {

        }

        @Override
        public void onPackageInstalled(String basePackageName, int returnCode, String msg, Bundle extras) {
        	// 返回码 1 表示安装成功
        	installFlag = returnCode == 1;
        	installInProgress = false;
        }
    }

	
}
