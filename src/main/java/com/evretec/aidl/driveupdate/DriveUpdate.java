package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/** Driver update of the "UpdateService" app. */
public interface DriveUpdate extends IInterface {

    String getTmDriveVer() throws RemoteException;

    List<UpdateInfo> getTmDriveVerOri() throws RemoteException;

    List<UpdateInfo> checkUpdateResult() throws RemoteException;

    void updatePackage(String fileName, UpdateListener listener) throws RemoteException;

    abstract class Stub extends Binder implements DriveUpdate {
        private static final String DESCRIPTOR = "com.evretec.aidl.driveupdate.DriveUpdate";
        static final int TRANSACTION_getTmDriveVer = 1;
        static final int TRANSACTION_getTmDriveVerOri = 2;
        static final int TRANSACTION_checkUpdateResult = 3;
        static final int TRANSACTION_updatePackage = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DriveUpdate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DriveUpdate) {
                return (DriveUpdate) iin;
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
                case TRANSACTION_getTmDriveVer:
                    data.enforceInterface(DESCRIPTOR);
                    String ver = this.getTmDriveVer();
                    reply.writeNoException();
                    reply.writeString(ver);
                    return true;
                case TRANSACTION_getTmDriveVerOri:
                    data.enforceInterface(DESCRIPTOR);
                    List<UpdateInfo> vers = this.getTmDriveVerOri();
                    reply.writeNoException();
                    reply.writeTypedList(vers);
                    return true;
                case TRANSACTION_checkUpdateResult:
                    data.enforceInterface(DESCRIPTOR);
                    List<UpdateInfo> results = this.checkUpdateResult();
                    reply.writeNoException();
                    reply.writeTypedList(results);
                    return true;
                case TRANSACTION_updatePackage:
                    data.enforceInterface(DESCRIPTOR);
                    this.updatePackage(data.readString(), UpdateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements DriveUpdate {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getTmDriveVer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTmDriveVer, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<UpdateInfo> getTmDriveVerOri() throws RemoteException {
                return readList(TRANSACTION_getTmDriveVerOri);
            }

            @Override
            public List<UpdateInfo> checkUpdateResult() throws RemoteException {
                return readList(TRANSACTION_checkUpdateResult);
            }

            @SuppressWarnings("unchecked")
            private List<UpdateInfo> readList(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(UpdateInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updatePackage(String fileName, UpdateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_updatePackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
