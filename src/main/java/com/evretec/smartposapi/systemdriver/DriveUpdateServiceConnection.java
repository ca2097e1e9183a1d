/*
 * Binding callback that fills the shared package-private fields of a SystemDriveUpdate. On connect
 * it wraps the binder as the engine, asks the engine for its update object and marks the owner
 * bound. On disconnect it clears the bound flag and the update object, but leaves the engine field
 * set.
 */
package com.evretec.smartposapi.systemdriver;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.aidl.driveupdate.DriveUpdateServiceEngine;

class DriveUpdateServiceConnection implements ServiceConnection
{
	final SystemDriveUpdate update;
	DriveUpdateServiceConnection(SystemDriveUpdate update)
	{
		this.update = update;
	}
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
    	update.engine = DriveUpdateServiceEngine.Stub.asInterface(service);
    	Log.d("TAG", "1engine:" + update.engine);
    	try {
    		update.driveUpdate = update.engine.getDriveUpdate();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	Log.d("TAG", "1driveUpdate:" + update.driveUpdate);
    	// Runs even when getDriveUpdate threw, so the owner can end up bound while driveUpdate is
    	// still null.
    	update.isBinded = true;
    	Log.e("SystemDriveUpdate","-1-1 driveUpdate:"+update.driveUpdate);
		Log.e("SystemDriveUpdate","-2-2 driveUpdate:"+update.driveUpdate);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	update.isBinded = false;
    	update.driveUpdate = null;
    }
}
