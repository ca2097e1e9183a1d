package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The PIN pad of the PIN service app (AIDL): PIN entry on the service's own screen. */
public interface PinPad extends IInterface {
    void inputOnlinePin(byte keyIndex, Bundle param, PinInputListener listener, PinInputErrorListener errorListener)
            throws RemoteException;

    boolean cancelPinRequest() throws RemoteException;

    abstract class Stub extends Binder implements PinPad {
        private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.PinPad";
        static final int TRANSACTION_inputOnlinePin = 1;
        static final int TRANSACTION_cancelPinRequest = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PinPad asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PinPad) {
                return (PinPad) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_inputOnlinePin:
                    data.enforceInterface(DESCRIPTOR);
                    byte keyIndex = data.readByte();
                    Bundle param = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    inputOnlinePin(keyIndex, param, PinInputListener.Stub.asInterface(data.readStrongBinder()),
                            PinInputErrorListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelPinRequest:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = cancelPinRequest();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PinPad {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void inputOnlinePin(byte keyIndex, Bundle param, PinInputListener listener,
                                       PinInputErrorListener errorListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(keyIndex);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeStrongBinder(errorListener != null ? errorListener.asBinder() : null);
                    remote.transact(TRANSACTION_inputOnlinePin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean cancelPinRequest() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_cancelPinRequest, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
