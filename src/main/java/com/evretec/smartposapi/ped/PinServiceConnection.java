package com.evretec.smartposapi.ped;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.aidl.pinservice.DeviceServiceEngine;

/** Ped's connection to the PIN service: takes its PIN pad and starts the entry asked for. */
class PinServiceConnection implements ServiceConnection {
    private final Ped ped;

    PinServiceConnection(Ped ped) {
        this.ped = ped;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ped.engine = DeviceServiceEngine.Stub.asInterface(service);
        try {
            ped.mPadinPad = ped.engine.getPinPad();
            ped.isBinded = true;
            ped.doStartPinInputAfterConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ped.mPadinPad = null;
        ped.isBinded = false;
    }
}
