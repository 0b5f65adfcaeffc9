/*
 * Receiving-side implementation of the intercept callback that ignores every byte array written to
 * it and answers false.
 */
package cn.renrador.pen.callback;

import android.os.RemoteException;

import cn.renrador.pen.IRemoteRobotInterceptCallback;

/**
 * <p>** 文件：RenraDorInterceptCallback
 */
public class RenraDorInterceptCallback extends IRemoteRobotInterceptCallback.Stub {

    @Override
    public boolean write(byte[] value) throws RemoteException {
        return false;
    }
}
