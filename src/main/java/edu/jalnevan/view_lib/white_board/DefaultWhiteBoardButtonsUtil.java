/*
 * Connects a bar of icon buttons, and an optional "more" pop-up of further buttons, to a
 * whiteboard tool state. Clicks from either button set go to switchWbTool. switchWbTool selects a
 * whiteboard tool or runs an action, opens the matching pen, graph, eraser or more pop-up anchored
 * at the clicked view, and records the active tool in lastToolKey. setLastToolKey and
 * switchBtnActive keep the buttons' active flags in step with that key. The subclass supplies the
 * whiteboard through getWhiteBoard and must call notifyWhiteBoardChanged whenever the whiteboard
 * it returns changes. Then all pop-ups are rebound and the last tool is reapplied.
 */
package edu.jalnevan.view_lib.white_board;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.WhiteBoard;

import edu.jalnevan.view_lib.R;

import java.util.LinkedHashMap;

public abstract class DefaultWhiteBoardButtonsUtil {
    private final Context mContext;
    @NonNull
    private final DefaultIconButtonsAdapter toolButtonsAdapter;
    @Nullable
    private final DefaultIconButtonsPopWindow moreButtonsPopWindow;
    /**
     * One lookup over tool and more buttons by key. If both maps hold a key, the more-button item
     * wins, because it is put second.
     */
    private final LinkedHashMap<Integer, DefaultIconButtonItem> allButtons = new LinkedHashMap<>();
    /**
     * Stands in for the NONE key, which is not expected in the button maps, so switchWbTool(int)
     * can still reach the NONE branch.
     */
    private final DefaultIconButtonItem noneButtonItem;
    private PenPopWindow penPopWindow;
    private GraphPopWindow graphPopWindow;
    private EraserPopWindow eraserPopWindow;
    /**
     * Key of the tool currently in effect. Clear, undo, redo and more never overwrite it, and
     * rotate overwrites it with NONE.
     */
    private int lastToolKey;
    /**
     * Holds 8 dp until init converts it, and after that it is always in pixels.
     */
    private int popDis = 8;
    /**
     * Tracks the pen-down edge so penInput runs its pop-up handling only once per stroke.
     */
    private boolean penPressed = false;

    /**
     * Indices into the pen pop-up's color, line-width and type choices, as passed to the
     * PenPopWindow setters.
     */
    public static class PenParamsIndex {
        public int colorIndex, lineIndex, typeIndex;

        public static PenParamsIndex DEFAULT() {
            return new PenParamsIndex(4, 1, 0);
        }

        public static PenParamsIndex DEFAULT_POSTIL() {
            return new PenParamsIndex(1, 1, 0);
        }

        public PenParamsIndex(int colorIndex, int lineIndex, int typeIndex) {
            this.colorIndex = colorIndex;
            this.lineIndex = lineIndex;
            this.typeIndex = typeIndex;
        }
    }

    public DefaultWhiteBoardButtonsUtil(Context c, LinkedHashMap<Integer, DefaultIconButtonItem> toolButtons) {
        this(c, toolButtons, null, null);
    }

    public DefaultWhiteBoardButtonsUtil(Context c, LinkedHashMap<Integer, DefaultIconButtonItem> toolButtons,
                                        @Nullable ViewGroup toolButtonsContainer) {
        this(c, toolButtons, null, toolButtonsContainer);
    }

    public DefaultWhiteBoardButtonsUtil(Context c, LinkedHashMap<Integer, DefaultIconButtonItem> toolButtons,
                                        @Nullable LinkedHashMap<Integer, DefaultIconButtonItem> moreButtons) {
        this(c, toolButtons, moreButtons, null);
    }

