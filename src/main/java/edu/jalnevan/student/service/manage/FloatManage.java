/*
 * Keeps one process-wide binding to FloatService in static fields. Init binds with auto-create
 * and, once connected, casts the binder to FloatApi and starts the service. open and close forward
 * only while that api is set, so calls made before the connection arrives are dropped. DeInit
 * stops the service, unbinds and clears both fields so Init can bind again.
 */
package edu.jalnevan.student.service.manage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import edu.jalnevan.student.service.FloatService;
import edu.jalnevan.student.service.binder.FloatApi;

public class FloatManage {

    private static ServiceConnection connection;
    private static FloatApi api;

    public static void Init(Context context) {
        if (connection != null)
            return;
        // The application context is used for both bind and unbind, so DeInit unbinds on the same
        // context the binding was made on, whatever context the caller passes.
        context = context.getApplicationContext();
        Intent intent = new Intent(context, FloatService.class);
        context.bindService(intent,
                connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName,
                                                   IBinder iBinder) {
                        // Ignores a connection that arrives after DeInit has already cleared the
                        // binding.
                        if (connection == null) return;
                        // The cast holds only if the service hands back a FloatApi instance.
                        api = (FloatApi) iBinder;
                        api.start();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Clearing api turns open and close into no-ops until the service connects
                        // again.
                        api = null;
                    }
                },
                Context.BIND_AUTO_CREATE);
    }

    public static void DeInit(Context context) {
        if (connection == null)
            return;
        if (api != null) {
            api.stop();
            api = null;
        }
        context = context.getApplicationContext();
        context.unbindService(connection);
        connection = null;
    }

    public static void open() {
        if (api != null)
            api.open();
    }

    public static void close() {
        if (api != null)
            api.close();
    }
}
