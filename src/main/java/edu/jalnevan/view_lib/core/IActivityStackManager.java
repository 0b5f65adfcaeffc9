/*
 * Contract for the activity stack tracker. The default methods pass destroyWay as true and back's
 * count as 1. So back() finishes the top activity and brings the one below it to the front, and
 * backTo finishes everything above the target.
 */
package edu.jalnevan.view_lib.core;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface IActivityStackManager {

    default boolean back() {
        return back(1);
    }

    default boolean back(int count) {
        return back(count, true);
    }

    default boolean backTo(Class<?> activityClass) {
        return backTo(activityClass, true);
    }

    Activity[] getActivityList();

    void finishAll();

    @Nullable
    Activity getTopActivity();

    void addOnTopActivityChangeListener(OnTopActivityChangeListener onTopActivityChangeListener);

    void removeOnTopActivityChangeListener(OnTopActivityChangeListener onTopActivityChangeListener);

    void addOnAppBackgroundChangeListener(OnAppBackgroundChangeListener onAppBackgroundChangeListener);

    void removeOnAppBackgroundChangeListener(OnAppBackgroundChangeListener onAppBackgroundChangeListener);

    boolean isBackground();

    boolean back(int count, boolean destroyWay);

    boolean backTo(Class<?> activityClass, boolean destroyWay);

    boolean isBackAble(int count);

    boolean isBackToAble(Class<?> activityClass);

}