    /**
     * getWhiteBoard is first called from here, through init and notifyWhiteBoardChanged, before
     * any subclass fields are initialized, so an override must not depend on them.
     */
    public DefaultWhiteBoardButtonsUtil(Context c, LinkedHashMap<Integer, DefaultIconButtonItem> toolButtons,
                                        @Nullable LinkedHashMap<Integer, DefaultIconButtonItem> moreButtons,
                                        @Nullable ViewGroup toolButtonsContainer) {
        mContext = c;

        noneButtonItem = new DefaultIconButtonItem();
        noneButtonItem.setKey(DefaultButtonKey.NONE);

        // The more pop-up shares switchWbTool with the main bar. Its show, dismiss and visibility
        // callbacks all toggle the MORE button's active look.
        if (moreButtons != null) {
            DefaultIconButtonsPopWindow p = new DefaultIconButtonsPopWindow(c,
                    moreButtons.values().toArray(new DefaultIconButtonItem[0]),
                    onGetMoreLayoutRes(), onGetMoreContainerLayoutRes()) {
                @Override
                protected void onItemClick(View v, DefaultIconButtonItem ib) {
                    switchWbTool(ib, v);
                }

                @Override
                protected void onShowing() {
                    switchBtnActive(DefaultButtonKey.MORE, true);
                }

                @Override
                protected void onDismiss() {
                    super.onDismiss();
                    switchBtnActive(DefaultButtonKey.MORE, false);
                }
            };
            p.setReOpenDelay(true);
            p.setVisibleChangeListener(visible -> switchBtnActive(DefaultButtonKey.MORE, visible));
            moreButtonsPopWindow = p;
        } else {
            moreButtonsPopWindow = null;
        }

        toolButtonsAdapter = new DefaultIconButtonsAdapter(toolButtons.values()
                .toArray(new DefaultIconButtonItem[0]), onGetToolLayoutRes()) {
            @Override
            protected void onItemClick(View v, DefaultIconButtonItem ib) {
                switchWbTool(ib, v);
            }
        };

        // With no container, the buttons stay unbound until setViewGroup is called.
        if (toolButtonsContainer != null) {
            toolButtonsAdapter.setViewGroup(toolButtonsContainer);
        }

        allButtons.putAll(toolButtons);
        if (moreButtons != null) {
            allButtons.putAll(moreButtons);
        }

        // Runs last because init ends with notifyWhiteBoardChanged, which needs the adapter and
        // the merged allButtons map to be ready.
        init();
    }

    public void setPopDis(int dis) {
        // Converts at once, so the value getPopDis returns is in pixels. For example, 8 dp at
        // density 2.0 gives 16 px.
        popDis = dip2px(dis);
    }

    public int getPopDis() {
        return popDis;
    }

    private void init() {
        popDis = dip2px(popDis);

        penPopWindow = new PenPopWindow(mContext) {
            @Override
            protected void setWbParams() {
                super.setWbParams();
                // After the base parameters are applied, the whiteboard's paint color is copied
                // into the pen-input module. Line index 0, 1 or 2 maps to a width scale of 0.75,
                // 1.0 or 1.5, and any other index leaves the scale unchanged.
                if (wb != null) {
                    wb.getPtPenModule().setColor(wb.getPaintColor());
                    switch (lineIndex) {
                        case 0:
                            wb.getPtPenModule().setPenWidthScale(0.75f);
                            break;
                        case 1:
                            wb.getPtPenModule().setPenWidthScale(1.0f);
                            break;
                        case 2:
                            wb.getPtPenModule().setPenWidthScale(1.5f);
                            break;
                    }
                }
            }

            @Override
            protected void onDismiss() {
                super.onDismiss();
                // Each dismissal reports the current indices to the savePenParamsIndex hook, which
                // getPenParamsIndex can read back on the next reload.
                savePenParamsIndex(colorIndex, lineIndex, typeIndex);
            }
        };
        // The indices are loaded without binding, because notifyWhiteBoardChanged below binds the
        // whiteboard and calls initWb anyway.
        reloadBrushParams(false);
        penPopWindow.setReOpenDelay(true);

        graphPopWindow = new GraphPopWindow(mContext);
        graphPopWindow.setReOpenDelay(true);

        eraserPopWindow = new EraserPopWindow(mContext);
        eraserPopWindow.setReOpenDelay(true);

        lastToolKey = onGetDefaultToolKey();

        notifyWhiteBoardChanged();
    }

    public void switchBtnActive(int btnKey, boolean active) {
        // NONE has no button, so there is nothing to highlight.
        if (btnKey == DefaultButtonKey.NONE) {
            return;
        }

        DefaultIconButtonItem ib = getToolButtonItem(btnKey);
        if (ib == null) {
            return;
        }

        ib.setActive(active);
        // The item is refreshed in both adapters, since one item object may be shown by the bar
        // and by the more pop-up.
        toolButtonsAdapter.notifyOneChange(ib);

        if (moreButtonsPopWindow != null) {
            moreButtonsPopWindow.notifyOneChange(ib);
        }
    }

    public void switchBtnEnable(int btnKey, boolean enable) {
        DefaultIconButtonItem ib = getToolButtonItem(btnKey);
        if (ib == null) {
            return;
        }

        ib.setEnable(enable);
        toolButtonsAdapter.notifyOneChange(ib);

        if (moreButtonsPopWindow != null) {
            moreButtonsPopWindow.notifyOneChange(ib);
        }
    }

    public void setViewGroup(ViewGroup vg) {
        toolButtonsAdapter.setViewGroup(vg);
    }

