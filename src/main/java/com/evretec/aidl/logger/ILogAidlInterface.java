/*
 * Binder interface for a remote log collector: it configures the collector with a CollectorConfig
 * and a list of LogConfig entries, starts, stops and clears it, reads its state and registers an
 * OnLoggerRunningListenner. Stub is the service side. Its onTransact checks the token, unpacks the
 * arguments for each code, calls the abstract method and writes the result after the no-exception
 * marker. asInterface returns the Stub itself for an in-process binder and otherwise a
 * LogAidlInterfaceProxy, which writes the arguments in the same order, sends each call as a
 * blocking call and reads the reply. Both sides must keep the descriptor, codes and argument order
 * identical.
 */
package com.evretec.aidl.logger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ILogAidlInterface extends IInterface {

    /**
     * When reached through the proxy, each method below is a blocking remote call and may throw
     * RemoteException if the remote binder has died.
     */
    void clear() throws RemoteException;

    CollectorConfig getCollectorConfig() throws RemoteException;

    List<LogConfig> getLogConfigs() throws RemoteException;

    boolean getStatus() throws RemoteException;

    void setCallback(OnLoggerRunningListenner callback) throws RemoteException;


    /**
     * Either argument may be null: a null config travels as a 0 marker and a null list as a
     * negative length, and both arrive as null on the service side.
     */
    void setup(CollectorConfig config, List<LogConfig> list) throws RemoteException;

    void start() throws RemoteException;

    /**
     * Unlike start and stop, these variants send back the int returned by the service's
     * implementation.
     */
    int startSync() throws RemoteException;

    void stop() throws RemoteException;

    int stopSync() throws RemoteException;

    abstract class Stub extends Binder implements ILogAidlInterface {
        /**
         * Must equal the token the proxy writes; enforceInterface rejects a transaction whose
         * token differs.
         */
        private static final String DESCRIPTOR = "com.evretec.aidl.logger.ILogAidlInterface";
        /**
         * Each method has its own code, and both Stub and the proxy use these same constants.
         */
        static final int TRANSACTION_clear = 8;
        static final int TRANSACTION_getCollectorConfig = 9;
        static final int TRANSACTION_getLogConfigs = 10;
        static final int TRANSACTION_getStatus = 7;
        static final int TRANSACTION_setCallback = 1;
        static final int TRANSACTION_setup = 2;
        static final int TRANSACTION_start = 3;
        static final int TRANSACTION_startSync = 4;
        static final int TRANSACTION_stop = 5;
        static final int TRANSACTION_stopSync = 6;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so
            // same-process callers skip parceling.
            this.attachInterface(this, "com.evretec.aidl.logger.ILogAidlInterface");
        }

        public static ILogAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A non-null result means the binder is local and already implements this
                // interface; a remote binder yields null and gets wrapped in a proxy.
                IInterface iface = binder.queryLocalInterface("com.evretec.aidl.logger.ILogAidlInterface");

                return iface != null && iface instanceof ILogAidlInterface
                        ? (ILogAidlInterface) iface
                        : new LogAidlInterfaceProxy(binder);
            }
        }

        public boolean onTransact(int command, Parcel in, Parcel out, int flags) throws RemoteException {
            switch (command) {
                // Answers the framework's descriptor query with the token string.
                case INTERFACE_TRANSACTION:
                    out.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setCallback:
                    in.enforceInterface(DESCRIPTOR);
                    // A proxy given a null callback sends a null binder, and asInterface(null)
                    // then passes null on to setCallback.
                    this.setCallback(OnLoggerRunningListenner.Stub.asInterface(in.readStrongBinder()));
                    out.writeNoException();
                    return true;
                case TRANSACTION_setup: {
                    in.enforceInterface(DESCRIPTOR);
                    CollectorConfig config = null;
                    // The leading int is a presence marker from the proxy: 0 means the config was
                    // null, any other value means its fields follow.
                    if (in.readInt() != 0) {
                        config = CollectorConfig.CREATOR.createFromParcel(in);
                    }

                    // Read after the config to match the proxy's write order; a negative length
                    // yields a null list.
                    List<LogConfig> list = in.createTypedArrayList(LogConfig.CREATOR);
                    this.setup(config, list);

                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    in.enforceInterface(DESCRIPTOR);
                    this.start();
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_startSync: {
                    in.enforceInterface(DESCRIPTOR);
                    // The reply holds the no-exception marker first and then the int, the order in
                    // which the proxy reads them.
                    int i = this.startSync();
                    out.writeNoException();
                    out.writeInt(i);
                    return true;
                }
                case TRANSACTION_stop: {
                    in.enforceInterface(DESCRIPTOR);
                    this.stop();
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_stopSync: {
                    in.enforceInterface(DESCRIPTOR);
                    int i = this.stopSync();
                    out.writeNoException();
                    out.writeInt(i);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    in.enforceInterface(DESCRIPTOR);
                    // The boolean is sent as an int, 1 for true and 0 for false.
                    boolean bl = this.getStatus();
                    out.writeNoException();
                    out.writeInt(bl ? 1 : 0);
                    return true;
                }
                case TRANSACTION_clear: {
                    in.enforceInterface(DESCRIPTOR);
                    this.clear();
                    out.writeNoException();
                    return true;
                }
                case TRANSACTION_getCollectorConfig: {
                    in.enforceInterface(DESCRIPTOR);
                    CollectorConfig config = this.getCollectorConfig();
                    out.writeNoException();
                    // Same presence-marker scheme as in setup, so a null config reaches the caller
                    // as null.
                    if (config != null) {
                        out.writeInt(1);
                        config.writeToParcel(out, 1);
                    } else {
                        out.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getLogConfigs: {
                    in.enforceInterface(DESCRIPTOR);
                    List<LogConfig> list = this.getLogConfigs();
                    out.writeNoException();
                    // A null list is written as length -1, which createTypedArrayList on the proxy
                    // side turns back into null.
                    out.writeTypedList(list);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(command, in, out, flags);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class LogAidlInterfaceProxy implements ILogAidlInterface {

            /**
             * Binder of the remote service; every proxy call goes through its transact.
             */
            private IBinder remote;

            LogAidlInterfaceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void clear() throws RemoteException {
                // In the proxy, in holds the outgoing request and out receives the reply, the
                // reverse of the roles these names have in onTransact.
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    // Flags 0 make this a blocking two-way call; readException rethrows any
                    // exception the service reported in the reply.
                    this.remote.transact(TRANSACTION_clear, in, out, 0);
                    out.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public CollectorConfig getCollectorConfig() throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                CollectorConfig config;
                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    this.remote.transact(TRANSACTION_getCollectorConfig, in, out, 0);
                    out.readException();
                    // Reads the presence marker that onTransact writes; 0 gives a null config.
                    if (out.readInt() != 0) {
                        config = CollectorConfig.CREATOR.createFromParcel(out);
                    } else {
                        config = null;
                    }
                } finally {
                    out.recycle();
                    in.recycle();
                }

                // createFromParcel has already copied the fields into the config, so it does not
                // depend on the recycled reply.
                return config;
            }

            @Override
            public List<LogConfig> getLogConfigs() throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                List<LogConfig> list;
                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    this.remote.transact(TRANSACTION_getLogConfigs, in, out, 0);
                    out.readException();
                    // Reads the list written by writeTypedList; a length of -1 gives null rather
                    // than an empty list.
                    list = out.createTypedArrayList(LogConfig.CREATOR);
                } finally {
                    out.recycle();
                    in.recycle();
                }

                return list;
            }

            @Override
            public boolean getStatus() throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                boolean result;
                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    this.remote.transact(TRANSACTION_getStatus, in, out, 0);
                    out.readException();
                    // Any nonzero int counts as true.
                    result = out.readInt() != 0;
                } finally {
                    out.recycle();
                    in.recycle();
                }

                return result;
            }

            @Override
            public void setCallback(OnLoggerRunningListenner callback) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    // A null callback is sent as a null binder.
                    IBinder callBinder = null;
                    if (callback != null) {
                        callBinder = callback.asBinder();
                    }

                    in.writeStrongBinder(callBinder);
                    this.remote.transact(TRANSACTION_setCallback, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void setup(CollectorConfig config, List<LogConfig> list) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    if (config != null) {
                        in.writeInt(1);
                        // CollectorConfig.writeToParcel ignores its flags argument, so 0 here has
                        // no effect on the bytes written.
                        config.writeToParcel(in, 0);
                    } else {
                        in.writeInt(0);
                    }

                    // The list goes after the config, the order in which onTransact reads them
                    // back.
                    in.writeTypedList(list);
                    this.remote.transact(TRANSACTION_setup, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    // Unlike startSync, no value follows the exception check in the reply.
                    this.remote.transact(TRANSACTION_start, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public int startSync() throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                int result;
                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    this.remote.transact(TRANSACTION_startSync, in, out, 0);
                    out.readException();
                    // The int is read only after readException has confirmed the service did not
                    // throw.
                    result = out.readInt();
                } finally {
                    out.recycle();
                    in.recycle();
                }

                return result;
            }

            @Override
            public void stop() throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    this.remote.transact(TRANSACTION_stop, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public int stopSync() throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                int result;
                try {
                    in.writeInterfaceToken("com.evretec.aidl.logger.ILogAidlInterface");
                    this.remote.transact(TRANSACTION_stopSync, in, out, 0);
                    out.readException();
                    // As in startSync, the status int follows the no-exception marker.
                    result = out.readInt();
                } finally {
                    out.recycle();
                    in.recycle();
                }

                return result;
            }
        }
    }
}
