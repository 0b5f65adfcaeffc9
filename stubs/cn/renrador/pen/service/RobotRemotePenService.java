/*
 * Stand-in for the Robot pen service (the vendor's BLE service behind IRemoteRobotService). It
 * talks to no pen: connecting a scanned DeviceEntity reports the states a pen goes through, and
 * the points and key events a pen would send are fed in by a caller through PenBinder.
 */
package cn.renrador.pen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.IRemoteRobotServiceCallback;
import cn.renrador.pen.model.RobotDevice;

public class RobotRemotePenService extends Service {
    private final PenBinder binder = new PenBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static class PenBinder extends IRemoteRobotService.Stub {
        private final RemoteCallbackList<IRemoteRobotServiceCallback> callbacks = new RemoteCallbackList<>();
        private volatile RobotDevice connected;

        private interface Event {
            void send(IRemoteRobotServiceCallback callback) throws RemoteException;
        }

        private synchronized void broadcast(Event event) {
            for (int i = callbacks.beginBroadcast() - 1; i >= 0; i--) {
                try {
                    event.send(callbacks.getBroadcastItem(i));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }

        /**
         * Reports connecting (1), connected (2) and device info (6), or error (3) without an
         * entity.
         */
        @Override
        public void connectDeviceEntity(DeviceEntity entity) {
            if (entity == null) {
                broadcast(cb -> cb.onStateChanged(3, null));
                return;
            }
            String address = entity.getAddress();
            broadcast(cb -> cb.onStateChanged(1, address));
            connected = new RobotDevice(entity.getName(), address, entity.getDeviceType().getValue());
            broadcast(cb -> cb.onStateChanged(2, address));
            broadcast(cb -> cb.onStateChanged(6, address));
        }

        @Override
        public void disconnectDevice() {
            RobotDevice device = connected;
            if (device == null) return;
            connected = null;
            broadcast(cb -> cb.onStateChanged(0, device.getAddress()));
        }

        @Override
        public RobotDevice getConnectedDevice() {
            return connected;
        }

        /**
         * Never in sync (10) or OTA (6) mode.
         */
        @Override
        public byte getCurrentMode() {
            return 0;
        }

        @Override
        public void exitSyncMode() {
        }

        @Override
        public void exitOTA() {
        }

        @Override
        public void registCallback(IRemoteRobotServiceCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unRegistCallback(IRemoteRobotServiceCallback callback) {
            callbacks.unregister(callback);
        }

        /**
         * Output settings have no pen to apply to.
         */
        @Override
        public void changeReportOptimalPoint(boolean optimal) {
        }

        @Override
        public void setMatrixPointToPaged(boolean paged) {
        }

        @Override
        public void setPenPointWidth(float width) {
        }

        @Override
        public void setOuputPointParameter(int coordinateSystem, int rotationAngle, int width, int height, int scaleMode) {
        }

        /**
         * A point from the connected pen: state 0x11 while down, 0x10 when lifted. Dropped when no
         * pen is connected.
         */
        public void feedPoint(float x, float y, float width, boolean down) {
            RobotDevice device = connected;
            if (device == null) return;
            broadcast(cb -> cb.onRemoteOptimalPoint(device.getDeviceVersion(), x, y, width, 0, down ? 0x11 : 0x10, 0, 0, 0, 0, ""));
        }

        public void feedKey(int code) {
            if (connected == null) return;
            broadcast(cb -> cb.onRobotKeyEvent(code));
        }
    }
}
