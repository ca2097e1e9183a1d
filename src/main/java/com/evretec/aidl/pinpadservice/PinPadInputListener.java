package com.evretec.aidl.pinpadservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Callback of the PIN pad service (AIDL): the keys pressed and the end of the entry. */
public interface PinPadInputListener extends IInterface {
    void onInput(int length, int key) throws RemoteException;

    void onConfirm(byte[] pinBlock, boolean isNonePin) throws RemoteException;

    void onCancel() throws RemoteException;

    abstract class Stub extends Binder implements PinPadInputListener {
        private static final String DESCRIPTOR = "com.evretec.aidl.pinpadservice.PinPadInputListener";
        static final int TRANSACTION_onInput = 1;
        static final int TRANSACTION_onConfirm = 2;
        static final int TRANSACTION_onCancel = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PinPadInputListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PinPadInputListener) {
                return (PinPadInputListener) iin;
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
                case TRANSACTION_onInput:
                    data.enforceInterface(DESCRIPTOR);
                    onInput(data.readInt(), data.readInt());
                    break;
                case TRANSACTION_onConfirm:
                    data.enforceInterface(DESCRIPTOR);
                    onConfirm(data.createByteArray(), data.readInt() != 0);
                    break;
                case TRANSACTION_onCancel:
                    data.enforceInterface(DESCRIPTOR);
                    onCancel();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements PinPadInputListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInput(int length, int key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(length);
                _data.writeInt(key);
                transact(TRANSACTION_onInput, _data);
            }

            @Override
            public void onConfirm(byte[] pinBlock, boolean isNonePin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByteArray(pinBlock);
                _data.writeInt(isNonePin ? 1 : 0);
                transact(TRANSACTION_onConfirm, _data);
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                transact(TRANSACTION_onCancel, _data);
            }

            private void transact(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
