/*
 * Unit conversions scaled by the display density of the given context's resources.
 */
package edu.jalnevan.student.util;

import android.content.Context;

/**
 * Converts between dp and px with the context's screen density.
 */
public class DensityUtil {

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: at density 2.75, 10dp
        // is 27.5 and becomes 28, while px2dp returns an unrounded float.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
