/*
 * Pans and pinch-zooms the drawing panel from raw touch events, with the mType bit mask deciding
 * which of the two transforms are allowed. A single pointer moves the panel by the raw screen
 * delta between events. When two or more pointers appear and scaling is enabled, holdScale locks
 * the gesture into scaling until ACTION_UP: each event scales by the ratio of the current to the
 * previous distance between the first and last pointer, about the previous midpoint mapped through
 * calcPoint. ACTION_UP clears the scale state and requests a redraw.
 */
package com.smart.edu.whiteboard.modules;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.modules.panel_transform.PanelTransformParams;

public class PanelTransformModule extends SubModule {
    // 按位标志: 1 移动, 2 缩放
    private int mType = PanelTransformParams.TYPE_TRANSLATE | PanelTransformParams.TYPE_SCALE;
    /**
     * lastX and lastY hold raw screen coordinates while panning but view coordinates of pointer 0
     * while scaling.
     */
    private float lastX;
    private float lastY;
    private float lastX2;
    private float lastY2;
    /**
     * Only their nullness is read: null means the scaling baseline has not been taken yet.
     */
    private PointF lastNxy;
    private PointF lastNxy2;
    private boolean holdScale = false;

    public void setType(int type) {
        this.mType = type;
    }

    public void reset() {
        mDrawPanel.resetPanelTransform();
    }

    @Override
    public void OnDraw(long stepId) {

    }

    @Override
    public boolean OnTouchEvent(DrawPanel.WBMotionEvent event) {
        MotionEvent e = event.getRawMotionEvent();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = e.getRawX();
                lastY = e.getRawY();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // Once scaling is locked, events with a single pointer fall through both branches
                // below, so no panning happens until ACTION_UP.
                if (holdScale && event.getPointerCount() > 1) {
                    doScale(event);
                } else {
                    if ((mType & PanelTransformParams.TYPE_SCALE) > 0 && event.getPointerCount() > 1) {
                        holdScale = true;
                        doScale(event);
                    }
                    if (!holdScale) {
                        if ((mType & PanelTransformParams.TYPE_TRANSLATE) > 0) {
                            doMove(event);
                        }
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                lastNxy = null;
                lastNxy2 = null;
                holdScale = false;
                mDrawPanel.updateCurrentDraw();
            }
            break;
        }
        return true;
    }

    private void doMove(DrawPanel.WBMotionEvent event) {
        MotionEvent e = event.getRawMotionEvent();
        float x = e.getRawX();
        float y = e.getRawY();
        // Zero deltas are skipped so an unchanged position does not trigger a panel move.
        if (x != lastX || y != lastY) {
            mDrawPanel.movePanel(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
        }
    }

    private void doScale(DrawPanel.WBMotionEvent event) {
        MotionEvent e = event.getRawMotionEvent();
        int nCount = event.getPointerCount();
        float x = e.getX(0);
        float y = e.getY(0);
        float x2 = e.getX(nCount - 1);
        float y2 = e.getY(nCount - 1);
        // The first scaling event only records the baseline; the scale is applied from the next
        // event on.
        if (lastNxy == null || lastNxy2 == null) {
            lastNxy = event.getXY(0);
            lastNxy2 = event.getXY(nCount - 1);
            lastX = x;
            lastY = y;
            lastX2 = x2;
            lastY2 = y2;
        } else {
            // The pivot is the midpoint of the previous pointer pair, for example lastX 100 and
            // lastX2 300 give centerX 200.
            float centerX = lastX + 0.5F * (lastX2 - lastX);
            float centerY = lastY + 0.5F * (lastY2 - lastY);
            PointF center = event.calcPoint(centerX, centerY);

            lastNxy = event.getXY(0);
            lastNxy2 = event.getXY(nCount - 1);

            float stepX = Math.abs(lastX2 - lastX);
            float stepY = Math.abs(lastY2 - lastY);
            float stepX2 = Math.abs(x2 - x);
            float stepY2 = Math.abs(y2 - y);
            float len1 = (float) Math.sqrt(Math.pow(stepX, 2.0F) + Math.pow(stepY, 2.0F));
            float len2 = (float) Math.sqrt(Math.pow(stepX2, 2.0F) + Math.pow(stepY2, 2.0F));
            // Skipping zero distances avoids dividing by zero and a zero scale; for example a
            // previous distance of 100 and a current one of 150 give a scale of 1.5.
            if (len1 != 0.0F && len2 != 0.0F) {
                float scale = len2 / len1;
                mDrawPanel.scalePanel(center, scale);
            }
            lastX = x;
            lastY = y;
            lastX2 = x2;
            lastY2 = y2;
        }

    }

    @Override
    public void OnUpdateCurrentDraw() {

    }
}
