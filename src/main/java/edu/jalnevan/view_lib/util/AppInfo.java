/*
 * A plain holder for one application's icon, label and package name. Each field is null until its
 * setter is called, and nothing is checked.
 */
package edu.jalnevan.view_lib.util;

import android.graphics.drawable.Drawable;

/**
 * One installed application, as listed by AppUtil.
 */
public class AppInfo {
    private Drawable icon;
    private String label;
    private String packageName;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
