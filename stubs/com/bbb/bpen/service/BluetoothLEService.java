/*
 * Stand-in for the BiBi pen SDK's BLE service (com.bbb.bpen, not on Maven Central). It talks to
 * no pen: a connect to an address succeeds and a disconnect ends it, each reported to the
 * delegate on the main thread; while a scan runs, each pen a caller advertises is reported.
 */
package com.bbb.bpen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bbb.bpen.binder.BiBiBinder;
import com.bbb.bpen.delegate.BlueDelegate;
import com.bbb.bpen.model.Pen;

public class BluetoothLEService extends Service {
    private static BluetoothLEService running;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private BlueDelegate delegate;
    private Pen connected;
    private boolean scanning;

    /**
     * The service BiBiCommand talks to, or null while none runs.
     */
    public static BluetoothLEService getRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BiBiBinder(this);
    }

    public void setblueDelegate(BlueDelegate delegate) {
        this.delegate = delegate;
    }

    public void connect(String address) {
        Pen pen = new Pen("BiBi_" + address, address);
        connected = pen;
        mainThread.post(() -> {
            if (delegate != null) delegate.didConnect(pen, 0, 2);
        });
    }

    public void disconnect() {
        Pen pen = connected;
        if (pen == null) return;
        connected = null;
        mainThread.post(() -> {
            if (delegate != null) delegate.didDisconnect(pen, 0, 0);
        });
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * A pen in range advertises; a running scan reports it.
     */
    public void advertise(Pen pen, int rssi) {
        if (!scanning) return;
        mainThread.post(() -> {
            if (delegate != null) delegate.didDiscoverWithPen(pen, rssi);
        });
    }

    public Pen getConnected() {
        return connected;
    }
}
