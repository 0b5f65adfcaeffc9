/*
 * Stand-in for the BiBi pen SDK (com.bbb.bpen, not on Maven Central): the in-process binder of
 * BluetoothLEService.
 */
package com.bbb.bpen.binder;

import android.os.Binder;

import com.bbb.bpen.service.BluetoothLEService;

public class BiBiBinder extends Binder {
    private final BluetoothLEService service;

    public BiBiBinder(BluetoothLEService service) {
        this.service = service;
    }

    public BluetoothLEService getService() {
        return service;
    }
}
