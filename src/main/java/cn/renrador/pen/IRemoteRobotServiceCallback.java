/*
 * Carries events from the pen service back to a registered client over binder. The service calls a
 * Proxy, which writes the token and arguments and sends them one-way. On the client side,
 * onTransact checks the token, unpacks the arguments in the same order and calls the Stub's
 * implementation. No reply is ever written, so a failure inside the client never reaches the
 * service.
 */
package cn.renrador.pen;

import android.os.IInterface;

/**
 * <p>** 文件：cn.renrador.pen.IRemoteRobotServiceCallback
 * Events the pen service sends to a registered client: connection state, points and pen keys.
 * Calls are one-way.
 */
public interface IRemoteRobotServiceCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            IRemoteRobotServiceCallback {
        /**
         * Written by the proxy and checked in each case of onTransact, so both sides must agree on
         * it.
         */
        private static final java.lang.String DESCRIPTOR = "cn.renrador.pen.IRemoteRobotServiceCallback";

        public Stub() {
            // Lets queryLocalInterface return this object, so a callback in the service's own
            // process is called directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteRobotServiceCallback interface, generating a proxy
         * if needed.
         */
        public static IRemoteRobotServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null when the callback lives in this process; the service then calls it without
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteRobotServiceCallback))) {
                return ((IRemoteRobotServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteRobotServiceCallback {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            private void send(int code, android.os.Parcel data) throws android.os.RemoteException {
                try {
                    // FLAG_ONEWAY with a null reply: transact returns without waiting for the
                    // client to run the event. The data parcel is recycled even if transact
                    // throws.
                    remote.transact(code, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            private android.os.Parcel obtain() {
                android.os.Parcel data = android.os.Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onStateChanged(int state, String address) throws android.os.RemoteException {
                android.os.Parcel data = obtain();
                data.writeInt(state);
                data.writeString(address);
                send(Stub.TRANSACTION_onStateChanged, data);
            }

            @Override
            public void onRemoteOptimalPoint(int deviceType, float x, float y, float width, float speed, int state, int angle, int time, int latticeType, long page, String md5) throws android.os.RemoteException {
                // Write order is one int, four floats, four ints, a long and a string, and the
                // Stub's read order must match it exactly.
                android.os.Parcel data = obtain();
                data.writeInt(deviceType);
                data.writeFloat(x);
                data.writeFloat(y);
                data.writeFloat(width);
                data.writeFloat(speed);
                data.writeInt(state);
                data.writeInt(angle);
                data.writeInt(time);
                data.writeInt(latticeType);
                data.writeLong(page);
                data.writeString(md5);
                send(Stub.TRANSACTION_onRemoteOptimalPoint, data);
            }

            @Override
            public void onRobotKeyEvent(int code) throws android.os.RemoteException {
                android.os.Parcel data = obtain();
                data.writeInt(code);
                send(Stub.TRANSACTION_onRobotKeyEvent, data);
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, and each must match the case that reads it in
         * onTransact.
         */
        static final int TRANSACTION_onStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onRemoteOptimalPoint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onRobotKeyEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    // Each event case checks the token itself, because the switch also serves
                    // INTERFACE_TRANSACTION, which is answered without a token check.
                    data.enforceInterface(DESCRIPTOR);
                    this.onStateChanged(data.readInt(), data.readString());
                    // Returns without writing to reply, since one-way calls have none.
                    return true;
                }
                case TRANSACTION_onRemoteOptimalPoint: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRemoteOptimalPoint(data.readInt(), data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(),
                            data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readLong(), data.readString());
                    return true;
                }
                case TRANSACTION_onRobotKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRobotKeyEvent(data.readInt());
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    public void onStateChanged(int state, String address) throws android.os.RemoteException;

    public void onRemoteOptimalPoint(int deviceType, float x, float y, float width, float speed, int state, int angle, int time, int latticeType, long page, String md5) throws android.os.RemoteException;

    public void onRobotKeyEvent(int code) throws android.os.RemoteException;
}
