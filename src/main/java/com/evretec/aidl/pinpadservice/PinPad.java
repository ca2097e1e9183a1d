package com.evretec.aidl.pinpadservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The PIN pad service (AIDL) of the ROM's SoSDKService or of the PIN pad app: PIN entry and its display. */
public interface PinPad extends IInterface {
    void inputOnlinePin(int keyIndex, Bundle param, PinPadInputListener listener, PinPadErrorListener errorListener)
            throws RemoteException;

    boolean cancelRequest() throws RemoteException;

    void clearText() throws RemoteException;

    int getMaxPINLength() throws RemoteException;

    void setPINLength(int[] pinLength) throws RemoteException;

    int showText(int lineIndex, String text, boolean isCenter) throws RemoteException;

    abstract class Stub extends Binder implements PinPad {
        private static final String DESCRIPTOR = "com.evretec.aidl.pinpadservice.PinPad";
        static final int TRANSACTION_inputOnlinePin = 1;
        static final int TRANSACTION_cancelRequest = 2;
        static final int TRANSACTION_clearText = 3;
        static final int TRANSACTION_getMaxPINLength = 4;
        static final int TRANSACTION_setPINLength = 5;
        static final int TRANSACTION_showText = 6;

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
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_inputOnlinePin || code > TRANSACTION_showText) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_inputOnlinePin:
                    int keyIndex = data.readInt();
                    Bundle param = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    inputOnlinePin(keyIndex, param, PinPadInputListener.Stub.asInterface(data.readStrongBinder()),
                            PinPadErrorListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_cancelRequest:
                    boolean cancelled = cancelRequest();
                    reply.writeNoException();
                    reply.writeInt(cancelled ? 1 : 0);
                    break;
                case TRANSACTION_clearText:
                    clearText();
                    reply.writeNoException();
                    break;
                case TRANSACTION_getMaxPINLength:
                    int max = getMaxPINLength();
                    reply.writeNoException();
                    reply.writeInt(max);
                    break;
                case TRANSACTION_setPINLength:
                    setPINLength(data.createIntArray());
                    reply.writeNoException();
                    break;
                default:
                    int shown = showText(data.readInt(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(shown);
                    break;
            }
            return true;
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
            public void inputOnlinePin(int keyIndex, Bundle param, PinPadInputListener listener,
                                       PinPadErrorListener errorListener) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(keyIndex);
                if (param != null) {
                    _data.writeInt(1);
                    param.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                _data.writeStrongBinder(errorListener != null ? errorListener.asBinder() : null);
                transact(TRANSACTION_inputOnlinePin, _data, false);
            }

            @Override
            public boolean cancelRequest() throws RemoteException {
                return transact(TRANSACTION_cancelRequest, obtain(), true) != 0;
            }

            @Override
            public void clearText() throws RemoteException {
                transact(TRANSACTION_clearText, obtain(), false);
            }

            @Override
            public int getMaxPINLength() throws RemoteException {
                return transact(TRANSACTION_getMaxPINLength, obtain(), true);
            }

            @Override
            public void setPINLength(int[] pinLength) throws RemoteException {
                Parcel _data = obtain();
                _data.writeIntArray(pinLength);
                transact(TRANSACTION_setPINLength, _data, false);
            }

            @Override
            public int showText(int lineIndex, String text, boolean isCenter) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(lineIndex);
                _data.writeString(text);
                _data.writeInt(isCenter ? 1 : 0);
                return transact(TRANSACTION_showText, _data, true);
            }

            private static Parcel obtain() {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            private int transact(int code, Parcel _data, boolean hasResult) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return hasResult ? _reply.readInt() : 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
