package edu.jalnevan.view_lib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class SettingsUtil {

    /**
     * Overlay windows need the user's grant from API 23 on; below that the manifest permission is
     * enough.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
