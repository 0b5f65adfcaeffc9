package cn.renrador.pen;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * Binds the pen service; the connection receives an IRemoteRobotService binder.
 */
public interface RenraDorService {
    void bindRenraDorService(Context context, ServiceConnection connection);

    void unBindRenraDorService(Context context, ServiceConnection connection);
}
