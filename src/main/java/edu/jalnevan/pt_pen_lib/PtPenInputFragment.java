/*
 * Hosts a whiteboard panel with a toolbar (brush, undo, clear, scan) and feeds it strokes, pen key
 * presses and connection state from the PtPenManager singleton. onViewCreated finds the views,
 * builds the brush popup and listener objects, then applies the popup's current color and width to
 * the panel. Listeners are registered with PtPenManager when the fragment becomes visible (resume
 * or unhide) and removed when it hides. Pen callbacks that touch the popup, scan icon or undo/redo
 * are posted to the main-thread handler. Undo/redo availability from the whiteboard's History is
 * relayed to an optional external listener.
 */
package edu.jalnevan.pt_pen_lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.renrador.pen.model.RobotDevice;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.core.History;

public class PtPenInputFragment extends Fragment {
    private WhiteBoard wbPanel;

    private LinearLayout llBrush;
    private ImageView ivBrush;
    private TextView tvBrush;
    private LinearLayout llUndo;
    private LinearLayout llClear;
    private LinearLayout llScan;
    private ImageView ivScan;

    /**
     * Bound to the main looper so pen callbacks can hand view and whiteboard work back to the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Placeholders only; onViewCreated replaces both with the colors from resources before any
     * button is refreshed.
     */
    private int btnTextColorNormal = Color.BLACK;
    private int btnTextColorActive = Color.WHITE;

    private View contentView;

    private BrushOptionPop brushOptionPop;

    private OnUndoRedoChangeListener undoRedoChangeListener;
    private OnInputListener inputListener;
    private OnConnectStateChangeListener connectStateChangeListener;
    private OnKeyEventListener keyEventListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so the private findViewById helper can reach child views; it is null until this
        // runs, so findView must come later.
        return contentView = inflater.inflate(R.layout.fragment_pt_pen_input, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnTextColorNormal = view.getContext().getColor(R.color.input_tool_item_text_normal);
        btnTextColorActive = view.getContext().getColor(R.color.input_tool_item_text_active);
        // Order matters: initVal and initView dereference wbPanel, so findView comes first, and
        // initView reads brushOptionPop, so initVal must precede it.
        findView();
        initVal();
        initView();
        initListener();
    }

    public WhiteBoard getDrawView() {
        return wbPanel;
    }

    /**
     * Throws AssertionError instead of returning false when the whiteboard has no history;
     * invokeUndoRedoChange inherits this.
     */
    public boolean isUndoAble() {
        if (wbPanel.getHistory() == null)
            throw new AssertionError();
        return wbPanel.getHistory().isUndoAble();
    }

    public boolean isRedoAble() {
        if (wbPanel.getHistory() == null)
            throw new AssertionError();
        return wbPanel.getHistory().isRedoAble();
    }

    public void setUndoRedoChangeListener(@Nullable OnUndoRedoChangeListener undoRedoChangeListener) {
        this.undoRedoChangeListener = undoRedoChangeListener;
    }

    /**
     * Called on either an undo or a redo status change, and reports both current flags each time,
     * not just the one that changed.
     */
    private void invokeUndoRedoChange() {
        if (undoRedoChangeListener != null) {
            undoRedoChangeListener.onChanged(isUndoAble(), isRedoAble());
        }
    }

    /**
     * Generic return lets findView assign without casts; a layout type mismatch surfaces as a
     * ClassCastException at the assignment.
     */
    private <T extends View> T findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    private void findView() {
        wbPanel = findViewById(R.id.wb_panel);
        llBrush = findViewById(R.id.ll_brush);
        ivBrush = findViewById(R.id.iv_brush);
        tvBrush = findViewById(R.id.tv_brush);
        llUndo = findViewById(R.id.ll_undo);
        llClear = findViewById(R.id.ll_clear);
        llScan = findViewById(R.id.ll_scan);
        ivScan = findViewById(R.id.iv_scan);
    }

    private void initVal() {
        // Anonymous subclass so popup selections go straight to the whiteboard and pen module.
        brushOptionPop = new BrushOptionPop(getContext()) {
            @Override
            protected void onItemSelected(int color, int width) {
                super.onItemSelected(color, width);
                wbPanel.setPaintColor(color);
                wbPanel.setPaintWidth(width);
                // Reads the color back from the whiteboard after setting it, so the pen module
                // matches what the panel actually stored.
                wbPanel.getPtPenModule().setColor(wbPanel.getPaintColor());
            }

            @Override
            protected void onItemSelectedIndex(int colorIndex, int widthIndex) {
                super.onItemSelectedIndex(colorIndex, widthIndex);
                initWbWidthByIndex(widthIndex);
            }

            @Override
            public void dismiss() {
                super.dismiss();
                // Runs on every dismiss (outside tap, pen press or onHide), so the brush button
                // always returns to its normal look.
                refreshBrushBtn(false);
            }
        };
        if (wbPanel.getHistory() == null)
            throw new AssertionError();
        wbPanel.getHistory().setOnHistoryStatusChangeListener(new History.OnHistoryStatusChangeListener() {
            @Override
            public void OnRedoChange(boolean able) {
                invokeUndoRedoChange();
            }

            @Override
            public void OnUndoChange(boolean able) {
                invokeUndoRedoChange();
            }
        });
        // pressed holds the last pen-down state; only an up-to-down transition dismisses the
        // popup, so a stroke of many pressed samples posts at most one dismiss. The sample itself
        // is forwarded on the calling thread, not through the handler.
        inputListener = (x, y, isPressed, width, height, pWidth, speed) -> {
            if (isPressed && !pressed) {
                pressed = true;
                if (brushOptionPop.isShowing())
                    handler.post(() -> brushOptionPop.dismiss());
            } else if (!isPressed) {
                pressed = false;
            }
            wbPanel.getPtPenModule().input(x, y, isPressed, width, height, pWidth, speed);
        };
        connectStateChangeListener = new SimpleOnConnectStateChangeListener() {
            @Override
            public void onConnected(RobotDevice device) {
                handler.post(() -> refreshScanBtn(true));
            }

            @Override
            public void onDisconnected() {
                handler.post(() -> refreshScanBtn(false));
            }
        };
        // Pen key codes: 6 undoes, 7 redoes
        keyEventListener = keyCode -> {
            // Any key code other than 6 or 7 is ignored.
            switch (keyCode) {
                case 6:
                    handler.post(() -> wbPanel.undo());
                    break;
                case 7:
                    handler.post(() -> wbPanel.redo());
                    break;
            }
        };
    }

