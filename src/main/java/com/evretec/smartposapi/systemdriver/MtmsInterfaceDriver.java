/*
 * Lazily created singleton that binds to the MTMS service and reads or writes its enable flag
 * through the engine. init starts an asynchronous bind, MtmsServiceConnection later sets engine
 * and isBinded, and the getter and setter refuse to work until isBinded is true. releases unbinds
 * and clears that state.
 */
package com.evretec.smartposapi.systemdriver;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.aidl.driveupdate.MtmsInterface;

public class MtmsInterfaceDriver {
	private static final String TAG = "MtmsInterfaceDriver";
	private static MtmsInterfaceDriver instance;
	private static Context mContext;

	/**
	 * The context from the first non-null call is kept for every later bind and unbind, even when
	 * later calls pass another context; a null context returns null without creating the instance.
	 */
	public static MtmsInterfaceDriver getInstance(Context context) {
		
		if (context == null) {
			return null;
		}
		
		if (instance == null) {
			instance = new MtmsInterfaceDriver();
			mContext = context;
		}
		
		return instance;
	}
	
	MtmsInterface engine;
	boolean isBinded = false;
	private ServiceConnection serviceConnection = new MtmsServiceConnection(this);

	/**
	 * Guarded by isBinded, so calling it twice, or before the connection callback ran, does
	 * nothing.
	 */
	private void unBind() {
		
		if (isBinded) {
			Log.d(TAG, "unBind-----");
			if (mContext != null) {
				mContext.unbindService(serviceConnection);
			}

			isBinded = false;
			engine = null;
		}
	}

	public boolean getMtmsEnableVal() {
		if (!isBinded) {
			Log.e(TAG, "MtmsInterface 接口功能未初始化");
			return false;
		}
		
		try {
			int res = engine.getMTMSEnableVal();
			// The service reports enabled as 1; any other value, including 0, maps to false.
			return (res == 1) ? true : false;
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean init() {
		// A non-null engine means a connection already arrived, so no second bind is made. A true
		// result only means the bind was accepted: isBinded stays false until onServiceConnected
		// runs.
		if (engine != null) {
			return true;
		}

		boolean bindRes = false;
		try {
			Intent it = new Intent("com.evretec.aidl.MtmsInterface");
			it.setPackage("com.evretec.mtms");
			bindRes = mContext
					.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
			Log.d(TAG, "MtmsInterface bindRes:" + bindRes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bindRes;
	}
	
	public void releases() {
		unBind();
	}

	public boolean setMtmsEnableVal(boolean enable) {
		if (!isBinded) {
			Log.e(TAG, "MtmsInterface 接口功能未初始化");
			return false;
		}
		
		try {
			int res = engine.setMTMSEnableVal(enable ? 1 : 0);
			// Unlike the getter, here 0 from the service means the write succeeded.
			return (res == 0) ? true : false;
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}
}
