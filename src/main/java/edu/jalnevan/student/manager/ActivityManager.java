package edu.jalnevan.student.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the app's own BaseActivity screens, oldest first: BaseActivity adds itself in onCreate
 * and removes itself in onDestroy.
 */
public class ActivityManager {
    private static ActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {

    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * The most recently created screen still alive, or null when there is none.
     */
    public Activity getTopActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * Finishes every screen; each leaves the stack in its own onDestroy.
     */
    public void finishAllActivity() {
        // A copy, in case a screen leaves the stack while this loop runs.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
    }
}
