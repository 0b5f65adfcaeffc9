/*
 * Records one eraser gesture and draws it. Touch-down creates it and move extends it. Once the
 * gesture has passed the movement threshold, up marks it done and hands it to its SubModule
 * through addStep. PATH mode builds a stroked Path from recorded OperationSteps, while AREA mode
 * keeps only the start and end corners of a rectangle. drawSelf erases with a CLEAR transfer mode,
 * and drawMask shows a preview only until the gesture is done.
 */
package com.smart.edu.whiteboard.modules.eraser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Parcel;

import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.core.SubModuleStep;
import com.smart.edu.whiteboard.util.DataUtil;
import com.smart.edu.whiteboard.util.ScreenUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * 橡皮擦
 */
public class Operation extends SubModuleStep {
    /**
     * Checked per axis: starting from (100,100), a move to (103,104) does not count, but a move to
     * (105,100) does.
     */
    private final float TOUCH_TOLERANCE = 4; // 最小移动多少像素判定为移动
    private final Path path = new Path();
    /**
     * Built on the first drawSelf from the status type and then reused, so later width changes in
     * the status do not affect an existing operation.
     */
    public Paint holdPaint = null;//作用于橡皮擦内容，目前有两种，路径橡皮和区域橡皮
    private Paint holdMaskPaint = null;//作用于蒙版

    private ArrayList<OperationStep> steps = new ArrayList<>(); //路径橡皮
    private PointF startPoint;
    private PointF endPoint = new PointF();
    private boolean moved = false;
    private boolean done = false;

    private EraserStatus mEraserStatus;

    public Operation() {
    }

    public Operation(SubModule subModule, float x, float y, EraserStatus eraserStatus) {
        super(subModule);
        mEraserStatus = eraserStatus;
        // In PATH mode the touch-down point becomes the first step and the Path origin, and
        // startPoint stays null until the first move. In AREA mode it becomes the rectangle's
        // fixed corner.
        switch (mEraserStatus.getType()) {
            case PATH:
                setPoint(x, y);//添加step
                path.moveTo(x, y);
                break;
            case AREA:
                startPoint = new PointF(x, y);
                break;
        }
    }

    @Override
    public void writeExternal(ObjectOutput oo) throws IOException {
        super.writeExternal(oo);

        // The write order must match readExternal: steps, both points as marshalled Parcel bytes,
        // the status, then moved and done.
        oo.writeObject(steps);

        Parcel parcel = Parcel.obtain();
        startPoint.writeToParcel(parcel, 0);
        endPoint.writeToParcel(parcel, 0);

        DataUtil.writeBytes(oo, parcel.marshall());
        parcel.recycle();
        oo.writeObject(mEraserStatus);
        oo.writeBoolean(moved);
        oo.writeBoolean(done);
    }

    @Override
    public void readExternal(ObjectInput oi) throws ClassNotFoundException, IOException {
        super.readExternal(oi);

        steps = (ArrayList<OperationStep>) oi.readObject();

        // The Path is not serialized, so it is rebuilt: moveTo for the first step and lineTo for
        // each later one, matching how the live gesture drew it.
        for (int i = 0; i < steps.size(); i++) {
            OperationStep step = steps.get(i);
            if (i == 0) {
                path.moveTo(step.getX(), step.getY());
            } else {
                path.lineTo(step.getX(), step.getY());
            }
        }

        byte[] data = DataUtil.readBytes(oi);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        startPoint = new PointF();
        startPoint.readFromParcel(parcel);
        endPoint = new PointF();
        endPoint.readFromParcel(parcel);
        parcel.recycle();
        mEraserStatus = (EraserStatus) oi.readObject();
        moved = oi.readBoolean();
        done = oi.readBoolean();
    }

    /**
     * PATH mode also records a step, but only adds a line segment after the threshold is crossed.
     * endPoint is updated in both modes and marks the current eraser position.
     */
    private void setPoint(float x, float y) {
        if (mEraserStatus.getType() == EraserParams.Type.PATH) {
            OperationStep step = new OperationStep();
            step.setPoint(x, y);
            steps.add(step);

            if (moved) {
                path.lineTo(x, y);
            }
        }
        endPoint.x = x;
        endPoint.y = y;
    }

