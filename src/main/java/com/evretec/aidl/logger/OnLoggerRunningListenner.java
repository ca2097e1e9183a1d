package com.evretec.aidl.logger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/** Callback of the logger service: results of setup, start, stop and clear. */
public interface OnLoggerRunningListenner extends IInterface {

    void onClear(int result, CollectorConfig collector, List<LogConfig> config) throws RemoteException;

    void onSetup(int result) throws RemoteException;

    void onStarted(int result) throws RemoteException;

    void onStoped(int result) throws RemoteException;

    abstract class Stub extends Binder implements OnLoggerRunningListenner {
        private static final String DESCRIPTOR = "com.evretec.aidl.logger.OnLoggerRunningListenner";
        static final int TRANSACTION_onClear = 1;
        static final int TRANSACTION_onSetup = 2;
        static final int TRANSACTION_onStarted = 3;
        static final int TRANSACTION_onStoped = 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static OnLoggerRunningListenner asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            return iface instanceof OnLoggerRunningListenner ? (OnLoggerRunningListenner) iface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int command, Parcel in, Parcel out, int flags) throws RemoteException {
            switch (command) {
                case INTERFACE_TRANSACTION:
                    out.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onClear: {
                    in.enforceInterface(DESCRIPTOR);
                    int result = in.readInt();
                    CollectorConfig config = in.readInt() != 0 ? CollectorConfig.CREATOR.createFromParcel(in) : null;
                    this.onClear(result, config, in.createTypedArrayList(LogConfig.CREATOR));
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_onSetup:
                    in.enforceInterface(DESCRIPTOR);
                    this.onSetup(in.readInt());
                    out.writeNoException();
                    return true;
                case TRANSACTION_onStarted:
                    in.enforceInterface(DESCRIPTOR);
                    this.onStarted(in.readInt());
                    out.writeNoException();
                    return true;
                case TRANSACTION_onStoped:
                    in.enforceInterface(DESCRIPTOR);
                    this.onStoped(in.readInt());
                    out.writeNoException();
                    return true;
            }
            return super.onTransact(command, in, out, flags);
        }

        private static class Proxy implements OnLoggerRunningListenner {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onClear(int result, CollectorConfig collector, List<LogConfig> config) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(result);
                    if (collector != null) {
                        in.writeInt(1);
                        collector.writeToParcel(in, 0);
                    } else {
                        in.writeInt(0);
                    }
                    in.writeTypedList(config);
                    this.remote.transact(TRANSACTION_onClear, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void onSetup(int result) throws RemoteException {
                call(TRANSACTION_onSetup, result);
            }

            @Override
            public void onStarted(int result) throws RemoteException {
                call(TRANSACTION_onStarted, result);
            }

            @Override
            public void onStoped(int result) throws RemoteException {
                call(TRANSACTION_onStoped, result);
            }

            private void call(int code, int result) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(result);
                    this.remote.transact(code, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }
        }
    }
}
