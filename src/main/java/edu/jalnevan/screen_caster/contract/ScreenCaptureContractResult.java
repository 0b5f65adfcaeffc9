package edu.jalnevan.screen_caster.contract;

import android.content.Intent;

/**
 * The answer to the screen-capture consent (MediaProjectionManager.createScreenCaptureIntent):
 * result code and data Intent, as getMediaProjection takes them.
 */
public class ScreenCaptureContractResult {
    public final int resultCode;
    public final Intent intent;

    public ScreenCaptureContractResult(int resultCode, Intent intent) {
        this.resultCode = resultCode;
        this.intent = intent;
    }
}
