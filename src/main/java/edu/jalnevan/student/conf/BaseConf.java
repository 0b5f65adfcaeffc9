/*
 * Static helpers for configuration subclasses that resolve strings, colors and drawables and
 * convert dip to pixels through App.getInstance(), which must exist before any of them is called.
 */
package edu.jalnevan.student.conf;

import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import edu.jalnevan.student.App;

public class BaseConf {
    protected static String getString(int id) {
        return App.getInstance().getString(id);
    }

    protected static int getColor(int id) {
        return App.getInstance().getColor(id);
    }

    /**
     * Resource id 0 yields null without a lookup.
     */
    protected static Drawable getDrawable(int id) {
        return id == 0 ? null : ResourcesCompat.getDrawable(App.getInstance().getResources(), id, null);
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, dip 3 gives 4.5 + 0.5 = 5, and dip 5 gives 7.5
     * + 0.5 = 8.
     */
    protected static int dip2px(int dip) {
        float scale = App.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
