/*
 * Records one pen stroke or shape as a list of OperationStep points and draws it: the constructor
 * stores the DOWN point, then move and up add MOVE points. Pencil, mosaic and fluorescent strokes
 * keep every point, while shape types keep only the start and the latest point. drawSelf turns
 * these into a smoothed path, ruled lines, rectangle, ellipse or triangle, using the PenStatus
 * paint and the step's current angle. On up, freehand strokes other than the twinkle pencil are
 * committed to the owning SubModule at once. Shapes are handed to the panel's TransformModule,
 * whose callbacks move, scale, rotate, delete or commit them, and writeExternal and readExternal
 * keep the state in one fixed order.
 */
package com.smart.edu.whiteboard.modules.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.Rotate;
import com.smart.edu.whiteboard.core.Scale;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.core.SubModuleStep;
import com.smart.edu.whiteboard.core.Translate;
import com.smart.edu.whiteboard.modules.PenModule;
import com.smart.edu.whiteboard.modules.TransformModule;
import com.smart.edu.whiteboard.modules.transform.AnyTransform;
import com.smart.edu.whiteboard.modules.transform.TransformAble;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class Operation extends SubModuleStep implements AnyTransform {
    /**
     * True from a successful requireControl until onBeControlled clears it. While it is set,
     * onDone commits the step and onDelete only hides it. writeExternal does not save it, so a
     * restored instance starts false.
     */
    private boolean isRequireControlMode;
    public boolean isDone = false;
    /**
     * The constructor puts the DOWN point at index 0. For shape types, addPoint holds the list at
     * two entries by overwriting index 1.
     */
    private ArrayList<OperationStep> steps = new ArrayList<>();
    private PenStatus mPenStatus;
    /**
     * Set by the first move call; up records its point only when this is true, so a tap leaves a
     * single DOWN step.
     */
    private boolean moved;
    /**
     * Used in two ways: up rejects a shape whose drag is under it on both axes, and drawPath skips
     * points that are within it on both axes of the last kept point.
     */
    private final float TOUCH_TOLERANCE = 4;     //手势移动最小距离
    /**
     * When false, drawSelf draws nothing; up clears it for too-small shapes and onDelete clears it
     * for a shape still pending control.
     */
    private boolean drawAble = true;
    /**
     * Set once in the constructor. It is true for pencil, mosaic and fluorescent, which keep every
     * point, and false for shapes.
     */
    private boolean moveRecordAble = false;
    /**
     * DST_IN keeps destination pixels only where the source is opaque; drawMosaic uses the stroke
     * mask as the source to cut the pixelated copy to the stroke's shape.
     */
    private final PorterDuffXfermode mskMode =
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * Leaves mPenStatus null and steps empty; readExternal must fill the object before any draw or
     * transform call.
     */
    public Operation() {
    }

    public Operation(SubModule subModule, float x, float y, PenStatus penStatus) {
        super(subModule);
        OperationStep step = new OperationStep();
        step.setPoint(x, y);
        step.setStepType(OperationStep.StepType.DOWN);
        this.mPenStatus = penStatus;
        steps.add(step);
        if (mPenStatus.getType() == PenParams.Type.PENCIL
                || mPenStatus.getType() == PenParams.Type.MOSAIC
                || mPenStatus.getType() == PenParams.Type.FLUORESCENT) {
            moveRecordAble = true;
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Fields go out in this exact order, after the superclass state, and readExternal reads
        // them back in the same order, so both methods must change together.
        super.writeExternal(out);
        out.writeBoolean(isDone);
        out.writeObject(steps);
        out.writeObject(mPenStatus);
        out.writeBoolean(moved);
        out.writeBoolean(drawAble);
        out.writeBoolean(moveRecordAble);
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        super.readExternal(in);
        isDone = in.readBoolean();
        // Replaces the initializer's list with the deserialized one. The cast is unchecked, so the
        // stream must hold an ArrayList of OperationStep at this position.
        steps = (ArrayList<OperationStep>) in.readObject();
        mPenStatus = (PenStatus) in.readObject();
        moved = in.readBoolean();
        drawAble = in.readBoolean();
        moveRecordAble = in.readBoolean();
    }

    /**
     * Called for each pointer move after the constructor's DOWN point; it marks the stroke as
     * moved and records or overwrites the latest point through addPoint.
     */
    public void move(float x, float y) {
        if (!moved) {
            moved = true;
        }
        addPoint(x, y);
    }

    /**
     * Freehand types append every point. Shapes append only while the list has fewer than two
     * entries and then overwrite the last one, so a rectangle dragged through (10,10), (20,20) and
     * (30,30) ends as [DOWN start, MOVE (30,30)].
     */
    private void addPoint(float x, float y) {
        if (moveRecordAble || steps.size()<2) {
            OperationStep step = new OperationStep();
            step.setPoint(x, y);
            step.setStepType(OperationStep.StepType.MOVE);
            steps.add(step);
        } else {
            OperationStep step = steps.get(steps.size() - 1);
            step.setPoint(x, y);
            step.setStepType(OperationStep.StepType.MOVE);
        }
    }

    /**
     * Ends the gesture. The twinkle pencil starts flashing and returns early, which leaves isDone
     * false and the step uncommitted here; setDone later stops the flash. Freehand types are
     * committed at once, and shapes pass the size checks below before requireControl.
     */
    public void up(float x, float y) {
        if (moved) {
            addPoint(x, y);
        }
        // 闪动笔
        if (mPenStatus.getType() == PenParams.Type.PENCIL
                && mPenStatus.getPencilType() == PenParams.PencilType.TWINKLE){
            mPenStatus.startFlash(this, ((PenModule)getSubModule()).getExecutorService(), 2);
            return;
        }
        switch (mPenStatus.getType()) {
            case PENCIL:
            case MOSAIC:
            case FLUORESCENT:
                isDone = true;
                getSubModule().addStep(this);
                break;
            case LINE:
            case RECTANGLE:
            case ELLIPSE:
            case TRIANGLE:
                // With no move there is only the DOWN point, so the shape is marked done and
                // hidden without being added to the SubModule.
                if (steps.size() < 2) {
                    drawAble = false;
                    isDone = true;
                    return;
                }
                OperationStep startPoint = steps.get(0);
                OperationStep endPoint = steps.get(1);
                // A shape is rejected only when both axes are under the tolerance, so a drag 3
                // pixels wide and 50 pixels tall is still kept.
                if (Math.abs(endPoint.getX() - startPoint.getX()) < TOUCH_TOLERANCE &&
                        Math.abs(endPoint.getY() - startPoint.getY()) < TOUCH_TOLERANCE) {
                    drawAble = false;
                    isDone = true;
                    return;
                }
                requireControl();
                break;
        }
    }

    public void setDrawAble(boolean drawAble) {
        this.drawAble = drawAble;
    }

    public boolean getDrawAble() {
        return drawAble;
    }

    /**
     * Unlike assigning isDone directly, this also stops the twinkle pencil's flash that up
     * started.
     */
    public void setDone(boolean done) {
        isDone = done;
        if (mPenStatus.getType() == PenParams.Type.PENCIL
                && mPenStatus.getPencilType() == PenParams.PencilType.TWINKLE) {
            // 停止闪动笔
            mPenStatus.stopFlash();
        }
    }

    public PenStatus getPenStatus() {
        return mPenStatus;
    }

    public boolean getDone() {
        return isDone;
    }

    /**
     * Used when a stroke holds only its DOWN point, that is, a tap.
     */
    private void drawPoint(Canvas canvas, Paint paint) {
        OperationStep point = steps.get(0);
        canvas.drawPoint(point.getX(), point.getY(), paint);
    }

    private void drawPath(Canvas canvas, Paint paint) {
        OperationStep oldPoint = steps.get(0);
        Path path = new Path();
        path.moveTo(oldPoint.getX(), oldPoint.getY());
        for (int i = 1; i < steps.size(); i++) {
            OperationStep point = steps.get(i);
            float disX = Math.abs(oldPoint.getX() - point.getX());
            float disY = Math.abs(oldPoint.getY() - point.getY());
            // A point is kept if it is beyond the tolerance on either axis. Skipped points do not
            // advance oldPoint, so the next distance is still measured from the last kept point.
            if (disX > TOUCH_TOLERANCE || disY > TOUCH_TOLERANCE) {
                if (mPenStatus.getType() == PenParams.Type.PENCIL
                        || mPenStatus.getType() == PenParams.Type.MOSAIC) {
                    // Pencil and mosaic smooth the stroke: the last kept point becomes the control
                    // point and the midpoint to the new point becomes the end. Kept points (0,0),
                    // (10,0) and (20,0) give a curve to (5,0), then a curve to (15,0).
                    float cx = (oldPoint.getX() + point.getX()) / 2;
                    float cy = (oldPoint.getY() + point.getY()) / 2;
                    path.quadTo(oldPoint.getX(), oldPoint.getY(), cx, cy);
                } else if (mPenStatus.getType() == PenParams.Type.FLUORESCENT) {
                    path.lineTo(point.getX(), point.getY());
                }
                oldPoint = point;
            }
        }
        // Closes the gap the midpoint scheme leaves, from the last midpoint to the last kept
        // point: (15,0) to (20,0) in the example above. Fluorescent segments already end at that
        // point.
        if (mPenStatus.getType() == PenParams.Type.PENCIL
                || mPenStatus.getType() == PenParams.Type.MOSAIC) {
            path.lineTo(oldPoint.getX(), oldPoint.getY());
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Returns the spacing between the four ruled lines. It is two thirds of the vertical drag, but
     * at least pen width times PenParams.FourLineMultiple, and it keeps the drag's sign, with a
     * zero drag counting as positive. A drag from y=100 up to y=40 gives lengthY 60 and spacing
     * 40, unless the minimum is larger.
     */
    private float getFourLineOneDis(OperationStep start, OperationStep end) {
        float lengthY = start.getY() - end.getY();
        float limitLength = mPenStatus.getPenWidth() * PenParams.FourLineMultiple;
        float oneDis = lengthY / 1.5f;
        if (Math.abs(oneDis) < limitLength) {
            oneDis = limitLength * (lengthY < 0 ? -1 : 1);
        }
        return oneDis;
    }

    /**
     * Uses only the first and last step. Horizontal keeps the start's y and vertical keeps the
     * start's x. The path, the rect from getLineRect and the current angle are passed together to
     * DrawTool.drawPath.
     */
    private void drawLine(DrawTool canvas, Paint paint) {
        OperationStep startPoint = steps.get(0);
        OperationStep endPoint = steps.get(steps.size() - 1);
        Path path = new Path();
        switch (mPenStatus.getLineType()) {
            case NORMAL:
                path.moveTo(startPoint.getX(), startPoint.getY());
                path.lineTo(endPoint.getX(), endPoint.getY());
                break;
            case HORIZONTAL:
                path.moveTo(startPoint.getX(), startPoint.getY());
                path.lineTo(endPoint.getX(), startPoint.getY());
                break;
            case VERTICAL:
                path.moveTo(startPoint.getX(), startPoint.getY());
                path.lineTo(startPoint.getX(),endPoint.getY());
                break;
            // Draws four parallel lines at -1.5, -0.5, +0.5 and +1.5 spacings around the start's
            // y. With start y 100 and spacing 40 they fall at 40, 80, 120 and 160, spanning twice
            // the drag.
            case FOUR_LINE:
                float oneDis = getFourLineOneDis(startPoint, endPoint);
                path.moveTo(startPoint.getX(), startPoint.getY() - oneDis * 1.5f);
                path.lineTo(endPoint.getX(), startPoint.getY() - oneDis * 1.5f);
                path.moveTo(startPoint.getX(), startPoint.getY() - oneDis * 0.5f);
                path.lineTo(endPoint.getX(), startPoint.getY() - oneDis * 0.5f);
                path.moveTo(startPoint.getX(), startPoint.getY() + oneDis * 0.5f);
                path.lineTo(endPoint.getX(), startPoint.getY() + oneDis * 0.5f);
                path.moveTo(startPoint.getX(), startPoint.getY() + oneDis * 1.5f);
                path.lineTo(endPoint.getX(), startPoint.getY() + oneDis * 1.5f);
                break;
        }
        canvas.drawPath(path, getLineRect(), getRotate().radian, paint);
    }

    /**
     * Mirrors drawLine's geometry so the transform box matches the drawing. Corners follow the
     * drag direction, so left can exceed right until onRequirePosition passes the rect through
     * DrawTool.adjustDirection.
     */
    private RectF getLineRect() {
        OperationStep startPoint = steps.get(0);
        OperationStep endPoint = steps.get(steps.size() - 1);
        RectF rectF = new RectF();
        switch (mPenStatus.getLineType()) {
            case NORMAL:
                rectF.left = startPoint.getX();
                rectF.top = startPoint.getY();
                rectF.right = endPoint.getX();
                rectF.bottom = endPoint.getY();
                break;
            case HORIZONTAL:
                rectF.left = startPoint.getX();
                rectF.top = startPoint.getY();
                rectF.right = endPoint.getX();
                rectF.bottom = startPoint.getY();
                break;
            case VERTICAL:
                rectF.left = startPoint.getX();
                rectF.top = startPoint.getY();
                rectF.right = startPoint.getX();
                rectF.bottom = endPoint.getY();
                break;
            // Spans three spacings vertically, from the top ruled line to the bottom one.
            case FOUR_LINE:
                float oneDis = getFourLineOneDis(startPoint, endPoint);
                rectF.left = startPoint.getX();
                rectF.top = startPoint.getY() - oneDis * 1.5f;
                rectF.right = endPoint.getX();
                rectF.bottom = startPoint.getY() + oneDis * 1.5f;
                break;
        }
        return rectF;
    }

    /**
     * Draws a full 360-degree arc inside the rect, passed to DrawTool with the current angle.
     */
    private void drawEllipse(DrawTool canvas, Paint paint) {
        RectF rectF = getEllipseRect();

        canvas.drawArc(rectF, 0, 360, getRotate().radian, paint);
    }

    /**
     * The start point is the center and the end point a corner. For NORMAL, a drag from (100,100)
     * to (130,120) gives (70,80)-(130,120). CIRCLE uses the larger of the two axis distances as
     * the radius, so the same drag gives (70,70)-(130,130).
     */
    private RectF getEllipseRect() {
        OperationStep startPoint = steps.get(0);
        OperationStep endPoint = steps.get(steps.size() - 1);
        float disX = endPoint.getX() - startPoint.getX();
        float disY = endPoint.getY() - startPoint.getY();
        RectF rectF = new RectF();
        switch (mPenStatus.getEllipseType()) {
            case NORMAL:
                rectF.right = endPoint.getX();
                rectF.bottom = endPoint.getY();
                rectF.left = startPoint.getX() - disX;
                rectF.top = startPoint.getY() - disY;
                break;
            case CIRCLE:
                if (Math.abs(disX) >= Math.abs(disY)) {
                    rectF.left = startPoint.getX() - disX;
                    rectF.top = startPoint.getY() - disX;
                    rectF.right = endPoint.getX();
                    rectF.bottom = startPoint.getY() + disX;
                } else {
                    rectF.left = startPoint.getX() - disY;
                    rectF.top = startPoint.getY() - disY;
                    rectF.right = startPoint.getX() + disY;
                    rectF.bottom = endPoint.getY();
                }
                break;
        }
        return rectF;
    }

    private void drawRect(DrawTool canvas, Paint paint) {
        RectF rectF = getRectRect();
        canvas.drawRect(rectF, getRotate().radian, paint);
    }

    /**
     * NORMAL spans from the start corner to the end corner. SQUARE is centered on the start, with
     * half its side equal to the larger axis distance, as in the circle case.
     */
    private RectF getRectRect() {
        OperationStep startPoint = steps.get(0);
        OperationStep endPoint = steps.get(steps.size() - 1);
        float disX = endPoint.getX() - startPoint.getX();
        float disY = endPoint.getY() - startPoint.getY();
        RectF rectF = new RectF();
        switch (mPenStatus.getRectangleType()) {
            case NORMAL:
                rectF.right = endPoint.getX();
                rectF.bottom = endPoint.getY();
                rectF.left = startPoint.getX();
                rectF.top = startPoint.getY();
                break;
            case SQUARE:
                if (Math.abs(disX) >= Math.abs(disY)) {
                    rectF.left = startPoint.getX() - disX;
                    rectF.top = startPoint.getY() - disX;
                    rectF.right = endPoint.getX();
                    rectF.bottom = startPoint.getY() + disX;
                } else {
                    rectF.left = startPoint.getX() - disY;
                    rectF.top = startPoint.getY() - disY;
                    rectF.right = startPoint.getX() + disY;
                    rectF.bottom = endPoint.getY();
                }
                break;
        }
        return rectF;
    }

    /**
     * ISOSCELES treats the start as the center: a drag from (100,100) to (140,130) gives base
     * (60,130)-(140,130) and apex (100,70). EQUILATERAL is centered on the start and uses only the
     * horizontal drag. RECTANGULAR puts the right angle at the start.
     */
    private void drawTriangle(DrawTool canvas, Paint paint) {
        OperationStep startPoint = steps.get(0);
        OperationStep endPoint = steps.get(steps.size() - 1);
        float disX = endPoint.getX() - startPoint.getX();
        float disY = endPoint.getY() - startPoint.getY();
        float xRatio = disX < 0 ? -1 : 1;
        float yRatio = disY < 0 ? -1 : 1;
        Path path = new Path();
        float minWidth = mPenStatus.getPenWidth() * 2;
        switch (mPenStatus.getTriangleType()) {
            case ISOSCELES:
                // A drag narrower than twice the pen width is widened to that width, keeping its
                // direction. The widened end is written back into the last step, so the stored
                // point and getTriangleRect agree with the drawing.
                if (Math.abs(disX) < minWidth) {
                    disX = minWidth * xRatio;
                    endPoint.setPoint(startPoint.getX() + disX, endPoint.getY());
                }
                path.moveTo(endPoint.getX(), endPoint.getY());
                path.lineTo(startPoint.getX() - disX, endPoint.getY());
                path.lineTo(startPoint.getX(), startPoint.getY() - disY);
                break;
            case EQUILATERAL:
                // The half height is disX·tan(60°)/2 = disX·√3/2, so the base 2·disX and the
                // height 2·triDisY form an equilateral triangle; disX 40 gives triDisY of about
                // 34.64.
                float triDisY = (float) (disX * Math.tan(Math.PI / 3) * 0.5);
                path.moveTo(endPoint.getX(), startPoint.getY() + triDisY);
                path.lineTo(startPoint.getX() - disX, startPoint.getY() + triDisY);
                path.lineTo(startPoint.getX(), startPoint.getY() - triDisY);
                break;
            case RECTANGULAR:
                if (Math.abs(disX) < minWidth) {
                    disX = minWidth * xRatio;
                    endPoint.setPoint(startPoint.getX() + disX, endPoint.getY());
                }
                if (Math.abs(disY) < minWidth) {
                    disY = minWidth * yRatio;
                    endPoint.setPoint(endPoint.getX(), startPoint.getY() + disY);
                }
                path.moveTo(startPoint.getX(), endPoint.getY());
                path.lineTo(startPoint.getX(), startPoint.getY());
                path.lineTo(endPoint.getX(), startPoint.getY());
                break;
        }
        path.close();
        canvas.drawPath(path, getTriangleRect(), getRotate().radian, paint);
    }

    /**
     * Repeats drawTriangle's geometry and minimum-width adjustment, including the write-back, so
     * onRequirePosition gets the right box even before any draw.
     */
    private RectF getTriangleRect() {
        RectF rectF = new RectF();
        OperationStep startPoint = steps.get(0);
        OperationStep endPoint = steps.get(steps.size() - 1);
        float disX = endPoint.getX() - startPoint.getX();
        float disY = endPoint.getY() - startPoint.getY();
        float xRatio = disX < 0 ? -1 : 1;
        float yRatio = disY < 0 ? -1 : 1;
        float minWidth = mPenStatus.getPenWidth() * 2;
        switch (mPenStatus.getTriangleType()) {
            case ISOSCELES:
                if (Math.abs(disX) < minWidth) {
                    disX = minWidth * xRatio;
                    endPoint.setPoint(startPoint.getX() + disX, endPoint.getY());
                }
                rectF.left = startPoint.getX() - disX;
                rectF.top = startPoint.getY() - disY;
                rectF.right = endPoint.getX();
                rectF.bottom = endPoint.getY();
                break;
            case EQUILATERAL:
                float triDisY = (float) (disX * Math.tan(Math.PI / 3) * 0.5);
                rectF.left = startPoint.getX() - disX;
                rectF.top = startPoint.getY() - triDisY;
                rectF.right = endPoint.getX();
                rectF.bottom = startPoint.getY() + triDisY;
                break;
            case RECTANGULAR:
                if (Math.abs(disX) < minWidth) {
                    disX = minWidth * xRatio;
                    endPoint.setPoint(startPoint.getX() + disX, endPoint.getY());
                }
                if (Math.abs(disY) < minWidth) {
                    disY = minWidth * yRatio;
                    endPoint.setPoint(endPoint.getX(), startPoint.getY() + disY);
                }
                rectF.left = startPoint.getX();
                rectF.top = endPoint.getY();
                rectF.right = endPoint.getX();
                rectF.bottom = startPoint.getY();
                break;
        }
        return rectF;
    }

    /**
     * Pixelates the panel under the stroke. It shrinks the panel bitmap to a tenth of each side,
     * draws the stroke into a full-size mask, keeps only the small pixels under that mask, then
     * stretches the result back over the whole canvas.
     */
    private void drawMosaic(Canvas canvas, Paint paint) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // A 1920×1080 canvas gives a 192×108 copy, so scaling it back up turns each copy pixel
        // into a block of about 10×10.
        int mSmallWidth = Math.round(width * 0.1f);
        int mSmallHeight = Math.round(height * 0.1f);
        Bitmap currentBitmap = getSubModule().getDrawPanel().getPanelBitmap();
        // Filtering is off, so scaling picks the nearest pixels instead of blending them.
        Bitmap mSmallBitmap = Bitmap.createScaledBitmap(
                currentBitmap, mSmallWidth, mSmallHeight, false);
        Canvas smallCanvas = new Canvas(mSmallBitmap);

        Bitmap mskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mskCanvas = new Canvas(mskBitmap);
        // The mask holds the stroke alone on a transparent full-size bitmap.
        if (steps.size() == 1) {
            drawPoint(mskCanvas, paint);
        } else {
            drawPath(mskCanvas, paint);
        }

        // Drawing the mask scaled down with DST_IN keeps only the small copy's pixels under the
        // stroke. The mode is reset before the final draw so the blocks are composited normally.
        paint.setXfermode(mskMode);
        smallCanvas.drawBitmap(mskBitmap, new Rect(0, 0, width, height),
                new RectF(0, 0, mSmallWidth, mSmallHeight), paint);
        paint.setXfermode(null);

        canvas.drawBitmap(mSmallBitmap, new Rect(0, 0, mSmallWidth, mSmallHeight),
                new Rect(0, 0, width, height), paint);

        currentBitmap.recycle();
        mSmallBitmap.recycle();
        mskBitmap.recycle();
    }

    /**
     * Shape types need at least two steps, so a tap draws nothing. MOSAIC passes the DrawTool
     * where a Canvas is expected, so DrawTool is a Canvas subtype.
     */
    public void drawSelf(DrawTool canvas) {
        if (!drawAble) {
            return;
        }
        Paint paint = mPenStatus.getPaint();
        switch (mPenStatus.getType()) {
            case PENCIL:
            case FLUORESCENT:
                if (steps.size() == 1) {
                    drawPoint(canvas, paint);
                } else {
                    drawPath(canvas, paint);
                }
                break;
            case LINE:
                if (steps.size() > 1) {
                    drawLine(canvas, paint);
                }
                break;
            case RECTANGLE:
                if (steps.size() > 1) {
                    drawRect(canvas, paint);
                }
                break;
            case ELLIPSE:
                if (steps.size() > 1) {
                    drawEllipse(canvas, paint);
                }
                break;
            case TRIANGLE:
                if (steps.size() > 1) {
                    drawTriangle(canvas, paint);
                }
                break;
            case MOSAIC:
                drawMosaic(canvas, paint);
                break;
        }
    }

    /**
     * If the panel has no TransformModule, or requireOptionMe refuses this step, the shape is
     * committed at once like a freehand stroke. Otherwise the SubModule is put under the transform
     * module's control and the step stays uncommitted until onDone.
     */
    private void requireControl() {
        TransformModule transformModule = (TransformModule) getSubModule()
                .getDrawPanel().getSubModule(TransformModule.class);
        if (transformModule == null || !transformModule.requireOptionMe(this)) {
            isDone = true;
            getSubModule().addStep(this);
            return;
        }
        setParams(transformModule);
        getSubModule().setBeControlled(true, transformModule);
        isRequireControlMode = true;
    }
    /**
     * Only triangles set a minimum box width, three pen widths, which is above the two-pen-width
     * minimum used when drawing.
     */
    private void setParams(TransformModule transformModule) {
        switch (mPenStatus.getType()) {
            case TRIANGLE:
                int minRectWidth = mPenStatus.getPenWidth() * 3;
                transformModule.setMinWidth(minRectWidth);
                break;
        }
    }
    @Override
    public void onBeControlled() {
        isRequireControlMode = false;
    }

    @Override
    public RectF onRequirePosition() {
        RectF mRect;
        switch (mPenStatus.getType()) {
            case LINE:
                mRect = getLineRect();
                break;
            case RECTANGLE:
                mRect = getRectRect();
                break;
            case TRIANGLE:
                mRect = getTriangleRect();
                break;
            case ELLIPSE:
                mRect = getEllipseRect();
                break;
            default:
                mRect = calculatePosition();
                break;
        }
        mRect = DrawTool.adjustDirection(mRect);
        return DrawTool.adjustBoxWithRotate(mRect,
                new Rotate(DrawTool.getCenter(mRect), getRotate().radian));
    }

    /**
     * Takes the min and max over every step; a single-point stroke gives a zero-size rect at that
     * point.
     */
    private RectF calculatePosition() {
        RectF rect = new RectF();
        OperationStep step = steps.get(0);
        rect.left = step.getX();
        rect.top = step.getY();
        rect.right = step.getX();
        rect.bottom = step.getY();
        for (int i = 1; i < steps.size(); i++) {
            step = steps.get(i);
            if (step.getX() < rect.left) {
                rect.left = step.getX();
            }
            if (step.getX() > rect.right) {
                rect.right = step.getX();
            }
            if (step.getY() < rect.top) {
                rect.top = step.getY();
            }
            if (step.getY() > rect.bottom) {
                rect.bottom = step.getY();
            }
        }
        return rect;
    }

    @Override
    public Rotate onRequireRotate() {
        Rotate mRotate = getRotate();
        mRotate.center = DrawTool.getCenter(onRequirePosition());
        return mRotate;
    }

    @Override
    public Translate onRequireTranslate() {
        return getTranslate();
    }

    @Override
    public Scale onRequireScale() {
        return getScale();
    }

    @Override
    public int onRequireStrokeWidth() {
        return mPenStatus.getPenWidth();
    }

    @Override
    public TransformAble onRequireTransformAble() {
        TransformAble transformAble = new TransformAble();
        transformAble.setFixedScale(true);
        if (mPenStatus.getType() == PenParams.Type.LINE) {
            switch (mPenStatus.getLineType()) {
                case HORIZONTAL:
                    transformAble.setRotate(false);
                    transformAble.setXScale(true);
                    transformAble.setYScale(false);
                    break;
                case VERTICAL:
                    transformAble.setRotate(false);
                    transformAble.setXScale(false);
                    transformAble.setYScale(true);
                    break;
                case FOUR_LINE:
                    transformAble.setRotate(false);
                    transformAble.setFreeScale(true);
                    break;
            }
        }
        return transformAble;
    }

    @Override
    public void onScale(PointF center, float xScale, float yScale) {
        for (OperationStep point : steps) {
            PointF p = DrawTool.scalePoint(
                    new PointF(point.getX(), point.getY()), center, xScale, yScale);
            point.setPoint(p.x, p.y);
        }
    }

    @Override
    public void onRotate(Rotate rotate) {
        Rotate mRotate = getRotate();
        mRotate.center = DrawTool.getCenter(onRequirePosition());
        mRotate.radian = mRotate.radian + rotate.radian;
    }

    @Override
    public void onTranslate(Translate translate) {
        float dX = translate.dx;
        float dY = translate.dy;
        switch (mPenStatus.getType()) {
            case RECTANGLE:
            case ELLIPSE:
            case TRIANGLE:
            case LINE:
                OperationStep startPoint = steps.get(0);
                OperationStep endPoint = steps.get(steps.size() - 1);
                startPoint.setPoint(startPoint.getX() + dX, startPoint.getY() + dY);
                endPoint.setPoint(endPoint.getX() + dX, endPoint.getY() + dY);
                break;
            default:
                for (OperationStep point : steps) {
                    point.setPoint(point.getX() + dX, point.getY() + dY);
                }
                break;
        }
    }

    @Override
    public void onDelete() {
        getSubModule().setBeControlled(false, null);
        if (isRequireControlMode) {
            isDone = true;
            drawAble = false;
        } else {
            getSubModule().removeStep(this);
        }
    }

    @Override
    public void onDone() {
        if (isRequireControlMode) {
            isDone = true;
            getSubModule().addStep(this);
        }
        getSubModule().setBeControlled(false, null);
    }

    @Override
    public void onDraw(DrawTool drawTool) {
        drawSelf(drawTool);
    }
}
