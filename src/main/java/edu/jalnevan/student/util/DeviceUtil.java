package edu.jalnevan.student.util;

import android.content.res.Resources;

/**
 * dp to px with the device's screen density, for callers that hold no Context.
 */
public class DeviceUtil {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
