package com.evretec.aidl.command;

import android.os.RemoteException;

/** The command service of the smart-POS command-driver app (AIDL): the link to the secure processor. */
public interface CommandTransfer {
    boolean connectK21(int openMagReader) throws RemoteException;

    void setCustomBaudrateModel() throws RemoteException;

    void setNormalBaudrateModel() throws RemoteException;

    TransferResult translate(byte[] commands, byte[] params, int timeout, int type) throws RemoteException;

    TransferResult translateForEcho(byte[] commands, byte[] params, int timeout) throws RemoteException;

    void write(byte[] data) throws RemoteException;
}