    public void dismissAllPop() {
        penPopWindow.dismiss();
        graphPopWindow.dismiss();
        eraserPopWindow.dismiss();

        if (moreButtonsPopWindow != null) {
            moreButtonsPopWindow.dismiss();
        }
    }

    public void reloadBrushParams() {
        reloadBrushParams(true);
    }

    /**
     * bindWb set to true also pushes the reloaded indices to the bound whiteboard through initWb.
     */
    public void reloadBrushParams(boolean bindWb) {
        PenParamsIndex pbi = getPenParamsIndex();
        penPopWindow.setColorIndex(pbi.colorIndex);
        penPopWindow.setLineIndex(pbi.lineIndex);
        penPopWindow.setTypeIndex(pbi.typeIndex);

        if (bindWb) {
            penPopWindow.initWb();
        }
    }

    public void notifyWhiteBoardChanged() {
        notifyWhiteBoardChanged(null);
    }

    /**
     * Rebinds every pop-up to the whiteboard that getWhiteBoard now returns. It then reapplies
     * toolKey, or lastToolKey when toolKey is null. If the whiteboard is null, switchWbTool
     * returns false and nothing changes.
     */
    public void notifyWhiteBoardChanged(@Nullable Integer toolKey) {
        WhiteBoard wb = getWhiteBoard();
        penPopWindow.setWb(wb);
        graphPopWindow.setWb(wb);
        eraserPopWindow.setWb(wb);
        penPopWindow.initWb();

        if (toolKey != null) {
            switchWbTool(toolKey);
        } else {
            switchWbTool(lastToolKey);
        }
    }

    public void penInput(float x, float y, boolean isPressed, float width, float height, float pWidth, float speed) {
        WhiteBoard wb = getWhiteBoard();
        if (wb == null) {
            return;
        }

        // Only the first pressed sample after a release takes this branch. An open pen pop-up
        // first pushes its current settings to the whiteboard, and then all open pop-ups are
        // dismissed later through wb.post.
        if (isPressed && !penPressed) {
            penPressed = true;
            if (penPopWindow.isShowing()) {
                penPopWindow.initWb();

                wb.post(() ->
                        penPopWindow.dismiss()
                );
            }

            wb.post(() -> {
                if (graphPopWindow.isShowing()) {
                    graphPopWindow.dismiss();
                }
                if (eraserPopWindow.isShowing()) {
                    eraserPopWindow.dismiss();
                }
            });
        } else if (!isPressed) {
            penPressed = false;
        }

        // Every sample is forwarded, pressed or not, including the one that triggered the
        // dismissals.
        wb.getPtPenModule().input(x, y, isPressed, width, height, pWidth, speed);
    }

    /**
     * May return null. Every method that uses it checks for null first and does nothing in that
     * case.
     */
    protected abstract WhiteBoard getWhiteBoard();

    @Nullable
    public DefaultIconButtonsPopWindow getMoreButtonsPopWindow() {
        return moreButtonsPopWindow;
    }

    public PenPopWindow getPenPopWindow() {
        return penPopWindow;
    }

    public GraphPopWindow getGraphPopWindow() {
        return graphPopWindow;
    }

    public EraserPopWindow getEraserPopWindow() {
        return eraserPopWindow;
    }

    public int getLastToolKey() {
        return lastToolKey;
    }

    @CallSuper
    public void setLastToolKey(int toolKey) {
        // The old button is switched off only when the key changes, so setting the same key twice
        // leaves it active.
        if (lastToolKey != toolKey) {
            switchBtnActive(lastToolKey, false);
        }

        switchBtnActive(toolKey, true);
        lastToolKey = toolKey;
    }

    protected DefaultIconButtonItem getToolButtonItem(int key) {
        return allButtons.get(key);
    }

    /**
     * Hook for stored pen settings. The default uses color index 4, line index 1 and type index 0.
     */
    protected PenParamsIndex getPenParamsIndex() {
        return PenParamsIndex.DEFAULT();
    }

    protected int onGetDefaultToolKey() {
        return DefaultButtonKey.BRUSH;
    }

    @LayoutRes
    protected int onGetToolLayoutRes() {
        return R.layout.view_lib_default_icon_button_item;
    }

    @LayoutRes
    protected int onGetMoreLayoutRes() {
        return onGetToolLayoutRes();
    }

    @LayoutRes
    protected int onGetMoreContainerLayoutRes() {
        return R.layout.view_lib_default_pop_icon_buttons_container;
    }

    /**
     * No-op by default. Override to persist the indices passed on pen pop-up dismissal.
     */
    protected void savePenParamsIndex(int colorIndex, int lineIndex, int typeIndex) {

    }

