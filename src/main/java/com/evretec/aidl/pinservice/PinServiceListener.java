/*
 * Defines a Binder interface for taking over and releasing the touch screen, reading its state and
 * encrypting a PIN, along with the Stub and Proxy pair that carries these calls between processes.
 * A caller gets an implementation from Stub.asInterface. In the same process it receives the Stub
 * subclass itself; otherwise it receives a Proxy that writes each call's arguments into a Parcel
 * and sends them with a transaction code. On the serving side, Stub.onTransact matches the code,
 * reads the arguments back in the same order, calls the abstract method and writes the result. The
 * write order in Proxy and the read order in onTransact must stay identical, and both sides must
 * use the same code for each method.
 */
package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PinServiceListener extends IInterface {
    boolean releaseTouchScreen() throws RemoteException;

    boolean takeoverTouchScreen(byte[] params, int timeout, byte timerEndKeyCode) throws RemoteException;

    byte[] getTouchScreenState() throws RemoteException;

    String encryptPIN(int groupIndex, int keyIndex, int encryptClear, byte[] pinLockParams, String account) throws RemoteException;

    abstract class Stub extends Binder implements PinServiceListener {
        /**
         * Every outgoing call writes this as its interface token, and enforceInterface checks it
         * on receipt, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.PinServiceListener";
        /**
         * Each method has its own code. Proxy sends it and onTransact switches on it, so the value
         * for a method must be the same on both sides.
         */
        static final int TRANSACTION_encryptPIN = 4;
        static final int TRANSACTION_getTouchScreenState = 3;
        static final int TRANSACTION_releaseTouchScreen = 1;
        static final int TRANSACTION_takeoverTouchScreen = 2;

        private static class Proxy implements PinServiceListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean releaseTouchScreen() throws RemoteException {
                boolean z = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes transact block until the remote side has written the reply.
                    this.remote.transact(Stub.TRANSACTION_releaseTouchScreen, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply, before any
                    // result is read.
                    _reply.readException();
                    // A boolean travels as an int: the stub writes 1 for true and 0 for false, and
                    // any non-zero value reads as true here.
                    if (_reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean takeoverTouchScreen(byte[] params, int timeout, byte timerEndKeyCode) throws RemoteException {
                boolean z = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The arguments are written as array, int, then byte, which is the order
                    // onTransact reads them.
                    _data.writeByteArray(params);
                    _data.writeInt(timeout);
                    _data.writeByte(timerEndKeyCode);
                    this.remote.transact(Stub.TRANSACTION_takeoverTouchScreen, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte[] getTouchScreenState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_getTouchScreenState, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray returns whatever array the stub wrote, including null.
                    byte[] _result = _reply.createByteArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String encryptPIN(int groupIndex, int keyIndex, int encryptClear, byte[] pinLockParams, String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    _data.writeInt(keyIndex);
                    _data.writeInt(encryptClear);
                    _data.writeByteArray(pinLockParams);
                    _data.writeString(account);
                    this.remote.transact(Stub.TRANSACTION_encryptPIN, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process
            // finds it through queryLocalInterface and skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when queryLocalInterface yields a
         * PinServiceListener. Otherwise it wraps the binder in a new Proxy, which makes each call
         * a cross-process transaction.
         */
        public static PinServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof PinServiceListener)) {
                return new Proxy(obj);
            }
            return (PinServiceListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean z = false;
            byte[] _arg0;
            int _arg1;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = releaseTouchScreen();
                    reply.writeNoException();
                    if (_result) {
                        z = true;
                    }
                    reply.writeInt(z ? 1 : 0);
                    return true;
                case TRANSACTION_takeoverTouchScreen /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The array and the int are read into locals in the order the Proxy wrote
                    // them. The trailing byte is read while the call's arguments are evaluated,
                    // after these two.
                    _arg0 = data.createByteArray();
                    _arg1 = data.readInt();
                    boolean _result2 = takeoverTouchScreen(_arg0, _arg1, data.readByte());
                    reply.writeNoException();
                    if (_result2) {
                        z = true;
                    }
                    reply.writeInt(z ? 1 : 0);
                    return true;
                case TRANSACTION_getTouchScreenState /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result3 = getTouchScreenState();
                    reply.writeNoException();
                    reply.writeByteArray(_result3);
                    return true;
                case TRANSACTION_encryptPIN /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates these arguments left to right, so the reads follow the
                    // Proxy's write order: three ints, then the byte array, then the account
                    // string.
                    String _result4 = encryptPIN(data.readInt(), data.readInt(), data.readInt(), data.createByteArray(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                // This code is answered with the descriptor alone and without an interface check,
                // which lets a remote caller learn which interface this binder serves.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed here are passed to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
