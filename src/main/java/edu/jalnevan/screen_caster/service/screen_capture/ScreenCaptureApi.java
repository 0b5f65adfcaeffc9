/*
 * A Binder that a client bound in the same process casts to reach ScreenCaptureService directly.
 * It keeps the service and forwards each call, returning the service's result unchanged. No
 * onTransact is defined, so these methods are only reachable through a local binding.
 */
package edu.jalnevan.screen_caster.service.screen_capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;

import androidx.annotation.Nullable;

import edu.jalnevan.screen_caster.core.PushParams;
import edu.jalnevan.screen_caster.service.ScreenCaptureService;

/**
 * In-process binder of ScreenCaptureService; each call goes to the service method of the same
 * name.
 */
public class ScreenCaptureApi extends Binder {
    private final ScreenCaptureService service;

    /**
     * The service passes itself, usually when creating the binder it returns from onBind; the
     * binder holds it for as long as the binder lives.
     */
    public ScreenCaptureApi(ScreenCaptureService service) {
        this.service = service;
    }

    public boolean initMediaProjection(int resultCode, Intent data) {
        return service.initMediaProjection(resultCode, data);
    }

    @Nullable
    public Bitmap getSnapshot() {
        return service.getSnapshot();
    }

    public int addEncodePush(PushParams params) {
        return service.addEncodePush(params);
    }

    public boolean removeEncodePush(int idx) {
        return service.removeEncodePush(idx);
    }
}