    @CallSuper
    public boolean switchWbTool(int toolKey) {
        // An unknown key returns false without changing any state.
        if (toolKey == DefaultButtonKey.NONE)
            return switchWbTool(noneButtonItem, null);
        DefaultIconButtonItem ib = getToolButtonItem(toolKey);
        if (ib == null) {
            return false;
        }
        return switchWbTool(ib, null);
    }

    @CallSuper
    public boolean switchWbTool(DefaultIconButtonItem ib, @Nullable View v) {
        // v is the clicked button and anchors the pop-up. With a null v, as in programmatic calls,
        // the tool is switched but no pop-up is shown. The method returns false when there is no
        // whiteboard or the key is not handled.
        final WhiteBoard wb = getWhiteBoard();
        if (wb == null) {
            return false;
        }

        int toolKey = ib.getKey();
        switch (toolKey) {
            case DefaultButtonKey.NONE:
                wb.selectTool(WhiteBoard.Tool.NONE);
                break;
            case DefaultButtonKey.SELECT:
                wb.selectTool(WhiteBoard.Tool.TRANSFORM);
                break;
            // Brush and graph both select the paint tool and differ only in which pop-up opens.
            case DefaultButtonKey.BRUSH:
                wb.selectTool(WhiteBoard.Tool.PAINT);
                if (v != null) {
                    penPopWindow.show(v, popDis);
                }
                break;
            case DefaultButtonKey.GRAPH:
                wb.selectTool(WhiteBoard.Tool.PAINT);
                if (v != null) {
                    graphPopWindow.show(v, popDis);
                }
                break;
            case DefaultButtonKey.ERASER:
                wb.selectTool(WhiteBoard.Tool.ERASER);
                if (v != null) {
                    eraserPopWindow.show(v, popDis);
                }
                break;
            case DefaultButtonKey.CLEAR:
                // Clear, undo and redo return early, so `lastToolKey` is kept. If panel transform
                // (10) was active, the tool drops to `NONE` first and the last key becomes 0.
                if (lastToolKey == DefaultButtonKey.SCALE) {
                    wb.selectTool(WhiteBoard.Tool.NONE);
                    setLastToolKey(DefaultButtonKey.NONE);
                }
                wb.clear();
                return true;
            case DefaultButtonKey.UNDO:
                if (lastToolKey == DefaultButtonKey.SCALE) {
                    wb.selectTool(WhiteBoard.Tool.NONE);
                    setLastToolKey(DefaultButtonKey.NONE);
                }
                wb.undo();
                return true;
            case DefaultButtonKey.REDO:
                if (lastToolKey == DefaultButtonKey.SCALE) {
                    wb.selectTool(WhiteBoard.Tool.NONE);
                    setLastToolKey(DefaultButtonKey.NONE);
                }
                wb.redo();
                return true;
            case DefaultButtonKey.MORE:
                if (moreButtonsPopWindow == null) {
                    return false;
                }

                if (v != null) {
                    moreButtonsPopWindow.show(v, popDis);
                }
                return true; // 避免更新lastToolKey
            case DefaultButtonKey.SCALE:
                // Pressing scale while it is already active resets the panel transform instead of
                // selecting the tool again.
                if (lastToolKey != DefaultButtonKey.SCALE) {
                    wb.selectTool(WhiteBoard.Tool.PANEL_TRANSFORM);
                } else {
                    wb.resetPanelTransform();
                }
                break;
            case DefaultButtonKey.ROTATE:
                wb.selectTool(WhiteBoard.Tool.NONE);

                // Rotating turns the tool off. If a panel transform is active or present, it is
                // reset and the background is not rotated. Otherwise the background turns 90
                // degrees the other way, for example from 0 to 270.
                if (lastToolKey == DefaultButtonKey.SCALE || wb.havePanelTransform()) {
                    wb.resetPanelTransform();
                } else {
                    int normalRot = ((int) wb.getBackgroundRotate());

                    int nextRot = getNormalNextRotate(normalRot, false);
                    wb.setBackgroundRotate(nextRot);
                }
                // Rotate is an action rather than a lasting tool, so NONE is recorded as the last
                // key.
                toolKey = DefaultButtonKey.NONE;
                break;
            default:
                return false;
        }

        setLastToolKey(toolKey);
        return true;
    }

    public int dip2px(int dip) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 5 dp at
        // density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Wraps once, so any input in 0..359 gives a result in the same range. For example, 270
     * clockwise gives 360, which wraps to 0.
     */
    protected static int getNormalNextRotate(int rot, boolean isClockwise) {
        int next;

        if (isClockwise) {
            next = rot + 90;
        } else {
            next = rot - 90;
        }

        if (next >= 360) {
            next -= 360;
        } else if (next < 0) {
            next += 360;
        }

        return next;
    }
}
