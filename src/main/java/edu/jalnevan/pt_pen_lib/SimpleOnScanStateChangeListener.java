/*
 * Empty bodies for OnScanStateChangeListener's callbacks, letting callers extend it and override
 * only the scan events they care about, such as new devices.
 */
package edu.jalnevan.pt_pen_lib;

import cn.renrador.model.entity.DeviceEntity;

public class SimpleOnScanStateChangeListener implements OnScanStateChangeListener {

    @Override
    public void onStart() {

    }

    @Override
    public void onNewDevice(DeviceEntity entity) {

    }

    @Override
    public void onInfoChanged(DeviceEntity entity) {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onStop() {

    }

}
