/*
 * Stand-in for the BiBi pen SDK (com.bbb.bpen, not on Maven Central): the events its service
 * sends to the app.
 */
package com.bbb.bpen.delegate;

import android.bluetooth.BluetoothGatt;

import com.bbb.bpen.model.Pen;
import com.bbb.bpen.model.PointData;

import java.util.List;

public interface BlueDelegate {
    void didDiscoverWithPen(Pen device, int rssi);

    void didConnectFail(BluetoothGatt gatt, int status, int newState);

    void didConnect(Pen device, int status, int newState);

    void didDisconnect(Pen device, int status, int newState);

    void notifyBattery(int battery);

    void notifyRealTimePointData(List<PointData> list);

    void notifyBatchPointData(List<PointData> list);

    void notifyFirmwareWithNewVersion(String version);

    void unsynchronizedDataWithPercentage(float percentage);

    void notifyDataSynchronizationMode(int mode);

    void notifyContinueToUseSuccess();

    void notifyContinueToUseFail();

    void notifyModel(String model);

    void notifySyncComplete();

    void notifyBoundMobile(String mobile);

    void accelerometerDataSendFromPenOnXYZ(float x, float y, float z, int quadrant);

    void notifyWrittingBatchPointData(List<PointData> list);

    void notifyOfflineBatchPointData(List<PointData> list, int count);

    void notifyCameraState();

    void notifyChargeState(int state);
}
