/*
 * Turns touch gestures into eraser operations on the panel's drawing. On touch-down the module
 * copies its current settings (type, eraser bitmap, area color and the width in dp) into a new
 * EraserStatus and starts an Operation from them; move and up events then pass points to that
 * operation. After every event it asks the panel for a current-draw update, and
 * OnUpdateCurrentDraw draws the live operation into the saved canvas and its mask into the current
 * canvas. Recorded steps are replayed through OnDraw, and touches are consumed but ignored while
 * the history has no current ids.
 */
package com.smart.edu.whiteboard.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.smart.edu.whiteboard.R;
import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.History;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.modules.eraser.EraserParams;
import com.smart.edu.whiteboard.modules.eraser.EraserStatus;
import com.smart.edu.whiteboard.modules.eraser.Operation;
import com.smart.edu.whiteboard.util.ScreenUtil;

public class EraserModule extends SubModule {
    private Operation currentOperation;
    private EraserParams.Type eraserType = EraserParams.Type.PATH;
    private int eraserAreaColor = EraserParams.DefaultAreaColor;
    private int eraserWidth = EraserParams.DefaultEraserWidth;
    /**
     * Keeps the width unconverted for EraserStatus, while eraserWidth holds the pixel value used
     * to size the drawable and bitmap.
     */
    private int eraserWidthDp = EraserParams.DefaultEraserWidth;

    private Drawable eraserDrawable;
    private Bitmap eraserBitmap = null;

    @Override
    public void OnInit(@NonNull DrawPanel panel, @NonNull DrawTool savedCanvas, @NonNull DrawTool currentCanvas, @NonNull Context context) {
        super.OnInit(panel, savedCanvas, currentCanvas, context);
        // Converts the default dp width to pixels before the drawable bounds and bitmap are sized
        // from it.
        eraserWidth = ScreenUtil.dp2px(eraserWidth);
        // A drawable that is already set is kept; otherwise the default eraser drawable is loaded.
        if (eraserDrawable == null) {
            eraserDrawable = AppCompatResources.getDrawable(mContext, R.drawable.default_earser);
            refreshEraserBounds();
        }
    }

    public void setEraserType(EraserParams.Type type) {
        this.eraserType = type;
    }

    public void setEraserDrawable(@DrawableRes int resId) {
        eraserDrawable = AppCompatResources.getDrawable(mContext, resId);
        refreshEraserBounds();
    }

    public void setEraserAreaColor(@ColorInt int color) {
        eraserAreaColor = color;
    }

    /**
     * Renders the drawable into a fresh square ARGB bitmap, eraserWidth pixels per side, so
     * strokes can use the bitmap without redrawing the drawable; Bitmap.createBitmap throws when
     * the width is zero or negative.
     */
    private void refreshEraserBounds() {
        if (eraserDrawable != null) {
            eraserDrawable.setBounds(0, 0, eraserWidth, eraserWidth);

            eraserBitmap = Bitmap.createBitmap(eraserWidth, eraserWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(eraserBitmap);
            eraserDrawable.draw(canvas);
        }
    }

    /**
     * Takes dp: the pixel value resizes the bitmap and the dp value goes into the next stroke's
     * status.
     */
    public void setEraserWidth(int eraserWidth) {
        this.eraserWidth = ScreenUtil.dp2px(eraserWidth);
        this.eraserWidthDp = eraserWidth;
        refreshEraserBounds();
    }

    @Override
    public void OnDraw(long stepId) {
        // getStep may return null for an unknown id, and the cast expects every step recorded by
        // this module to be an eraser Operation.
        Operation step = (Operation) getStep(stepId);
        if (step != null) {
            step.drawSelf(panelSavedCanvas);
        }
    }

    @Override
    public void onClear() {
        super.onClear();
        currentOperation = null;
    }

    @Override
    public boolean OnTouchEvent(DrawPanel.WBMotionEvent event) {
        History history = mDrawPanel.getHistory();
        // With no current ids there is nothing to erase, so the event is consumed without starting
        // or updating an operation.
        if (history == null || history.getCurrentIds().size() == 0) {
            return true;
        }
        PointF p = event.getXY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDrawPanel.clearRedo();
                // Settings are captured at touch-down, so setter calls made mid-stroke only take
                // effect from the next stroke.
                EraserStatus status = new EraserStatus();
                status.setType(eraserType);
                status.setEraserBitmap(eraserBitmap);
                status.setEraserAreaColor(eraserAreaColor);
                status.setEraserWidth(eraserWidthDp);
                currentOperation = new Operation(this, p.x, p.y, status);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (currentOperation != null) {
                    currentOperation.move(p.x, p.y);
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                if (currentOperation != null) {
                    currentOperation.up(p.x, p.y);
                }
            }
            break;
        }
        // Runs for every action, including ones the switch ignores, so the current drawing is
        // refreshed on each event.
        mDrawPanel.updateCurrentDraw();
        return true;
    }

    @Override
    public void OnUpdateCurrentDraw() {
        if (currentOperation != null) {
            // The operation's effect goes into the saved canvas, while only its mask is shown on
            // the current canvas.
            currentOperation.drawSelf(panelSavedCanvas);
            currentOperation.drawMask(panelCurrentCanvas);
        }
    }
}
