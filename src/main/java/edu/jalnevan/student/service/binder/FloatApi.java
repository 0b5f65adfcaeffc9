/*
 * Binder handed to clients that forwards start, stop, open and close to the FloatService it wraps,
 * and skips stop and close when the service is not started.
 */
package edu.jalnevan.student.service.binder;

import android.os.Binder;

import edu.jalnevan.student.service.FloatService;

public class FloatApi extends Binder {
    private final FloatService service;

    public FloatApi(FloatService service) {
        this.service = service;
    }

    public void start() {
        service.start();
    }

    public void stop() {
        if (!service.isStart()) return;
        service.stop();
    }

    public void open() {
        if (!service.isStart()) service.start();
        // If start did not leave the service started, open is skipped rather than sent to a
        // stopped service.
        if (!service.isStart()) return;
        service.open();
    }

    public void close() {
        if (!service.isStart()) return;
        service.close();
    }
}
