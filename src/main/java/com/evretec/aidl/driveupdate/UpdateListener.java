/*
 * Binder callback through which an update reports progress messages and its final result to
 * another process. Stub is the receiving side: onTransact unpacks each incoming transaction by its
 * code and calls the abstract methods. asInterface returns the local object when the binder is in
 * the same process and otherwise wraps it in Proxy, which packs the arguments into a Parcel and
 * sends them as a blocking call. Both sides must agree on the descriptor, the transaction codes
 * and the order in which arguments are written.
 */
package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** callback update
 */
public interface UpdateListener extends IInterface {
    /** Callback at the end of an update
     *
     * @param isSuccess     flag of update result
     * @param result        message return
     */
    void onEndUpdate(boolean isSuccess, String result) throws RemoteException;

    /**
     * progress message during an update
     * @param msg           message notify
     */
    void onProgressMessage(String msg) throws RemoteException;

    abstract class Stub extends Binder implements UpdateListener {
        /**
         * Interface token that Proxy writes and enforceInterface checks; a transaction with a
         * different token is rejected.
         */
        private static final String DESCRIPTOR = "com.evretec.aidl.driveupdate.UpdateListener";
        /**
         * Shared by Stub and Proxy, so a change here must be made on both sides at once.
         */
        static final int TRANSACTION_onEndUpdate = 2;
        static final int TRANSACTION_onProgressMessage = 1;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface return this
            // object directly, so same-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static UpdateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof UpdateListener) {
                return ((UpdateListener) iin);
            }
            return new UpdateListener.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onProgressMessage:
                    data.enforceInterface(DESCRIPTOR);
                    this.onProgressMessage(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onEndUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean arrives as an int, 1 for true and 0 for false, as
                    // Proxy.onEndUpdate writes it, and it must be read before the string.
                    boolean isSuccess = data.readInt() != 0;
                    this.onEndUpdate(isSuccess, data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements UpdateListener {
            private IBinder remote;

            Proxy (IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onProgressMessage(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    // Flags 0 make the call block until the receiver returns; readException then
                    // rethrows any exception the receiver reported in the reply.
                    remote.transact(TRANSACTION_onProgressMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEndUpdate(boolean isSuccess, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isSuccess ? 1 : 0);
                    _data.writeString(msg);
                    remote.transact(TRANSACTION_onEndUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
