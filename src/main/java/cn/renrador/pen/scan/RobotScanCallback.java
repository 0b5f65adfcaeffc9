package cn.renrador.pen.scan;

import cn.renrador.model.entity.DeviceEntity;

/**
 * Results of a pen scan.
 */
public interface RobotScanCallback {
    void onScanDevice(DeviceEntity deviceEntity);

    void onFailed(int errorCode);
}
