package cn.renrador.logcrawler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with two calls; the codes, descriptor and parcel order below must match on both
 * sides of the connection.
 */
public interface LogPushServer extends IInterface {
    String fetchLog() throws RemoteException;

    void pushLog(String str) throws RemoteException;

    abstract class Stub extends Binder implements LogPushServer {
        /**
         * Written as the interface token on every call and checked by the receiver, so both
         * processes must use this exact string.
         */
        private static final String DESCRIPTOR = "cn.renrador.logcrawler.ILogPushServer";
        /**
         * Transaction codes are part of the wire contract; renumbering them breaks peers built
         * with the old values.
         */
        static final int TRANSACTION_fetchLog = 2;
        static final int TRANSACTION_pushLog = 1;

        private static class Proxy implements LogPushServer {
            private IBinder remote;

            @Override // LogPushServer
            public String fetchLog() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Blocks until the remote side replies, since the flags are 0 and not one-way.
                    this.remote.transact(Stub.TRANSACTION_fetchLog, data, reply, 0);
                    // Rethrows any exception the remote side wrote, before the result string is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // LogPushServer
            public void pushLog(String str) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(str);
                    this.remote.transact(Stub.TRANSACTION_pushLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it lives in this process, and a
         * Proxy otherwise.
         */
        public static LogPushServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof LogPushServer)) {
                return new Proxy(obj);
            }
            return (LogPushServer) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_pushLog) {
                // enforceInterface throws if the caller's token differs from DESCRIPTOR, so the
                // payload is never read.
                data.enforceInterface(DESCRIPTOR);
                pushLog(data.readString());
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_fetchLog) {
                data.enforceInterface(DESCRIPTOR);
                String _result = fetchLog();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }
}
