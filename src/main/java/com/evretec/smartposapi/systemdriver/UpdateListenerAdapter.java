/*
 * Binder-side listener that the update service calls back during updatePackage; it passes each
 * event on to the caller's DriveUpdateListener and releases SystemDriveUpdate's single-update flag
 * when the update ends.
 */
package com.evretec.smartposapi.systemdriver;

import android.os.RemoteException;

import com.evretec.aidl.driveupdate.UpdateListener;

class UpdateListenerAdapter extends UpdateListener.Stub
{
	final SystemDriveUpdate update;
	final DriveUpdateListener listener;
	
	UpdateListenerAdapter(SystemDriveUpdate update,DriveUpdateListener listener)
	{
		this.update = update;
		this.listener = listener;
	}
	
    @Override
    public void onEndUpdate(boolean success , final String message) throws RemoteException 
    {
    	listener.onEndUpdate(success, message);
    	// Cleared after the listener returns, so a listener that throws leaves isRunning set and
    	// blocks later updates.
    	SystemDriveUpdate.isRunning = false;
    }

    @Override
    public void onProgressMessage(final String message) throws RemoteException
	{
    	listener.onProgressMessage(message);
	}
}
