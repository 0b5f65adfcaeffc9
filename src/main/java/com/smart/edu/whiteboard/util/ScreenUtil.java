package com.smart.edu.whiteboard.util;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Density conversion for the whiteboard, from a Context remembered when the first panel is built.
 */
public class ScreenUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    public static int dp2px(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
