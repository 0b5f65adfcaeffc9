/*
 * Turns touches into pen strokes and shapes. The setters only change fields; on touch-down they
 * are copied into a PenStatus and a new Operation is created, unless the current one is not yet
 * done, in which case it keeps receiving the moves and ups. The unfinished operation is drawn into
 * the current canvas, while recorded steps are replayed into the saved canvas through OnDraw. A
 * single-thread scheduled executor is exposed through getExecutorService for use by operations.
 */
package com.smart.edu.whiteboard.modules;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;

import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.modules.pen.Operation;
import com.smart.edu.whiteboard.modules.pen.PenParams;
import com.smart.edu.whiteboard.modules.pen.PenStatus;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class PenModule extends SubModule {
    private Operation currentOperation;
    private PenParams.Type mType = PenParams.Type.PENCIL;
    private PenParams.PencilType mPencilType = PenParams.PencilType.NORMAL;
    private PenParams.LineType mLineType = PenParams.LineType.NORMAL;
    private PenParams.EllipseType mEllipseType = PenParams.EllipseType.NORMAL;
    private PenParams.RectangleType mRectangleType = PenParams.RectangleType.NORMAL;
    private PenParams.TriangleType mTriangleType = PenParams.TriangleType.ISOSCELES;
    private int penWidth = PenParams.DefaultPenWidth;
    private int penColor = Color.BLACK;

    /**
     * One scheduler thread per module instance, handed out through getExecutorService.
     */
    private final ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
    /**
     * The previous event's point, used to drop move events that repeat it.
     */
    private PointF lastPoint;

    public void setType(PenParams.Type type) {
        this.mType = type;
    }

    public void setPencilType(PenParams.PencilType type) {
        this.mPencilType = type;
    }

    public void setLineType(PenParams.LineType type) {
        this.mLineType = type;
    }

    public void setEllipseType(PenParams.EllipseType type) {
        this.mEllipseType = type;
    }

    public void setRectangleType(PenParams.RectangleType type) {
        this.mRectangleType = type;
    }

    public void setTriangleType(PenParams.TriangleType type) {
        this.mTriangleType = type;
    }

    public void setWidth(int width) {
        this.penWidth = width;
    }

    public void setColor(@ColorInt int color) {
        this.penColor = color;
    }

    @ColorInt
    public int getColor() {
        return penColor;
    }

    @Override
    public void OnDraw(long stepId) {
        Operation step = (Operation) getStep(stepId);
        if (step != null) {
            step.drawSelf(panelSavedCanvas);
        }
    }

    @Override
    public void onClear() {
        super.onClear();
        // Only an unfinished operation is deleted and dropped; a finished one stays referenced.
        if (currentOperation != null && !currentOperation.isDone) {
            currentOperation.onDelete();
            currentOperation = null;
        }
    }

    @Override
    public void OnSelectedAgain() {
        super.OnSelectedAgain();
        // For the rectangle, ellipse, triangle and line types, selecting the module again while
        // beControlled() is true finishes the pending shape and redraws.
        if (beControlled()) {
            switch (mType) {
                case RECTANGLE:
                case ELLIPSE:
                case TRIANGLE:
                case LINE:
                    currentOperation.onDone();
                    mDrawPanel.updateCurrentDraw();
                    break;
            }
        }
    }

    public ScheduledExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public boolean OnTouchEvent(DrawPanel.WBMotionEvent event) {
        PointF p = event.getXY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                mDrawPanel.clearRedo();
                if (currentOperation != null) {
                    // A twinkle pencil operation still held at a new touch-down is stopped from
                    // drawing and marked done, so the check below creates a fresh operation.
                    if (currentOperation.getPenStatus().getType() == PenParams.Type.PENCIL &&
                            currentOperation.getPenStatus().getPencilType() == PenParams.PencilType.TWINKLE) {

                        currentOperation.setDrawAble(false);
                        currentOperation.setDone(true);
                    }
                }
                // If the held operation is not done, this touch-down creates nothing and the
                // following moves and ups go to that same operation.
                if (currentOperation == null || currentOperation.isDone) {
                    PenStatus penStatus = new PenStatus();
                    penStatus.setType(mType);
                    penStatus.setPencilType(mPencilType);
                    penStatus.setLineType(mLineType);
                    penStatus.setEllipseType(mEllipseType);
                    penStatus.setRectangleType(mRectangleType);
                    penStatus.setTriangleType(mTriangleType);
                    penStatus.setPenWidth(penWidth);
                    penStatus.setPenColor(penColor);

                    currentOperation = new Operation(this, p.x, p.y, penStatus);
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (currentOperation != null) {
                    // PointF.equals compares coordinates, so a move to the exact previous point is
                    // not forwarded.
                    if (null == lastPoint || !lastPoint.equals(p))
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
        // Updated for every action, so a first move at the touch-down position is also dropped.
        lastPoint = p;
        mDrawPanel.updateCurrentDraw();
        return true;
    }

    @Override
    public void OnUpdateCurrentDraw() {
        // Finished operations are skipped here; they are drawn into the saved canvas through
        // OnDraw instead.
        if (currentOperation != null && !currentOperation.isDone) {
            currentOperation.drawSelf(panelCurrentCanvas);
        }
    }
}