    public void move(float posX, float posY) {
        // In PATH mode the first move sets startPoint, so the threshold is measured from that
        // point and not from the touch-down point.
        if (startPoint == null) {
            startPoint = new PointF(posX, posY);
        }
        if (!moved && (Math.abs(posX - startPoint.x) > TOUCH_TOLERANCE || Math.abs(posY - startPoint.y) > TOUCH_TOLERANCE)) {
            moved = true;//超过最小移动距离才创建
        }
        if (moved) {
            setPoint(posX, posY);
        }
    }

    public void up(float posX, float posY) {
        // Gestures that never crossed the threshold are dropped and never reach the SubModule.
        if (!moved) return;//无效点
        setPoint(posX, posY);
        done = true;
        getSubModule().addStep(this);
    }

    public void drawSelf(Canvas canvas) {
        if (!moved && mEraserStatus.getType() == EraserParams.Type.AREA) {
            return;//区域橡皮没移动的时候不显示橡皮
        }
        if (holdPaint == null) {
            Paint mPaint = new Paint();
            // CLEAR turns covered pixels transparent, so drawing with this paint erases whatever
            // lies under it.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mPaint.setColor(Color.TRANSPARENT);
            mPaint.setAntiAlias(false);
            mPaint.setDither(false);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            switch (mEraserStatus.getType()) {
                case PATH:
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(mEraserStatus.getEraserWidth());
                    break;
                case AREA:
                    mPaint.setStyle(Paint.Style.FILL);
                    break;
            }
            holdPaint = mPaint;
        }

        switch (mEraserStatus.getType()) {
            case PATH:
                canvas.drawPath(path, holdPaint);
                break;
            case AREA:
                // The area is only erased after up; while dragging, only the dashed frame from
                // drawMask shows.
                if (!done) {
                    break;
                }
                canvas.drawRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, holdPaint);
                break;
        }
    }


    public void drawMask(Canvas canvas) {
        // The preview belongs to the gesture in progress; once up marks it done, nothing is drawn.
        if (done) return;
        if (holdMaskPaint == null) {
            Paint paint = new Paint();
            if (mEraserStatus.getType() == EraserParams.Type.AREA) {
                if (!moved) {
                    return;//区域橡皮没移动的时候不显示橡皮
                }
                paint.setAntiAlias(false);
                paint.setDither(false);
                paint.setStrokeWidth(ScreenUtil.dp2px(1));
                paint.setColor(mEraserStatus.getEraserAreaColor());
                float width = ScreenUtil.dp2px(3);
                paint.setPathEffect(new DashPathEffect(new float[]{width, width}, 0));
                paint.setStyle(Paint.Style.STROKE);
            }
            holdMaskPaint = paint;
        }

        switch (mEraserStatus.getType()) {
            case PATH:
                if (mEraserStatus.getEraserBitmap() != null) {
                    // Shifted up and left by half the width, e.g. width 40 at (200,300) draws the
                    // icon's corner at (180,280).
                    float deltaX = endPoint.x - mEraserStatus.getEraserWidth() * 0.5f;
                    float deltaY = endPoint.y - mEraserStatus.getEraserWidth() * 0.5f;
                    canvas.drawBitmap(mEraserStatus.getEraserBitmap(), deltaX, deltaY, holdMaskPaint);
                }
                break;
            case AREA:
                if (!moved) {
                    return;//区域橡皮没移动的时候不显示橡皮
                }
                Path path = new Path();
                path.moveTo(startPoint.x, startPoint.y);
                path.lineTo(endPoint.x, startPoint.y);
                path.lineTo(endPoint.x, endPoint.y);
                path.lineTo(startPoint.x, endPoint.y);
                path.close();
                canvas.drawPath(path, holdMaskPaint);
                break;
        }
    }
}
