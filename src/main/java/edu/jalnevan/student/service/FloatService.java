package edu.jalnevan.student.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import edu.jalnevan.student.float_views.FloatSwitch;
import edu.jalnevan.student.service.binder.FloatApi;
import edu.jalnevan.view_lib.core.ActivityStackManager;

/**
 * Bound service that hosts the floating toolbox: start() builds the FloatSwitch (which owns the
 * other floats), open() and close() show and remove it, stop() removes it and drops it.
 */
public class FloatService extends Service {

    @Nullable
    private FloatSwitch floatSwitch;

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatApi(this);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public void start() {
        if (floatSwitch == null) {
            floatSwitch = new FloatSwitch(this, ActivityStackManager.getInstance());
        }
    }

    public void stop() {
        if (floatSwitch != null) {
            floatSwitch.close();
            floatSwitch = null;
        }
    }

    public boolean isStart() {
        return floatSwitch != null;
    }

    /**
     * FloatApi calls open and close only after start.
     */
    public void open() {
        floatSwitch.open();
    }

    public void close() {
        floatSwitch.close();
    }
}
