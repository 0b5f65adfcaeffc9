/*
 * Binds once to ScreenCaptureService. On connection it casts the binder to ScreenCaptureApi and
 * starts media projection from the stored CONTRACT_RESULT, keeping the api only if that succeeds.
 * getSnapshot, addEncodePusher and removeEncodePusher forward to the api and return null, -1 or
 * false while it is absent. CONTRACT_RESULT must be set before Init. DeInit clears the api,
 * unbinds and resets connection so Init can bind again.
 */
package edu.jalnevan.screen_caster.manage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import androidx.annotation.Nullable;

import edu.jalnevan.screen_caster.contract.ScreenCaptureContractResult;
import edu.jalnevan.screen_caster.core.PushParams;
import edu.jalnevan.screen_caster.service.ScreenCaptureService;
import edu.jalnevan.screen_caster.service.screen_capture.ScreenCaptureApi;

public class ScreenCaptureManage {

    @Nullable
    private static ServiceConnection connection;

    public static ScreenCaptureContractResult CONTRACT_RESULT = null;

    @Nullable
    private static ScreenCaptureApi api;

    // 绑定服务
    public static void Init(final Context context) {
        // connection doubles as the bound flag, so a second Init before DeInit does nothing.
        if (connection != null) {
            return;
        }
        // DeInit unbinds through the application context too, so bind and unbind use the same
        // context.
        final Context app = context.getApplicationContext();
        final Intent intent = new Intent(app, ScreenCaptureService.class);
        app.bindService(intent, connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Ignores a connection that arrives after DeInit has set connection to null.
                if (connection == null) {
                    return;
                }
                api = (ScreenCaptureApi)service;
                // CONTRACT_RESULT must be non-null here. If projection fails, api stays null and
                // the forwarding methods report absence.
                if (!api.initMediaProjection(CONTRACT_RESULT.resultCode, CONTRACT_RESULT.intent)) {
                    api = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                api = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public static void DeInit(final Context context) {
        if (connection == null) {
            return;
        }
        // Cleared before unbinding so the forwarding methods stop reaching the service at once.
        api = null;
        final Context app = context.getApplicationContext();
        app.unbindService(connection);
        connection = null;
    }

    @Nullable
    public static Bitmap getSnapshot() {
        // Reading the field once into a local means a DeInit between the null check and the call
        // cannot null it.
        ScreenCaptureApi api = ScreenCaptureManage.api;
        if (api == null) {
            return null;
        }
        return api.getSnapshot();
    }

    public static int addEncodePusher(PushParams pushParams) {
        ScreenCaptureApi api = ScreenCaptureManage.api;
        if (api != null) {
            return api.addEncodePush(pushParams);
        }
        return -1;
    }

    public static boolean removeEncodePusher(int id) {
        ScreenCaptureApi api = ScreenCaptureManage.api;
        if (api != null) {
            return api.removeEncodePush(id);
        }
        return false;
    }
}
