/*
 * Binding callback for MtmsInterfaceDriver that stores the wrapped binder as the driver's engine
 * and marks it bound on connect.
 */
package com.evretec.smartposapi.systemdriver;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evretec.aidl.driveupdate.MtmsInterface;

class MtmsServiceConnection implements ServiceConnection
{
	final MtmsInterfaceDriver driver;
	
	MtmsServiceConnection(MtmsInterfaceDriver driver)
	{
		this.driver = driver;
	}
	
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
    	Log.d("TAG", "enginex:" + service);
    	driver.engine = MtmsInterface.Stub.asInterface(service);
    	driver.isBinded = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	Log.d("TAG", "onServiceDisconnected:name:"+name.getClassName());
    	// Clearing both fields makes the driver's getter and setter fail fast until the service
    	// connects again.
    	driver.isBinded = false;
    	driver.engine = null;
    }
}
