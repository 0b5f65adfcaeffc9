/*
 * Runs a draggable floating toggle button that owns the floating tool panels (buttons, screenshot,
 * postil, label) and the lock-screen and submit dialogs. Touches either drag it, clamped to the
 * screen, or count as a click that opens or collapses the button panel; while open, the switch is
 * shifted so the panel stays on screen. Its corner (left/top) is tracked with a 500 ms debounce
 * and passed to the button panel. Lock-screen and demonstration callbacks, plus EventBus click
 * events, are registered in onOpened and removed in onClosing, and a visibility map lets callers
 * hide all panels and later restore them.
 */
package edu.jalnevan.student.float_views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.float_views.dialogs.FloatLockScreenDialog;
import edu.jalnevan.student.float_views.dialogs.FloatSubmitDialog;
import edu.jalnevan.student.float_views.incident.HideSomeThingRequire;
import edu.jalnevan.student.manager.DemonstrationManger;
import edu.jalnevan.student.manager.LockScreenManager;
import edu.jalnevan.student.manager.demo.OnDemoCloseListener;
import edu.jalnevan.student.manager.demo.OnDemoOpenListener;
import edu.jalnevan.student.manager.lock_screen.OnScreenLockedListener;
import edu.jalnevan.student.manager.lock_screen.OnScreenUnLockedListener;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.view_lib.core.ActivityStackManager;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.float_view.BaseFloat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatSwitch extends BaseFloat {

    /**
     * Set in beforeOpen and cleared on open failure or close, so it is non-null only while a
     * switch is open or opening.
     */
    public static volatile FloatSwitch instance = null;
    private FloatButtons floatButtons;
    private FloatScreenshot floatScreenshot;
    private FloatPostil floatPostil;
    private FloatLabel floatLabel;
    /**
     * Raw pixels a finger may drift from the down point before a gesture counts as a drag rather
     * than a click.
     */
    private final int TOUCH_TOLERANCE = 4;

    /**
     * Held in dp until initVal converts these and the size fields to pixels; later code reads them
     * as pixels.
     */
    private float defaultDisX = 17;
    private float defaultDisY = 105;
    private int width = 60;
    private int height = 60;
    /**
     * Half of displayArea's size, computed on first use in checkLeftTop and then cached.
     */
    private float halfW, halfH;
    /**
     * Which screen half the switch sits in; sent to the button panel so it can lay itself out
     * toward the free side.
     */
    private boolean isLeft = false;
    private boolean isTop = false;
    private boolean isOpen = false;
    private final Rect displayArea = new Rect();
    private boolean isScreenLocked = false;
    private boolean isDemonOpen = false;
    private FloatLockScreenDialog floatLockScreenDialog = null;

    private FloatSubmitDialog floatSubmitDialog;

    private OnScreenLockedListener screenLockedListener;
    private OnScreenUnLockedListener screenUnLockedListener;
    private OnDemoOpenListener demoOpenListener;
    private OnDemoCloseListener demoCloseListener;

    /**
     * Records whether the button panel was showing when portrait hid it, so landscape brings it
     * back only in that case.
     */
    private boolean restoreFloatButtons = false;

    public static FloatSwitch getCurrentInstance() {
        return instance;
    }

    public FloatSwitch(final Context context, final IActivityStackManager am) {
        super(context, am);
        initVal();
        initListener();
    }


    @Override
    protected View OnInflate() {
        return inflate(R.layout.float_switch);
    }

    /**
     * Must run before initListener and before any positioning, because displayArea and the pixel
     * sizes feed every clamp.
     */
    private void initVal() {
        defaultDisX = dip2px(17);
        defaultDisY = dip2px(105);
        width = dip2px(width);
        height = dip2px(height);

        params.width = width;
        params.height = height;

        displayArea.left = 0;
        displayArea.top = 0;

        Size dSize = getDisplaySize();
        // Subtracting the button size keeps params.x within [0, right] so the whole button stays
        // visible; e.g. 1920 px wide with a 120 px button gives right = 1800.
        displayArea.right = dSize.getWidth() - width;
        displayArea.bottom = dSize.getHeight() - height;

        floatButtons = new FloatButtons(mContext, am);
        floatScreenshot = new FloatScreenshot(mContext, am);
        floatPostil = new FloatPostil(mContext, am);
        floatLabel = new FloatLabel(mContext, am);

        // Each callback re-posts onto contentView so its state changes and dialog calls happen on
        // the UI thread.
        screenLockedListener = () -> contentView.post(() -> {
            isScreenLocked = true;
            if (floatLockScreenDialog == null) {
                floatLockScreenDialog = new FloatLockScreenDialog(mContext, am);
            }
            // While a demonstration runs the lock dialog is only created; demoCloseListener shows
            // it once the demo ends.
            if (!isDemonOpen) {
                floatLockScreenDialog.show();
            }
        });

        screenUnLockedListener = () -> contentView.post(() -> {
            isScreenLocked = false;
            if (floatLockScreenDialog != null) {
                floatLockScreenDialog.dismiss();
            }
        });

        demoOpenListener = () -> contentView.post(() -> {
            isDemonOpen = true;
            if (floatLockScreenDialog != null && floatLockScreenDialog.isShowing()) {
                floatLockScreenDialog.dismiss();
            }
            // Only when the class screen is on top is the app sent to the top and home, and
            // switchToBoard is posted once that finishes.
            if (Objects.requireNonNull(ActivityStackManager.getInstance().getTopActivity()).getClass() == ClassActivity.class) {
                App.getInstance().takeToTaskTopAndHome(ok -> EventBus.getDefault().post(new MyEvent(EventTag.switchToBoard)));
            }
        });

        demoCloseListener = () -> contentView.post(() -> {
            isDemonOpen = false;
            if (isScreenLocked) {
                if (floatLockScreenDialog != null) {
                    floatLockScreenDialog.show();
                }
            }
        });
    }

    @Override
    protected boolean beforeOpen() {
        // Published before the sub-floats open; onOpenFailed undoes both steps. Always returns
        // true.
        instance = this;
        floatButtons.open();

        floatLabel.open();

        return true;
    }

    @Override
    protected void onOpenFailed() {
        instance = null;
        floatButtons.close();

        floatLabel.close();

        mainHandler.post(() -> Toast.makeText(mContext, R.string.tip_float_tool_open_failed, Toast.LENGTH_LONG).show());
    }

    @Override
    protected void onOpened() {
        // Re-enables the screenshot float's double tip each time the switch opens.
        FloatScreenshot.ShowDoubleTip = true;
        initPosition();
        EventBus.getDefault().register(this);

        LockScreenManager.getInstance().addOnScreenLockedListener(screenLockedListener);
        LockScreenManager.getInstance().addOnScreenUnLockedListener(screenUnLockedListener);
        // Refreshing after the listeners are registered means a lock state it reports reaches
        // screenLockedListener or screenUnLockedListener.
        LockScreenManager.getInstance().refreshLockState();

        DemonstrationManger.getInstance().addOnOpenListener(demoOpenListener);
        DemonstrationManger.getInstance().addOnCloseListener(demoCloseListener);
    }

    @Override
    protected void onClosing() {
        closeAll();

        floatLabel.close();
        floatButtons.close();

        EventBus.getDefault().unregister(this);

        LockScreenManager.getInstance().removeOnScreenLockedListener(screenLockedListener);
        LockScreenManager.getInstance().removeOnScreenUnLockedListener(screenUnLockedListener);

        DemonstrationManger.getInstance().removeOnOpenListener(demoOpenListener);
        DemonstrationManger.getInstance().removeOnCloseListener(demoCloseListener);

        // Resetting these keeps a stale lock or demo state from reaching the next open.
        isDemonOpen = false;
        isScreenLocked = false;
        instance = null;
    }

    @Override
    protected void onOrientationChanged(boolean isLandscape) {
        if (!isAdded()) {
            return;
        }

        // Portrait hides the switch and its panels instead of closing them, while closeAll shuts
        // the screenshot, postil and dialogs.
        if (!isLandscape) {
            closeAll();
            if (floatLabel.isAdded()) {
                floatLabel.getContentView().setVisibility(View.GONE);
            }
            if (floatButtons.isAdded() && floatButtons.isShowing()) {
                restoreFloatButtons = true;
                floatButtons.setVisibility(View.GONE);
            } else {
                restoreFloatButtons = false;
            }
            getContentView().setVisibility(View.GONE);
        } else {
            if (floatLabel.isAdded()) {
                floatLabel.getContentView().setVisibility(View.VISIBLE);
            }
            if (floatButtons.isAdded()) {
                if (restoreFloatButtons) {
                    floatButtons.setVisibility(View.VISIBLE);
                    floatButtons.checkOpenMode();
                }
            }
            getContentView().setVisibility(View.VISIBLE);
            // closeAll dismissed the lock dialog on the way into portrait, so it is shown again
            // here if the screen is still locked and no demo runs.
            if (isScreenLocked && !isDemonOpen && floatLockScreenDialog != null) {
                floatLockScreenDialog.show();
            }
        }
    }

    /**
     * Every close is guarded by isAdded or isShowing, so calling this with nothing open does
     * nothing. The label stays: portrait only hides it, and onClosing closes it.
     */
    private void closeAll() {
        if (floatScreenshot.isAdded()) {
            floatScreenshot.close();
        }
        if (floatPostil.isAdded()) {
            floatPostil.close();
        }
        if (floatLockScreenDialog != null && floatLockScreenDialog.isShowing()) {
            floatLockScreenDialog.dismiss();
        }
        if (floatSubmitDialog != null && floatSubmitDialog.isShowing()) {
            floatSubmitDialog.dismiss();
        }
    }

    /**
     * With both flags false by default the switch starts near the bottom-right: defaultDisX in
     * from the right limit and defaultDisY up from the bottom limit.
     */
    private void initPosition() {
        float x, y;
        if (!isLeft) {
            x = displayArea.right - defaultDisX;
        } else {
            x = defaultDisX;
        }

        if (!isTop) {
            y = displayArea.bottom - defaultDisY;
        } else {
            y = defaultDisY;
        }

        params.x = (int) x;
        params.y = (int) y;

        // A zero move still runs the clamp, corner check and window layout update.
        refreshPosition(0, 0);
    }

    /**
     * If the button panel overflows, the switch has already been shifted, and refreshPosition
     * repeats the check and updates the layout.
     */
    private void refreshSubPosition() {
        boolean enough = doRefreshSubPosition(floatButtons);
        if (!enough) {
            refreshPosition(0, 0);
        }
    }

    /**
     * The panel is laid out around the switch's center; any overflow moves params by that amount.
     * E.g. pos.left = -30 gives dx = 30, moving the switch 30 px right. Returns false whenever a
     * shift was made.
     */
    private boolean doRefreshSubPosition(BaseSubFloat subFloat) {
        boolean enough = true;
        float dx = 0, dy = 0;

        RectF pos = subFloat.onRefreshPosition(params.x + width / 2, params.y + height / 2);
        if (pos.left < 0) {
            enough = false;
            dx = -pos.left;
        }
        Size dSize = getDisplaySize();
        if (pos.right > dSize.getWidth()) {
            enough = false;
            dx = dSize.getWidth() - pos.right;
        }
        if (pos.top < 0) {
            enough = false;
            dy = -pos.top;
        }
        if (pos.bottom > dSize.getHeight()) {
            enough = false;
            dy = dSize.getHeight() - pos.bottom;
        }
        if (!enough) {
            params.x += dx;
            params.y += dy;
        }
        return enough;
    }

    /**
     * Positions of the previous event, used for per-event deltas; firstX/firstY hold the down
     * point for the drag threshold.
     */
    private float lastX = 0, lastY = 0;
    private float firstX = 0, firstY = 0;
    private boolean moved = false;

    private void initListener() {
        contentView.setOnTouchListener((v, event) -> onTouch(v, event));

        contentView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                FloatSwitch.this.onClick();
            }
        });
    }

    /**
     * Always consumes the event, so clicks come only from the performClick call on an up without a
     * drag.
     */
    private boolean onTouch(final View v, final MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        // On ACTION_DOWN these deltas span from the last gesture's end, but that case moves
        // nothing.
        float dx = x - lastX;
        float dy = y - lastY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                firstX = x;
                firstY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    float tdx = Math.abs(x - firstX);
                    float tdy = Math.abs(y - firstY);
                    // E.g. down at (100,100) and move to (103,105): tdy = 5 > 4, so it becomes a
                    // drag and stays one until the next down.
                    if (tdx > TOUCH_TOLERANCE || tdy > TOUCH_TOLERANCE) {
                        moved = true;
                    }
                }
                if (moved) {
                    refreshPosition(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    refreshPosition(dx, dy);
                } else {
                    contentView.performClick();
                }
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void fixToArea() {
        if (params.x < displayArea.left) {
            params.x = displayArea.left;
        }
        if (params.x > displayArea.right) {
            params.x = displayArea.right;
        }
        if (params.y < displayArea.top) {
            params.y = displayArea.top;
        }
        if (params.y > displayArea.bottom) {
            params.y = displayArea.bottom;
        }
    }

    /**
     * Compares params with the screen midpoint and schedules a corner change only if it differs
     * from the current flags.
     */
    private void checkLeftTop() {
        if (0 == halfW) {
            halfW = displayArea.width() * 0.5f;
            halfH = displayArea.height() * 0.5f;
        }

        boolean checkLeft = params.x < halfW;
        boolean checkTop = params.y < halfH;

        if (checkLeft != isLeft || checkTop != isTop) {
            checkLeftTopRun(checkLeft, checkTop);
        }
    }

    private boolean checking = false;

    /**
     * Only one check is pending at a time; the values captured when it was scheduled are applied
     * after 500 ms, unless the flags already match them.
     */
    private void checkLeftTopRun(boolean holdLeft, boolean holdTop) {
        if (checking) return;
        checking = true;
        contentView.postDelayed(() -> {
            if (isLeft != holdLeft || isTop != holdTop) {
                isLeft = holdLeft;
                isTop = holdTop;
                performOrientationChange();
            }
            checking = false;
        }, 500);
    }

    private long lastClick = 0;

    /**
     * Runs through NoDoubleClickListener, so rapid repeat clicks are filtered before reaching
     * here.
     */
    private void onClick() {
        if ("\u6d4b\u8bd5\u7248".equals("\u6b63\u5f0f\u7248")) {
            if (lastClick == 0) {
                lastClick = -1;
                contentView.postDelayed(() -> {
                    if (lastClick != -2) {
                        lastClick = -3;
                        onClick();
                    }
                    lastClick = 0;
                }, 200);
                return;
            } else if (lastClick == -1) {
                lastClick = -2;
                App.getInstance().takeToTaskTop(null);
                return;
            } else if (lastClick == -2) {
                return;
            }
        }
        // Toggles the button panel; when it opens, the switch is moved so the panel fits.
        isOpen = !isOpen;
        doSwitch();
    }

    /**
     * Forces the panel shut, used before each panel action in doClickEvent.
     */
    private void closeSwitch() {
        isOpen = false;
        doSwitch();
    }

    private void doSwitch() {
        floatButtons.onOpenModeChange(isOpen);
        if (isOpen) {
            refreshSubPosition();
        }
    }

    /**
     * Passes the new corner to the button panel, then re-runs positioning because the panel's
     * layout may now overflow.
     */
    private void performOrientationChange() {
        if (!isAdded()) {
            return;
        }
        floatButtons.onOrientationChange(isLeft, isTop);
        refreshPosition(0, 0);
    }

    /**
     * A closed switch is clamped to displayArea; an open one is kept where its button panel fits
     * instead. The corner check and window update follow either way.
     */
    private void refreshPosition(float dx, float dy) {
        params.x += dx;
        params.y += dy;
        if (!isOpen) {
            fixToArea();
        } else {
            refreshSubPosition();
        }
        checkLeftTop();
        wm.updateViewLayout(contentView, params);
    }

    /**
     * Maps each float object to its visibility before the last change made by setVisibility;
     * restoreVisibility reads it and entries stay afterward.
     */
    private final HashMap<Object, Boolean> visibleSave = new HashMap<>();

    /**
     * Applies or restores visibility, then calls require.onChanged 62 ms later on the main looper.
     */
    public void switchFloatHide(HideSomeThingRequire require) {
        if (require.isRestore) {
            restoreVisibility(require.withOut);
        } else {
            setVisibility(require.visible, require.withOut);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(require::onChanged, 62);
    }

    /**
     * withOut lists classes to leave untouched, with null meaning none. Only components whose
     * visibility differs are changed and recorded, so a second hide doesn't overwrite the saved
     * state.
     */
    public void setVisibility(boolean visible, ArrayList<Class<?>> withOut) {
        if (null == withOut) {
            withOut = new ArrayList<>();
        }
        if (!withOut.contains(FloatSwitch.class)) {
            if (isVisible() != visible) {
                visibleSave.put(this, isVisible());
                setVisible(visible);
            }
        }
        if (null != floatButtons && !withOut.contains(FloatButtons.class)) {
            if (floatButtons.isVisible() != visible) {
                visibleSave.put(floatButtons, floatButtons.isVisible());
                floatButtons.setVisible(visible);
            }
        }
        if (null != floatPostil && !withOut.contains(FloatPostil.class)) {
            if (floatPostil.isVisible() != visible) {
                visibleSave.put(floatPostil, floatPostil.isVisible());
                floatPostil.setVisible(visible);
            }
        }
        if (null != floatLabel && !withOut.contains(FloatLabel.class)) {
            if (floatLabel.isVisible() != visible) {
                visibleSave.put(floatLabel, floatLabel.isVisible());
                floatLabel.setVisible(visible);
            }
        }
        if (null != floatScreenshot && !withOut.contains(FloatScreenshot.class)) {
            if (floatScreenshot.isVisible() != visible) {
                visibleSave.put(floatScreenshot, floatScreenshot.isVisible());
                floatScreenshot.setVisible(visible);
            }
        }
    }

    /**
     * Reports whether the screenshot float is added to the window, not whether it is currently
     * visible.
     */
    public boolean getScreenshotVisibility() {
        if (floatScreenshot == null) {
            return false;
        } else {
            return floatScreenshot.isAdded();
        }
    }

    public boolean getPostilVisibility() {
        if (floatPostil == null) {
            return false;
        } else {
            return floatPostil.isAdded();
        }
    }

    /**
     * Components with no saved entry are left as they are; the button panel also rechecks its open
     * mode after a change.
     */
    public void restoreVisibility(ArrayList<Class<?>> withOut) {
        if (null == withOut) {
            withOut = new ArrayList<>();
        }
        Boolean vThis = visibleSave.get(this);
        if (null != vThis && !withOut.contains(FloatSwitch.class)) {
            if (isVisible() != vThis) {
                setVisible(vThis);
            }
        }
        Boolean vButtons = visibleSave.get(floatButtons);
        if (null != vButtons && !withOut.contains(FloatButtons.class)) {
            if (floatButtons.isVisible() != vButtons) {
                floatButtons.setVisible(vButtons);
                floatButtons.checkOpenMode();
            }
        }
        Boolean vFloatPostil = visibleSave.get(floatPostil);
        if (null != vFloatPostil && !withOut.contains(FloatPostil.class)) {
            if (floatPostil.isVisible() != vFloatPostil) {
                floatPostil.setVisible(vFloatPostil);
            }
        }
        Boolean vFloatLabel = visibleSave.get(floatLabel);
        if (null != vFloatLabel && !withOut.contains(FloatLabel.class)) {
            if (floatLabel.isVisible() != vFloatLabel) {
                floatLabel.setVisible(vFloatLabel);
            }
        }
        Boolean vFloatScreenshot = visibleSave.get(floatScreenshot);
        if (null != vFloatScreenshot && !withOut.contains(FloatScreenshot.class)) {
            if (floatScreenshot.isVisible() != vFloatScreenshot) {
                floatScreenshot.setVisible(vFloatScreenshot);
            }
        }
    }

    /**
     * Each branch collapses the button panel first; screenshot and postil toggle between open and
     * closed, and the submit dialog is created once and reused.
     */
    private void doClickEvent(FloatEventUtil.FloatWho who) {
        switch (who) {
            case SCREENSHOT: {
                closeSwitch();
                if (floatScreenshot.isAdded()) {
                    floatScreenshot.close();
                } else {
                    floatScreenshot.open();
                }
                break;
            }
            case POSTIL: {
                closeSwitch();
                if (floatPostil.isAdded()) {
                    floatPostil.close();
                } else {
                    floatPostil.open();
                }
                break;
            }
            case SUBMIT: {
                closeSwitch();
                if (floatSubmitDialog == null) {
                    floatSubmitDialog = new FloatSubmitDialog(mContext, am);
                }
                floatSubmitDialog.show();
                break;
            }
            default:
                closeSwitch();
                break;
        }
    }

    /**
     * Delivered on the main thread; other tags, or payloads that are not a FloatWho, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEvent event) {
        if (event.getTag() == EventTag.EventFloatSomeoneBtnClick && event.getObject() instanceof FloatEventUtil.FloatWho) {
            FloatEventUtil.FloatWho who = (FloatEventUtil.FloatWho) event.getObject();
            doClickEvent(who);
        }
    }
}
