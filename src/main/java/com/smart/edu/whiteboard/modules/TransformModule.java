/*
 * Lets the user pick drawn steps that implement AnyTransform and move, scale or rotate them
 * through a TransformController. The module alternates between select mode, where a tap picks the
 * first step in history id order whose bounds hold the touch point and a drag picks every step
 * inside the dragged rectangle, and control mode, where touches are forwarded to the controller.
 * selectMode, moved, firstPoint and lastPoint form the gesture state; the controller's start and
 * quit callbacks flip selectMode. Appearance settings live in fields so refreshParams can push
 * them to the controller again on init, selection and clear.
 */
package com.smart.edu.whiteboard.modules;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.smart.edu.whiteboard.R;
import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.History;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.core.SubModuleStep;
import com.smart.edu.whiteboard.modules.transform.AnyTransform;
import com.smart.edu.whiteboard.modules.transform.TransformController;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TransformModule extends SubModule {
    /**
     * A drag counts as moved only once the x or y distance exceeds this many pixels.
     */
    private final float TOUCH_TOLERANCE = 4;
    private final TransformController controller;

    private PointF firstPoint;
    private PointF lastPoint;
    private final Paint rectPaint;

    private int rotateDrawable = R.mipmap.default_rotate;
    private int deleteDrawable = R.mipmap.default_delete;
    private int doneDrawable = R.mipmap.default_done;
    private int btnWidth = 32;
    private int btnWidthRotate = 20;
    private int pointWidth = 4;
    private int borderWidth = 1;
    private int minDis = 45;

    private int pointColor = 0xFF0357E2;
    private int pointBgColor = 0xFFFFFFFF;
    private int borderColor = 0xFF0357E2;

    private boolean enableOutSideClickDone = false;

    /**
     * True while touches draw a selection; false while they are forwarded to the controller.
     */
    private boolean selectMode = false;
    private boolean moved = false;

    public TransformModule() {
        // While this tool is selected, starting control leaves select mode and quitting control
        // returns to it; quitting also notifies the panel of the change.
        controller = new TransformController() {
            @Override
            protected void onStartControl() {
                if (isSelected()) {
                    selectMode = false;
                }
            }

            @Override
            protected void onQuitControl() {
                if (isSelected()) {
                    selectMode = true;
                }
                mDrawPanel.notifyChange();
            }
        };

        rectPaint = new Paint();
        rectPaint.setColor(borderColor);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(borderWidth);
        // Dash pattern of twice the border width on and one width off; with the default
        // borderWidth of 1 that gives 2px dashes and 1px gaps.
        rectPaint.setPathEffect(new DashPathEffect(new float[]{2 * borderWidth, borderWidth}, 0));
    }

    @Override
    public void OnInit(DrawPanel parent, DrawTool holder, DrawTool displayHolder, Context mContext) {
        super.OnInit(parent, holder, displayHolder, mContext);
        // Runs after super.OnInit because refreshDrawable loads resources through mContext, which
        // OnInit supplies.
        refreshParams();
        refreshDrawable();
    }

    /**
     * Uses mContext, so it only works after OnInit.
     */
    public void setRotateDrawable(@DrawableRes int rotateDrawable) {
        this.rotateDrawable = rotateDrawable;
        controller.setRotateBtnDrawable(
                AppCompatResources.getDrawable(this.mContext, rotateDrawable));
    }


    public void setBtnWidth(int btnWidth) {
        controller.setDeleteBtnWidth(btnWidth);
        controller.setDoneBtnWidth(btnWidth);
        this.btnWidth = btnWidth;
    }

    public void setBtnWidthRotate(int btnWidthRotate) {
        controller.setRotateBtnWidth(btnWidthRotate);
        this.btnWidthRotate = btnWidthRotate;
    }

    public void setBorderWidth(int borderWidth) {
        controller.setBorderWidth(borderWidth);
        this.borderWidth = borderWidth;
    }

    public void setPointWidth(int pointWidth) {
        controller.setPointWidth(pointWidth);
        // The pressed radius is pointWidth times asin(PI/4), about 0.903; for pointWidth 4 that is
        // 3.61, truncated to 3.
        controller.setPointPressedRadius((int) (pointWidth * Math.asin(Math.PI / 4)));
        this.pointWidth = pointWidth;
    }


    public void setDeleteDrawable(@DrawableRes int deleteDrawable) {
        controller.setDeleteBtnDrawable(
                AppCompatResources.getDrawable(this.mContext, deleteDrawable));
        this.deleteDrawable = deleteDrawable;
    }

    public void setDoneDrawable(@DrawableRes int doneDrawable) {
        controller.setDoneBtnDrawable(
                AppCompatResources.getDrawable(this.mContext, doneDrawable));
        this.doneDrawable = doneDrawable;
    }

    public void setPointColor(@ColorInt int pointColor) {
        controller.setPointColor(pointColor);
        this.pointColor = pointColor;
    }


    public void setPointBgColor(@ColorInt int color) {
        controller.setPointBgColor(color);
        this.pointBgColor = color;
    }

    public void setBorderColor(@ColorInt int borderColor) {
        controller.setRectColor(borderColor);
        this.borderColor = borderColor;
    }


    /**
     * Kept in minDis so refreshParams reapplies it; the X and Y variants below are not stored and
     * so are not re-pushed by refreshParams.
     */
    public void setMinWidth(int disPx) {
        controller.setMinDistance(disPx);
        this.minDis = disPx;
    }

    public void setMinDistanceX(int disWidth) {
        controller.setMinDistanceX(disWidth);
    }

    public void setMinDistanceY(int disHeight) {
        controller.setMinDistanceY(disHeight);
    }

    public void setOutSideClickDone(boolean enable) {
        controller.setOutSideClickClose(enable);
        this.enableOutSideClickDone = enable;
    }

    /**
     * Lets other code hand an object to the controller. It refuses and returns false while this
     * tool is selected. Otherwise it finishes any current control, applies the configured
     * outside-click setting, adds the object and starts control, then returns true.
     */
    public boolean requireOptionMe(AnyTransform me) {
        if (isSelected()) return false;
        else {
            selectMode = false;
            controller.onDone();
            controller.setOutSideClickClose(enableOutSideClickDone);
            controller.addTransformObj(me);
            controller.startControl();
            return true;
        }
    }

    @Override
    public void OnDraw(long id) {
        //do nothing
    }


    @Override
    public void onClear() {
        super.onClear();
        // Clearing resets to select mode and reapplies the stored settings before the controller
        // deletes its contents.
        selectMode = true;
        refreshParams();
        controller.onDelete();
    }

    private void refreshDrawable() {
        controller.setRotateBtnDrawable(
                AppCompatResources.getDrawable(this.mContext, this.rotateDrawable));
        controller.setDeleteBtnDrawable(
                AppCompatResources.getDrawable(this.mContext, this.deleteDrawable));
        controller.setDoneBtnDrawable(
                AppCompatResources.getDrawable(this.mContext, this.doneDrawable));
    }

    private void refreshParams() {
        controller.setPointWidth(pointWidth);
        controller.setRotateBtnWidth(btnWidthRotate);
        controller.setDeleteBtnWidth(btnWidth);
        controller.setDoneBtnWidth(btnWidth);

        controller.setBorderWidth(borderWidth);
        controller.setPointWidth(pointWidth);
        // Same radius formula as setPointWidth, so reapplying the settings keeps the pressed
        // radius consistent with pointWidth.
        controller.setPointPressedRadius((int) (pointWidth * Math.asin(Math.PI / 4)));

        controller.setRectColor(this.borderColor);
        controller.setPointColor(this.pointColor);
        controller.setPointBgColor(this.pointBgColor);

        controller.setMinDistance(minDis);
        controller.setOutSideClickClose(enableOutSideClickDone);
    }

    @Override
    public boolean OnTouchEvent(DrawPanel.WBMotionEvent event) {
        PointF point = event.getXY();
        // The first event of a gesture seeds both points; ACTION_UP sets them back to null for the
        // next gesture.
        if (firstPoint == null) firstPoint = point;
        if (lastPoint == null) lastPoint = point;

        TransformController.IsPoint isPoint;
        PointF p1, p2;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // In select mode, DOWN does nothing. In control mode, a press that hits no handle
                // or object (NONE) finishes control and restarts both points at this touch.
                if (!selectMode) {
                    controller.down(point.x, point.y);
                    if (isSelected()) {
                        isPoint = controller.getDownObj(point.x, point.y);
                        if (isPoint == TransformController.IsPoint.NONE) {
                            controller.onDone();
                            firstPoint = point;
                            lastPoint = point;
                        }
                        mDrawPanel.notifyChange();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectMode) {
                    if (!moved) {
                        // The check uses lastPoint from the previous event before it is updated.
                        // From (10,10) through (13,12) to (16,12), the third event measures 3px
                        // and the fourth measures 6px, which sets moved.
                        if (Math.abs(lastPoint.x - firstPoint.x) > TOUCH_TOLERANCE ||
                                Math.abs(lastPoint.y - firstPoint.y) > TOUCH_TOLERANCE)
                            moved = true;
                    }
                    lastPoint = point;
                } else {
                    // With two or more fingers the first two pointers drive scaling; with one
                    // finger the controller moves.
                    if (event.getPointerCount() >= 2) {
                        p1 = event.getXY(0);
                        p2 = event.getXY(1);
                        controller.scale(p1, p2);
                    } else controller.move(point.x, point.y);
                    if (isSelected()) mDrawPanel.notifyChange();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectMode) {
                    lastPoint = point;
                    // lastPoint is set to the lift position before doSelect builds the selection
                    // area from it.
                    doSelect();
                } else {
                    controller.up(point.x, point.y);
                    if (isSelected()) mDrawPanel.notifyChange();
                }
                firstPoint = null;
                lastPoint = null;
                moved = false;
                break;
        }
        mDrawPanel.updateCurrentDraw();
        return true;
    }

    private void doSelect() {
        History history = mDrawPanel.getHistory();
        // With no history there is nothing to pick, so the module stays in select mode.
        if (history == null) {
            selectMode = true;
            return;
        }
        //获取选中区域
        RectF area = new RectF(firstPoint.x, firstPoint.y, lastPoint.x, lastPoint.y);
        area = DrawTool.adjustDirection(area);
        //step, id 一一对应
        LinkedHashMap<Long, SubModuleStep> steps = history.getCurrentSteps();
        ArrayList<Long> ids = history.getCurrentIds();
        RectF pos;
        boolean have = false;

        // Without a drag, only the first step in id order whose position holds the tap point is
        // selected (break). After a drag, every step whose position lies within the dragged area
        // is added.
        if (!moved) {
            for (Long id : ids) {
                SubModuleStep step = steps.get(id);
                if (step instanceof AnyTransform) {
                    AnyTransform obj = (AnyTransform) step;
                    pos = DrawTool.adjustDirection(obj.onRequirePosition());
                    if (DrawTool.isInner(pos, firstPoint)) {
                        have = true;
                        controller.addTransformObj(obj);
                        obj.onBeControlled();
                        break;
                    }
                }
            }
        } else {
            for (Long id : ids) {
                SubModuleStep step = steps.get(id);
                if (step instanceof AnyTransform) {
                    AnyTransform obj = (AnyTransform) step;
                    if (DrawTool.isContain(obj.onRequirePosition(), area)) {
                        have = true;
                        controller.addTransformObj(obj);
                        obj.onBeControlled();
                    }
                }
            }
        }
        //一个都没选中不开始控制
        if (have) {
            controller.startControl();
            selectMode = false;
        }
    }

    private void drawSelect(Canvas canvas) {
        // The dashed rectangle appears only after the drag has passed the tolerance, so a plain
        // tap draws nothing.
        if (!moved) return;
        //获取选中区域
        Path path = new Path();
        path.moveTo(firstPoint.x, firstPoint.y);// 此点为多边形的起点
        path.lineTo(lastPoint.x, firstPoint.y);
        path.lineTo(lastPoint.x, lastPoint.y);
        path.lineTo(firstPoint.x, lastPoint.y);
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, rectPaint);
    }

    @Override
    public void OnSelected() {
        super.OnSelected();
        selectMode = true;
        refreshParams();
        // While this tool is selected, a tap outside closes control regardless of the configured
        // setting; OnUnSelected restores the configured value.
        controller.setOutSideClickClose(true);
    }

    @Override
    public void OnUpdateCurrentDraw() {
        // In control mode the controller draws its frame and handles; in select mode only an
        // active drag draws its rectangle.
        if (!selectMode) {
            controller.drawSelf(panelCurrentCanvas);
        } else if (moved) drawSelect(panelCurrentCanvas);
    }

    @Override
    public void OnSelectedAgain() {
        super.OnSelectedAgain();
        // Selecting the tool again finishes any current control and redraws the live layer.
        controller.onDone();
        mDrawPanel.updateCurrentDraw();
    }

    @Override
    public void OnUnSelected() {
        super.OnUnSelected();
        controller.onDone();
        mDrawPanel.updateCurrentDraw();
        controller.setOutSideClickClose(enableOutSideClickDone);
    }

}
