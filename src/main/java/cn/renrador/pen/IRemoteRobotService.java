/*
 * Defines the binder protocol clients use to drive the pen service. asInterface hands back the
 * Stub itself when the binder lives in the same process, and otherwise wraps it in a Proxy. Each
 * Proxy method writes the interface token and its arguments, then makes a blocking transact
 * through call. On the service side, onTransact checks the code range and the token, unpacks the
 * arguments in the same order, calls the implementation and writes the reply. Parcels are shared
 * between the two sides only by order, so any change to a method's arguments must change its Proxy
 * method and its onTransact case together.
 */
package cn.renrador.pen;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.pen.model.RobotDevice;

/**
 * <p>** 文件：cn.renrador.pen.IRemoteRobotService
 * Binder of the pen service: connects and disconnects pens, sets how points are reported, and
 * sends events to registered IRemoteRobotServiceCallbacks. getCurrentMode gives 10 in sync mode
 * and 6 in OTA mode.
 */
public interface IRemoteRobotService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IRemoteRobotService {
        /**
         * The proxy writes this token first and onTransact checks it, so both sides must use the
         * same string.
         */
        private static final java.lang.String DESCRIPTOR = "cn.renrador.pen.IRemoteRobotService";

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on this binder
            // returns it and in-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteRobotService interface, generating a proxy if
         * needed.
         */
        public static IRemoteRobotService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the service lives in this process, and its methods are
            // called directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteRobotService))) {
                return ((IRemoteRobotService) iin);
            }
            // A binder from another process gets a Proxy, which turns each call into a transact.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteRobotService {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            /**
             * Every request parcel starts with the interface token that onTransact checks with
             * enforceInterface before it reads any argument.
             */
            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends data (recycled here) and returns the reply after rethrowing any remote
             * exception; the caller reads the result and recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // On success the reply goes to the caller, which must recycle it. On failure it is
                // recycled here before the exception is rethrown. The data parcel is recycled in
                // every case, so a caller must not touch it after this call.
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; the Stub writes
                    // writeNoException when its method returns normally.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private void callVoid(int code, Parcel data) throws RemoteException {
                // Flags are 0, so this still waits until the service method has returned, even
                // though there is no result to read.
                call(code, data).recycle();
            }

            @Override
            public RobotDevice getConnectedDevice() throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getConnectedDevice, obtain());
                try {
                    // A leading 1 means a RobotDevice follows and 0 means none; this matches how
                    // the Stub writes it.
                    return reply.readInt() != 0 ? RobotDevice.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void connectDeviceEntity(DeviceEntity entity) throws RemoteException {
                Parcel data = obtain();
                // Same marker scheme as the reply of getConnectedDevice: 1 then the entity's
                // fields in writeToParcel order, or only 0 for null.
                data.writeInt(entity != null ? 1 : 0);
                if (entity != null) entity.writeToParcel(data, 0);
                callVoid(Stub.TRANSACTION_connectDeviceEntity, data);
            }

            @Override
            public void disconnectDevice() throws RemoteException {
                callVoid(Stub.TRANSACTION_disconnectDevice, obtain());
            }

            @Override
            public byte getCurrentMode() throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getCurrentMode, obtain());
                try {
                    // A single byte, matching the writeByte in onTransact.
                    return reply.readByte();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void exitSyncMode() throws RemoteException {
                callVoid(Stub.TRANSACTION_exitSyncMode, obtain());
            }

            @Override
            public void exitOTA() throws RemoteException {
                callVoid(Stub.TRANSACTION_exitOTA, obtain());
            }

            @Override
            public void registCallback(IRemoteRobotServiceCallback callback) throws RemoteException {
                Parcel data = obtain();
                // Only the callback's binder travels. The service turns it back into a callback
                // with asInterface, which yields a Proxy across processes and null for a null
                // binder.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                callVoid(Stub.TRANSACTION_registCallback, data);
            }

            @Override
            public void unRegistCallback(IRemoteRobotServiceCallback callback) throws RemoteException {
                Parcel data = obtain();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                callVoid(Stub.TRANSACTION_unRegistCallback, data);
            }

            @Override
            public void changeReportOptimalPoint(boolean optimal) throws RemoteException {
                Parcel data = obtain();
                // The boolean is sent as 1 or 0 and read back as != 0.
                data.writeInt(optimal ? 1 : 0);
                callVoid(Stub.TRANSACTION_changeReportOptimalPoint, data);
            }

            @Override
            public void setMatrixPointToPaged(boolean paged) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(paged ? 1 : 0);
                callVoid(Stub.TRANSACTION_setMatrixPointToPaged, data);
            }

            @Override
            public void setPenPointWidth(float width) throws RemoteException {
                Parcel data = obtain();
                data.writeFloat(width);
                callVoid(Stub.TRANSACTION_setPenPointWidth, data);
            }

            @Override
            public void setOuputPointParameter(int coordinateSystem, int rotationAngle, int width, int height, int scaleMode) throws RemoteException {
                Parcel data = obtain();
                // These five ints are written in parameter order and read back in the same order
                // by onTransact.
                data.writeInt(coordinateSystem);
                data.writeInt(rotationAngle);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(scaleMode);
                callVoid(Stub.TRANSACTION_setOuputPointParameter, data);
            }
        }

        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION. The range check in onTransact
         * relies on getConnectedDevice being the lowest and setOuputPointParameter the highest, so
         * a new method goes at the end and the check must follow it.
         */
        static final int TRANSACTION_getConnectedDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_connectDeviceEntity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_disconnectDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getCurrentMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_exitSyncMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_exitOTA = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_registCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_unRegistCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_changeReportOptimalPoint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setMatrixPointToPaged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setPenPointWidth = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setOuputPointParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a descriptor query before any range or token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this range go to Binder's default handling instead of the switch.
            if (code < TRANSACTION_getConnectedDevice || code > TRANSACTION_setOuputPointParameter) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the token written by the proxy differs from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getConnectedDevice: {
                    // The two cases that return a value write their own reply and return here.
                    // Every other case breaks out of the switch and gets the shared
                    // writeNoException at the end.
                    RobotDevice device = this.getConnectedDevice();
                    reply.writeNoException();
                    reply.writeInt(device != null ? 1 : 0);
                    if (device != null) device.writeToParcel(reply, 0);
                    return true;
                }
                case TRANSACTION_getCurrentMode: {
                    byte mode = this.getCurrentMode();
                    reply.writeNoException();
                    reply.writeByte(mode);
                    return true;
                }
                case TRANSACTION_connectDeviceEntity:
                    // The marker int comes first; 0 gives a null entity without reading any
                    // fields.
                    this.connectDeviceEntity(data.readInt() != 0 ? DeviceEntity.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_disconnectDevice:
                    this.disconnectDevice();
                    break;
                case TRANSACTION_exitSyncMode:
                    this.exitSyncMode();
                    break;
                case TRANSACTION_exitOTA:
                    this.exitOTA();
                    break;
                case TRANSACTION_registCallback:
                    // Turns the received binder back into a callback, which is a Proxy when the
                    // client lives in another process.
                    this.registCallback(IRemoteRobotServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unRegistCallback:
                    this.unRegistCallback(IRemoteRobotServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_changeReportOptimalPoint:
                    this.changeReportOptimalPoint(data.readInt() != 0);
                    break;
                case TRANSACTION_setMatrixPointToPaged:
                    this.setMatrixPointToPaged(data.readInt() != 0);
                    break;
                case TRANSACTION_setPenPointWidth:
                    this.setPenPointWidth(data.readFloat());
                    break;
                case TRANSACTION_setOuputPointParameter:
                    // Java evaluates these arguments left to right, so the ints land in the
                    // parameters they were written from.
                    this.setOuputPointParameter(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    break;
            }
            // The proxy's readException expects this header even when there is no result.
            reply.writeNoException();
            return true;
        }
    }

    public RobotDevice getConnectedDevice() throws RemoteException;

    public void connectDeviceEntity(DeviceEntity entity) throws RemoteException;

    public void disconnectDevice() throws RemoteException;

    /**
     * Returns a single byte.
     */
    public byte getCurrentMode() throws RemoteException;

    public void exitSyncMode() throws RemoteException;

    public void exitOTA() throws RemoteException;

    /**
     * The service side receives the callback rebuilt from its binder, not the client's own object.
     */
    public void registCallback(IRemoteRobotServiceCallback callback) throws RemoteException;

    public void unRegistCallback(IRemoteRobotServiceCallback callback) throws RemoteException;

    public void changeReportOptimalPoint(boolean optimal) throws RemoteException;

    public void setMatrixPointToPaged(boolean paged) throws RemoteException;

    public void setPenPointWidth(float width) throws RemoteException;

    public void setOuputPointParameter(int coordinateSystem, int rotationAngle, int width, int height, int scaleMode) throws RemoteException;
}
