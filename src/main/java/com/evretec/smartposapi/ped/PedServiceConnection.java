package com.evretec.smartposapi.ped;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evretec.aidl.pinpadservice.PinPad;

/** PedVeriAuth's connection to the PIN pad app (bindPinPad). */
class PedServiceConnection implements ServiceConnection {
    private final PedVeriAuth auth;

    PedServiceConnection(PedVeriAuth auth) {
        this.auth = auth;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        auth.mPadinPad = PinPad.Stub.asInterface(service);
        auth.isBinded = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        auth.mPadinPad = null;
        auth.isBinded = false;
    }
}
