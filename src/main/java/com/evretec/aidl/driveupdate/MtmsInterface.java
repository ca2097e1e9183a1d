package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The MTMS app's switch: whether remote management is enabled (1) or not (0). */
public interface MtmsInterface extends IInterface {

    int getMTMSEnableVal() throws RemoteException;

    /** @return 0 when set */
    int setMTMSEnableVal(int enable) throws RemoteException;

    abstract class Stub extends Binder implements MtmsInterface {
        private static final String DESCRIPTOR = "com.evretec.aidl.MtmsInterface";
        static final int TRANSACTION_getMTMSEnableVal = 1;
        static final int TRANSACTION_setMTMSEnableVal = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MtmsInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MtmsInterface) {
                return (MtmsInterface) iin;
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
                case TRANSACTION_getMTMSEnableVal:
                    data.enforceInterface(DESCRIPTOR);
                    int val = this.getMTMSEnableVal();
                    reply.writeNoException();
                    reply.writeInt(val);
                    return true;
                case TRANSACTION_setMTMSEnableVal:
                    data.enforceInterface(DESCRIPTOR);
                    int res = this.setMTMSEnableVal(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MtmsInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getMTMSEnableVal() throws RemoteException {
                return call(TRANSACTION_getMTMSEnableVal, null);
            }

            @Override
            public int setMTMSEnableVal(int enable) throws RemoteException {
                return call(TRANSACTION_setMTMSEnableVal, enable);
            }

            private int call(int code, Integer arg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        _data.writeInt(arg);
                    }
                    remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
