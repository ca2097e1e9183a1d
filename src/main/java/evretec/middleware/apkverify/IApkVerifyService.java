package evretec.middleware.apkverify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The apk-verify service (evretec.middleware.apkverifyservice): checks an apk's signature against a CA certificate file. */
public interface IApkVerifyService extends IInterface {

    /** @return whether the apk at {@code apkPath} is signed under the CA certificate at {@code caCertPath} */
    boolean a(String apkPath, String caCertPath) throws RemoteException;

    abstract class Stub extends Binder implements IApkVerifyService {
        private static final String DESCRIPTOR = "evretec.middleware.apkverify.IApkVerifyService";
        static final int TRANSACTION_a = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IApkVerifyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IApkVerifyService) {
                return (IApkVerifyService) iin;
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
                case TRANSACTION_a:
                    data.enforceInterface(DESCRIPTOR);
                    boolean ok = this.a(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(ok ? 1 : 0);
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IApkVerifyService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean a(String apkPath, String caCertPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apkPath);
                    _data.writeString(caCertPath);
                    remote.transact(TRANSACTION_a, _data, _reply, 0);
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
