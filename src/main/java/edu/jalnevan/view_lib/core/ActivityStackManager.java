/*
 * Tracks the application's activities through the lifecycle callbacks that init registers. It
 * keeps them in a stack that is pushed on creation and reordered so the most recently started
 * activity is on top. Start and stop callbacks keep a count of started activities. When that count
 * moves between zero and one, the background flag flips and the background listeners are notified.
 * Destruction removes the activity and schedules a delayed exit check on a main-looper handler.
 * The handler calls the exit listener only if the stack still counts as exited when the delay
 * ends. The back methods walk the stack from the top, finish activities and bring the target's
 * task to the front.
 */
package edu.jalnevan.view_lib.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import edu.jalnevan.view_lib.util.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityStackManager implements Application.ActivityLifecycleCallbacks, IActivityStackManager {
    private static final String TAG = "ActivityStackManager";
    private static final int EXIT_APP = 1;
    /**
     * Bottom-to-top order of tracked activities, with the last started one on top; the stack
     * object is also the monitor the methods below synchronize on.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    private final List<OnTopActivityChangeListener> onTopActivityChangeListeners = new ArrayList<>();
    private final List<OnAppBackgroundChangeListener> onAppBackgroundChangeListeners = new ArrayList<>();

    /**
     * The last activity reported to top-change listeners; it is compared by identity, so
     * restarting that same activity fires no event.
     */
    private Activity lastTopActivity;
    @Nullable
    private OnAppExitListener onAppExitListener;

    /**
     * Classes ignored by checkAppExit; only exact class equality matches, so subclasses are not
     * ignored.
     */
    @Nullable
    private List<Class<? extends Activity>> otherLaunchDocumentActivities;
    /**
     * The number of activities started and not yet stopped; only its transitions between 0 and 1
     * change isBackground.
     */
    private int startCount = 0;

    /**
     * Starts true, so the first onActivityStarted reports the move to foreground.
     */
    private boolean isBackground = true;

    /**
     * 处理应用退出
     */

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == EXIT_APP) {
                // The stack is checked again after the delay; an activity created meanwhile makes
                // checkAppExit false, and the exit listener is then not called.
                if (checkAppExit()) {
                    MyLogger.d("TEST>>", "应用退出");
                    if (onAppExitListener != null) {
                        onAppExitListener.onExit();
                    }
                }
            }
        }
    };

    private ActivityStackManager() {

    }

    /**
     * Activities created before this registration are never pushed; getInstance alone registers
     * nothing.
     */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(getInstance());
    }

    @SuppressLint("StaticFieldLeak")
    private static ActivityStackManager instance;

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }


    public void setOnAppExitListener(@Nullable OnAppExitListener onAppExitListener) {
        this.onAppExitListener = onAppExitListener;
    }

    /**
     * 设置退出判断时可忽略的其他Activity
     *
     */

    public void setOtherLaunchDocumentActivities(@Nullable List<Class<? extends Activity>> otherLaunchDocumentActivities) {
        // Null or an empty list means an exit requires a completely empty stack.
        this.otherLaunchDocumentActivities = otherLaunchDocumentActivities;
    }

    @Override
    public Activity[] getActivityList() {
        synchronized (activityStack) {
            // Returns a copy ordered from index 0 at the bottom to the top; later stack changes do
            // not affect it.
            return activityStack.toArray(new Activity[0]);
        }
    }

    @Override
    public void finishAll() {
        synchronized (activityStack) {
            // Pops from the top, so activities finish newest first; each later onActivityDestroyed
            // finds its activity already removed.
            while (!activityStack.empty()) {
                activityStack.pop().finishAndRemoveTask();
            }
        }
    }

    @Nullable
    @Override
    public Activity getTopActivity() {
        synchronized (activityStack) {
            if (activityStack.empty()) {
                return null;
            }
            return activityStack.peek();
        }
    }

    @Override
    public void addOnTopActivityChangeListener(OnTopActivityChangeListener listener) {
        onTopActivityChangeListeners.add(listener);
    }

    @Override
    public void removeOnTopActivityChangeListener(OnTopActivityChangeListener listener) {
        onTopActivityChangeListeners.remove(listener);
    }

    @Override
    public void addOnAppBackgroundChangeListener(OnAppBackgroundChangeListener listener) {
        onAppBackgroundChangeListeners.add(listener);
    }

    @Override
    public void removeOnAppBackgroundChangeListener(OnAppBackgroundChangeListener listener) {
        onAppBackgroundChangeListeners.remove(listener);
    }

    @Override
    public boolean isBackground() {
        return isBackground;
    }

    @Override
    public boolean back(int count, boolean destroyWay) {
        // After this, count is the number of entries involved: those to drop plus the target. With
        // three activities, back(1) makes count 2. The top entry is popped (with destroyWay) and
        // count drops to 1, so index 1 becomes the target whose task is moved to front. back(3)
        // gives 4 > 3 and returns false, which matches isBackAble.
        count += 1;
        synchronized (activityStack) {
            if (count > activityStack.size()) {
                return false;
            }
            for (int i = activityStack.size() - 1; i >= 0; --i) {
                // Without destroyWay nothing is popped, but i still moves down, so the target is
                // the same entry as in the destroying case.
                if (count != 1) {
                    if (destroyWay) {
                        activityStack.pop().finishAndRemoveTask();
                    }
                    --count;
                } else {
                    // A failure to move the task is printed and ignored, and true is still
                    // returned.
                    try {
                        Activity activity = activityStack.get(i);
                        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                        am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            return true;
        }
    }

    @Override
    public boolean backTo(Class<?> cls, boolean destroyWay) {
        synchronized (activityStack) {
            // Returns false when no activity whose class is exactly cls is in the stack.
            if (!isBackToAble(cls)) {
                return false;
            }
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity activity = activityStack.get(i);
                if (activity.getClass().equals(cls)) {
                    try {
                        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                        am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                } else {
                    // With destroyWay each popped entry is the current top, so index i keeps
                    // pointing at the top as the loop moves down.
                    if (destroyWay) {
                        activityStack.pop().finishAndRemoveTask();
                    }
                }
            }
            return true;
        }
    }

    @Override
    public boolean isBackAble(int count) {
        synchronized (activityStack) {
            // True when count activities can be dropped and one still remains as the target; count
            // 0 on a non-empty stack gives true.
            return count < activityStack.size();
        }
    }

    @Override
    public boolean isBackToAble(Class<?> cls) {
        synchronized (activityStack) {
            if (activityStack.empty()) {
                return false;
            }
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity activity = activityStack.get(i);
                if (activity.getClass().equals(cls)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        MyLogger.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
        synchronized (activityStack) {
            activityStack.push(activity);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        MyLogger.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
        synchronized (activityStack) {
            // Moves a restarted activity back to the top, so the order follows start order rather
            // than creation order.
            if (activityStack.peek() != activity) {
                activityStack.remove(activity);
                activityStack.push(activity);
            }
        }
        if (lastTopActivity != activity) {
            lastTopActivity = activity;
            for (OnTopActivityChangeListener listener : onTopActivityChangeListeners) {
                listener.onChange(activity);
            }
        }
        // The app only counts as foregrounded when the count leaves zero. When A opens B, B starts
        // before A stops, so the count goes 1, 2, 1 and never reports background.
        if (startCount == 0) {
            isBackground = false;
            for (OnAppBackgroundChangeListener listener : onAppBackgroundChangeListeners) {
                listener.onChange(false);
            }
        }
        ++startCount;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        MyLogger.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        MyLogger.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        MyLogger.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
        --startCount;
        if (startCount == 0) {
            isBackground = true;
            for (OnAppBackgroundChangeListener listener : onAppBackgroundChangeListeners) {
                listener.onChange(true);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        MyLogger.d(TAG, "onActivitySaveInstanceState: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        MyLogger.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
        synchronized (activityStack) {
            activityStack.remove(activity);
            // Any pending check is cancelled first, so only the check from the latest destruction
            // runs, 1000 ms after it.
            handler.removeMessages(EXIT_APP);
            if (checkAppExit()) {
                handler.sendEmptyMessageDelayed(EXIT_APP, 1000);
            }
        }
    }

    /**
     * 判断应用是否已退出：栈为空，或栈中只剩集合中的Activity
     *
     */

    private boolean checkAppExit() {
        if (otherLaunchDocumentActivities == null || otherLaunchDocumentActivities.size() == 0) {
            return activityStack.empty();
        }
        // Exited only if the class of every remaining activity is listed; an empty stack also
        // yields true here.
        for (Activity activity : activityStack) {
            boolean isOtherLaunchDocument = false;
            for (Class<?> exitClass : otherLaunchDocumentActivities) {
                if (activity.getClass().equals(exitClass)) {
                    isOtherLaunchDocument = true;
                    break;
                }
            }
            if (!isOtherLaunchDocument) {
                return false;
            }
        }
        return true;
    }
}
