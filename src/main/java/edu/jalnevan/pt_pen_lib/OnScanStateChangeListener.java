package edu.jalnevan.pt_pen_lib;

import cn.renrador.model.entity.DeviceEntity;

/**
 * A device's first sighting goes to onNewDevice; later changes to it go to onInfoChanged.
 */
public interface OnScanStateChangeListener {
    /**
     * 扫描失败
     */
    void onFailed();

    /**
     * 扫描开始
     */
    void onStart();

    /**
     * 扫描停止
     */
    void onStop();

    /**
     * 扫描到新的设备
     * @param device 新设备
     */
    void onNewDevice(DeviceEntity device);

    /**
     * 已存在的设备信息更新
     * @param device 设备
     */
    void onInfoChanged(DeviceEntity device);
}
