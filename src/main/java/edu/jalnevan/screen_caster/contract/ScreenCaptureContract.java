/*
 * An activity-result contract with no input. createIntent asks MediaProjectionManager for the
 * system consent screen. parseResult wraps whatever result code and data come back, without
 * checking them, so the receiver has to look at the code itself.
 */
package edu.jalnevan.screen_caster.contract;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Asks for the screen-capture consent and hands its answer on as the ScreenCaptureContractResult
 * that ScreenCaptureManage.Init reads.
 */
public class ScreenCaptureContract extends ActivityResultContract<Void, ScreenCaptureContractResult> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return ((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
    }

    @Override
    public ScreenCaptureContractResult parseResult(int resultCode, @Nullable Intent intent) {
        // intent may be null, for example when consent is refused, and it is passed on as is.
        return new ScreenCaptureContractResult(resultCode, intent);
    }
}
