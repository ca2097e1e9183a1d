package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Entry of the "UpdateService" app: hands out its driver update interface. */
public interface DriveUpdateServiceEngine extends IInterface {

    DriveUpdate getDriveUpdate() throws RemoteException;

    abstract class Stub extends Binder implements DriveUpdateServiceEngine {
        private static final String DESCRIPTOR = "com.evretec.aidl.driveupdate.DriveUpdateServiceEngine";
        static final int TRANSACTION_getDriveUpdate = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DriveUpdateServiceEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DriveUpdateServiceEngine) {
                return (DriveUpdateServiceEngine) iin;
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
                case TRANSACTION_getDriveUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    DriveUpdate update = this.getDriveUpdate();
                    reply.writeNoException();
                    reply.writeStrongBinder(update != null ? update.asBinder() : null);
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements DriveUpdateServiceEngine {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public DriveUpdate getDriveUpdate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDriveUpdate, _data, _reply, 0);
                    _reply.readException();
                    return DriveUpdate.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
