/*
 * Stand-in for the smart-POS ROM's "SoSDKService" system service (not a part of this program): the members that
 * the device layer calls, over plain state. Off the device getSystemService("SoSDKService") gives no such
 * service, so the device layer takes its serial path and the caller's defaults. Its K21 PIN pad service is the
 * PIN pad service stand-in (com.evretec.pinpadservice.PinPadService.Pad).
 */
package com.evretec;

import android.os.RemoteException;

import com.evretec.aidl.command.CommandTransfer;
import com.evretec.aidl.pinpadservice.PinPad;
import com.evretec.pinpadservice.PinPadService;

public class SoSDKManager {
    private boolean keyHome = true;
    private boolean keyBack = true;
    private boolean keyPower = true;
    private boolean keyRecent = true;
    private boolean statusbar = true;
    private boolean k21UsingTP;
    private final PinPadService.Pad k21Pinpad = new PinPadService.Pad();

    public String getSoSDKApiVersion() throws RemoteException {
        return "0.9.5";
    }

    public CommandTransfer getK21CommandService() throws RemoteException {
        return null;
    }

    public PinPad getK21PinpadService() throws RemoteException {
        return k21Pinpad;
    }

    public String getMEID() throws RemoteException {
        return "";
    }

    public boolean getKeyHomeState() throws RemoteException {
        return keyHome;
    }

    public void setKeyHomeState(boolean state) throws RemoteException {
        keyHome = state;
    }

    public boolean getKeyBackState() throws RemoteException {
        return keyBack;
    }

    public void setKeyBackState(boolean state) throws RemoteException {
        keyBack = state;
    }

    public boolean getKeyPowerState() throws RemoteException {
        return keyPower;
    }

    public void setKeyPowerState(boolean state) throws RemoteException {
        keyPower = state;
    }

    public boolean getKeyRecentState() throws RemoteException {
        return keyRecent;
    }

    public void setKeyRecentState(boolean state) throws RemoteException {
        keyRecent = state;
    }

    public boolean getStatusbarState() throws RemoteException {
        return statusbar;
    }

    public void setStatusbarState(boolean state) throws RemoteException {
        statusbar = state;
    }

    public boolean getK21UsingTPState() throws RemoteException {
        return k21UsingTP;
    }

    public void setK21UsingTP(boolean using) throws RemoteException {
        k21UsingTP = using;
    }
}