    private void initView() {
        // Starts the whiteboard and pen module with the popup's current selection so toolbar and
        // panel agree from the first stroke.
        wbPanel.setPaintColor(brushOptionPop.getCurrentColor());
        wbPanel.setPaintWidth(brushOptionPop.getCurrentWidth());
        wbPanel.getPtPenModule().setColor(wbPanel.getPaintColor());
        initWbWidthByIndex(brushOptionPop.getCurrentWidthIndex());
        wbPanel.selectTool(WhiteBoard.Tool.PAINT);
    }


    private void initListener() {
        llBrush.setOnClickListener(v -> {
            refreshBrushBtn(true);
            // Centers the popup under the button: with a 200px button and a 300px popup the x
            // offset is (200 - 300) / 2 = -50; the negative y offset raises it by 6dp to overlap
            // the button.
            brushOptionPop.showAsDropDown(v, (v.getWidth() - brushOptionPop.getWidth()) / 2, -(int) dip2px(v.getContext(), 6));
        });
        llUndo.setOnClickListener(v -> {
            wbPanel.undo();
        });
        llClear.setOnClickListener(v -> {
            wbPanel.clear();
        });
        llScan.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), PtPenConnectActivity.class));
        });
    }

    /**
     * Width index 0 scales pen width to 0.75 and 2 to 1.5; 1 and any other index, including
     * out-of-range ones, fall back to 1.
     */
    private void initWbWidthByIndex(int index) {
        switch (index) {
            case 0:
                wbPanel.getPtPenModule().setPenWidthScale(0.75f);
                break;
            case 2:
                wbPanel.getPtPenModule().setPenWidthScale(1.5f);
                break;
            default:
                wbPanel.getPtPenModule().setPenWidthScale(1);
                break;
        }
    }

    /**
     * Adding 0.5 rounds once the caller casts to int: 6dp at density 2.75 is 16.5, plus 0.5 gives
     * 17.0, cast to 17.
     */
    private float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dpValue * scale + 0.5f);
    }

    /**
     * Treats the pen as connected whenever the manager reports a non-null device address.
     */
    private boolean isPtPenConnected() {
        return PtPenManager.getInstance().getConnectedDeviceAddress() != null;
    }

    private void refreshScanBtn(boolean isConnected) {
        if (isConnected) {
            ivScan.setImageResource(R.mipmap.ic_input_connected);
        } else {
            ivScan.setImageResource(R.mipmap.ic_input_scan);
        }
    }

    private void refreshBrushBtn(boolean isActive) {
        llBrush.setSelected(isActive);
        if (isActive) {
            ivBrush.setImageResource(R.mipmap.ic_input_brush_active);
            tvBrush.setTextColor(btnTextColorActive);
        } else {
            ivBrush.setImageResource(R.mipmap.ic_input_brush);
            tvBrush.setTextColor(btnTextColorNormal);
        }
    }

    private boolean pressed = false;

    /**
     * True until the fragment is first shown; stops onHide from running when it is hidden before
     * ever being shown.
     */
    private boolean firstShow = true;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide is driven both by hidden toggles and by resume/pause while visible, so onShow
        // can run more than once in a row.
        if (!hidden) {
            firstShow = false;
            onShow();
        } else {
            if (!firstShow)
                onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            firstShow = false;
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onHide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void onShow() {
        // Removing before adding keeps repeated onShow calls, e.g. from both onResume and
        // onHiddenChanged, from stacking duplicate registrations.
        PtPenManager.getInstance().removeConnectStateChangeListener(connectStateChangeListener);
        PtPenManager.getInstance().addConnectStateChangeListener(connectStateChangeListener);

        PtPenManager.getInstance().removeInputListener(inputListener);
        PtPenManager.getInstance().addInputListener(inputListener);

        PtPenManager.getInstance().removeKeyEventListener(keyEventListener);
        PtPenManager.getInstance().addKeyEventListener(keyEventListener);

        boolean detected = isPtPenConnected();
        if (detected) {
            // Activation waits for the whiteboard to finish initializing; when no pen is connected
            // the module is deactivated at once.
            wbPanel.addOnFinishInitListener(() -> wbPanel.getPtPenModule().active());
        } else {
            wbPanel.getPtPenModule().deActive();
        }

        // Reflects the state at show time; later changes arrive through
        // connectStateChangeListener.
        refreshScanBtn(detected);
    }

    private void onHide() {
        // Guards the case where the popup has not been built yet.
        if (brushOptionPop != null)
            brushOptionPop.dismiss();

        // Unregistering all three stops a hidden or paused fragment from drawing, undoing or
        // updating icons.
        PtPenManager.getInstance().removeKeyEventListener(keyEventListener);
        PtPenManager.getInstance().removeConnectStateChangeListener(connectStateChangeListener);
        PtPenManager.getInstance().removeInputListener(inputListener);
    }
}
