/*
 * Lazily created singleton that binds to the update service and forwards version queries, result
 * checks and package installs to the DriveUpdate object it hands back. init starts the bind,
 * DriveUpdateServiceConnection fills engine, driveUpdate and isBinded, and every other public
 * method first checks isBinded. updatePackage and UpdateListenerAdapter share the static isRunning
 * flag to allow one update at a time.
 */
package com.evretec.smartposapi.systemdriver;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.aidl.driveupdate.DriveUpdate;
import com.evretec.aidl.driveupdate.DriveUpdateServiceEngine;
import com.evretec.aidl.driveupdate.UpdateInfo;
import com.evretec.utils.StringUtil;

import java.util.List;

public class SystemDriveUpdate {
	private static final String TAG = "SystemDriveUpdate";
	private static final String ACTION = "com.evretec.aidlserver.UpdateService";

	private static SystemDriveUpdate instance;
	private static Context mContext;
	
	/**
	 * The first non-null context is kept for all later binds; a null context returns null.
	 */
	public static SystemDriveUpdate getInstance(Context context) {
		
		if (context == null) {
			return null;
		}
		
		if (instance == null) {
			instance = new SystemDriveUpdate();
			mContext = context;
		}
		
		return instance;
	}
	
	DriveUpdateServiceEngine engine;
	/**
	 * Set by the connection callback and cleared on unbind or disconnect.
	 */
	DriveUpdate driveUpdate = null;
	boolean isBinded = false;
	private ServiceConnection serviceConnection = new DriveUpdateServiceConnection(this);

	private void unBind() {

		if (isBinded) {
			Log.d("tag", "unBind-----");
			if (mContext != null) {
				mContext.unbindService(serviceConnection);
			}

			driveUpdate = null;
			isBinded = false;
		}

	}

	public String getTmDriveVer() {
		if (!isBinded) {
			Log.e(TAG, "系统驱动更新功能未初始化");
			return null;
		}
		try {
			return driveUpdate.getTmDriveVer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;

	}

	public List<UpdateInfo> getTmDriveVerOri() {
		if (!isBinded) {
			Log.e(TAG, "系统驱动更新功能未初始化");
			return null;
		}
		try {
			return driveUpdate.getTmDriveVerOri();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;

	}

	public List<UpdateInfo> getUpdateResult() {
		Log.e(TAG, "0000 driveUpdate:"+driveUpdate);
		if (!isBinded) {
			Log.e(TAG, "系统驱动更新功能未初始化");
			return null;
		}
		try {
			Log.e(TAG, "11111 driveUpdate:"+driveUpdate);
			// isBinded can be true while driveUpdate is null, when getDriveUpdate failed during
			// connection; that case returns null.
			if(null != driveUpdate){

				Log.e(TAG, "222 driveUpdate:"+driveUpdate);
				return driveUpdate.checkUpdateResult();
			}else{
				Log.e(TAG, "333 driveUpdate:"+driveUpdate);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The bind is asynchronous, so a true result does not yet make isBinded true. Each call issues
	 * a new bindService.
	 */
	public boolean init() {
		Intent it = new Intent(ACTION);
		it.setPackage("com.evretec.updateservice");
		boolean bindRes = mContext.bindService(it, serviceConnection,
				Context.BIND_AUTO_CREATE);
		Log.d(TAG, "UpdateService bindRes:" + bindRes);
		return bindRes;
	}

	// 是否正在升级驱动
	static boolean isRunning = false;
	/**
	 * Returns false without any callback for an empty file name or a null listener. Otherwise
	 * every failure is also reported through onEndUpdate.
	 */
	public boolean updatePackage(String fileName,DriveUpdateListener driverListener) {
		if(StringUtil.isEmpty(fileName) || null == driverListener){
			return false;
		}
		
		if (!isBinded) {
			Log.e(TAG, "系统驱动更新功能未初始化");
			driverListener.onEndUpdate(false, "系统驱动更新功能未初始化");
			return false;
		}
		try {
			// A second request while one is running is not queued: the caller gets a progress
			// message and true, and its file is not passed on.
			if(isRunning){
				Log.d(TAG,"正在升级驱动中。。。");
				driverListener.onProgressMessage("正在升级驱动中。。。");
				return true;
			}
			
			// Set before the remote call so that a concurrent caller sees it. It is cleared by the
			// adapter's onEndUpdate, or below if the call throws.
			isRunning = true;
			driveUpdate.updatePackage(fileName,new UpdateListenerAdapter(this,driverListener));
		} catch (RemoteException e) {
			e.printStackTrace();
			isRunning = false;
			driverListener.onEndUpdate(false, e.getMessage());
			return false;
		}

		
		return true;
	}

}
