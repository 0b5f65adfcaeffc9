/*
 * Tracks a NORMAL, ACTIVE or DISABLE state for views. Every change goes through callOne, which
 * runs the view's registered callback or, if it has none, records the state directly. Views
 * registered between startGroup and endGroup join the open group. Switching a view to ACTIVE sets
 * every other grouped view, in any group, back to NORMAL. disableAll can take a snapshot for
 * restoreSaveStatus. switchStatus keeps one active view and notifies listeners when a view becomes
 * active.
 */
package edu.jalnevan.view_lib.white_board;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设计一个状态机,绑定View状态与View状态(按钮状态)
 */
public class BaseStyleChanger {
    public enum BtnStatus {
        NORMAL, ACTIVE, DISABLE
    }

    public interface CallAble {
        void onCall(View v, BtnStatus status);
    }

    public interface OnChangeListener {
        void onChange();
    }

    /**
     * Last view made ACTIVE through switchStatus; when another takes over, its recorded state is
     * set to NORMAL without calling its callback.
     */
    private View activeView;
    /**
     * Changes through switchStatus and getStatus. A registered callback calls switchStatus itself;
     * for a view without one, callOne does.
     */
    private final HashMap<View, BtnStatus> statusRecorder = new HashMap<>();
    /**
     * Snapshot filled by disableAll(true) and never cleared, so restoreSaveStatus can apply it
     * more than once.
     */
    private final HashMap<View, BtnStatus> cacheStatusRecorder = new HashMap<>();
    private final HashMap<View, CallAble> registers = new HashMap<>();
    /**
     * The last list is the one that registrations join while a group is open.
     */
    private final ArrayList<ArrayList<View>> groups = new ArrayList<>();
    private boolean addToGroup = false;
    private final ArrayList<OnChangeListener> listeners = new ArrayList<>();

    public void startGroup() {
        // A list is only added when none exists; after endGroup has appended an empty list, that
        // list is reused.
        if (groups.size() == 0) {
            groups.add(new ArrayList<>());
        }
        addToGroup = true;
    }

    public void endGroup() {
        if (groups.size() > 0) {
            // A new list is appended only when the current one has members, so repeated endGroup
            // calls leave a single empty trailing list.
            if (groups.get(groups.size() - 1).size() != 0) {
                groups.add(new ArrayList<>());
            }
        }
        addToGroup = false;
    }

    /**
     * 注册一个控件及其状态切换回调
     */
    public boolean registerMethod(View v, CallAble func) {
        // A null view or null callback registers nothing and returns false.
        if (v == null) {
            return false;
        }
        if (func != null) {
            registers.put(v, func);
            if (addToGroup) {
                groups.get(groups.size() - 1).add(v);
            }
            return true;
        }
        return false;
    }

    /**
     * 将所有已经注册的按钮的状态变为DISABLE
     *
     * @param save 是否保存,在之后可以恢复
     */
    public void disableAll(boolean save) {
        for (View btn :
                registers.keySet()) {
            // getStatus records NORMAL for views not seen yet, so the snapshot and the loop below
            // include them.
            getStatus(btn);
        }
        if (save) {
            // putAll overwrites matching entries but keeps older ones, so a view saved earlier
            // stays in the snapshot.
            cacheStatusRecorder.putAll(statusRecorder);
        }
        // Every registered view is recorded above, so recorded views cover all registered ones.
        for (View btn :
                statusRecorder.keySet()) {
            callOne(btn, BtnStatus.DISABLE);
        }
    }

    /**
     * 恢复到disableAll被执行(save被设置为true的情况下)之前的按钮状态
     */
    public void restoreSaveStatus() {
        for (View btn :
                cacheStatusRecorder.keySet()) {
            callOne(btn, cacheStatusRecorder.get(btn));
        }
    }

    /**
     * 恢复到按钮未被修改的状态
     */
    public void restoreStatus() {
        for (View btn :
                statusRecorder.keySet()) {
            // Reapplies each view's recorded state through its callback, with no change to which
            // views are recorded.
            callOne(btn, statusRecorder.get(btn));
        }
    }

    /**
     * 初始化所有已经注册按钮的状态
     */
    public void initAll() {
        // Goes over every registered view, unlike restoreStatus, which goes over recorded views.
        for (View btn :
                registers.keySet()) {
            callOne(btn, BtnStatus.NORMAL);
        }
    }

    public BtnStatus getStatus(View v) {
        BtnStatus status = statusRecorder.get(v);
        // The first query records NORMAL, so afterwards the view counts as recorded for
        // restoreStatus and disableAll.
        if (status == null) {
            statusRecorder.put(v, BtnStatus.NORMAL);
            return BtnStatus.NORMAL;
        }
        return status;
    }

    public void addOnChangeListener(OnChangeListener onChangeListener) {
        // Adding the same listener twice has no effect, so it is notified once per change.
        if (!listeners.contains(onChangeListener)) {
            listeners.add(onChangeListener);
        }
    }

    public void removeOnChangeListener(OnChangeListener onChangeListener) {
        listeners.remove(onChangeListener);
    }

    /**
     * 改变指定按钮的状态
     *
     * @param v      指定按钮
     * @param status 要改变到的状态
     */
    public void switchBtnStatus(View v, BtnStatus status) {
        callOne(v, status);
        if (status == BtnStatus.ACTIVE) {
            // 让所有分组中的其他按钮变成Normal状态
            for (ArrayList<View> group :
                    groups) {
                for (View groupItem :
                        group) {
                    // Example: with groups [a, b] and [c], switching a to ACTIVE sets both b and c
                    // to NORMAL, across groups.
                    if (groupItem != v) {
                        callOne(groupItem, BtnStatus.NORMAL);
                    }
                }
            }
        }
    }

    private void callOne(View v, BtnStatus newStatus) {
        CallAble callAble = registers.get(v);
        if (callAble != null) {
            callAble.onCall(v, newStatus);
        } else {
            switchStatus(v, newStatus);
        }
    }

    protected void switchStatus(View v, BtnStatus newStatus) {
        // Listeners fire only when a view becomes ACTIVE, before its own state is recorded.
        if (newStatus == BtnStatus.ACTIVE) {
            if (activeView != null) {
                // The previous active view is only marked NORMAL in the record; its callback is
                // not run.
                statusRecorder.put(activeView, BtnStatus.NORMAL);
            }
            activeView = v;
            for (OnChangeListener onChangeListener :
                    listeners) {
                onChangeListener.onChange();
            }
        }
        statusRecorder.put(v, newStatus);
    }

}
