/*
 * Binds the pen service through an explicit Intent, so only RobotRemotePenService is bound.
 */
package cn.renrador.pen;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import cn.renrador.pen.service.RobotRemotePenService;

/**
 * Binds RobotRemotePenService with an explicit Intent.
 */
public class RenraDorServiceImpl implements RenraDorService {
    private final Context context;

    public RenraDorServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void bindRenraDorService(Context context, ServiceConnection connection) {
        // The Intent is built from the constructor's context, while the binding is made on the
        // context passed in. BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(new Intent(this.context, RobotRemotePenService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unBindRenraDorService(Context context, ServiceConnection connection) {
        // Android expects the same context and connection that were used to bind.
        context.unbindService(connection);
    }
}
