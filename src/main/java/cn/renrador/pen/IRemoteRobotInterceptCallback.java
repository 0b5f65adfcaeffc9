/*
 * Binder IPC contract with a single call, write(byte[]), that returns a boolean and works across
 * processes. A caller wraps an IBinder with Stub.asInterface: in the same process it gets the
 * local object, otherwise it gets a Proxy that packs the descriptor and bytes into a Parcel and
 * transacts. On the receiving side, Stub.onTransact checks the descriptor, unpacks the bytes,
 * calls the implementor's write and sends the result back as 1 or 0.
 */
package cn.renrador.pen;

import android.os.IInterface;

/**
 * <p>** 文件：cn.renrador.pen.IRemoteRobotInterceptCallback
 */
public interface IRemoteRobotInterceptCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            IRemoteRobotInterceptCallback {
        /**
         * Both sides must use the same token, because enforceInterface rejects a parcel written
         * with any other one.
         */
        private static final java.lang.String DESCRIPTOR = "cn.renrador.pen.IRemoteRobotInterceptCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteRobotInterceptCallback
         * interface, generating a proxy if needed.
         */
        public static IRemoteRobotInterceptCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local interface is returned only inside the owning process; in that case calls
            // skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteRobotInterceptCallback))) {
                return ((IRemoteRobotInterceptCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteRobotInterceptCallback {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean write(byte[] value) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(value);
                    // Flags 0 make this a blocking two-way call that waits for the reply.
                    remote.transact(Stub.TRANSACTION_write, data, reply, 0);
                    // Rethrows an exception reported by the remote side before the result is read,
                    // mirroring writeNoException followed by writeInt in onTransact.
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

        /**
         * Each method needs its own code counted from FIRST_CALL_TRANSACTION; write is the first
         * and only one.
         */
        static final int TRANSACTION_write = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers descriptor queries from the Binder framework.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_write: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.write(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt((result ? 1 : 0));
                    return true;
                }
            }
            // Unknown codes fall through to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    public boolean write(byte[] value) throws android.os.RemoteException;
}
