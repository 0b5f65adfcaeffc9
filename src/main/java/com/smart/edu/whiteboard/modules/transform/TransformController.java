/*
 * Lets the user move, resize and rotate one or more selected drawn objects through an on-screen
 * frame with handles and buttons. startControl combines the selected objects' bounds into one
 * frame. The caller then feeds touch events to down, move or scale, and up. Those turn pointer
 * motion into frame changes and into translate, scale or rotate callbacks on every AnyTransform in
 * the selection. drawSelf paints the frame, handles and buttons from the same position rectangle
 * used for hit testing. onDone and onDelete end the session and empty the selection.
 */
package com.smart.edu.whiteboard.modules.transform;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.ColorInt;

import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.Rotate;
import com.smart.edu.whiteboard.core.Translate;
import com.smart.edu.whiteboard.util.ScreenUtil;

import java.util.ArrayList;

/**
 * Subclasses learn when a control session starts and ends through onStartControl and
 * onQuitControl. All size fields are in pixels once the constructor has run.
 */
public abstract class TransformController {

    /**
     * What a touch landed on. Corners and edge midpoints are the resize handles, CENTER_AREA is
     * inside the frame, ROTATE is the round button above it, and OTHER means the delete or done
     * button.
     */
    public enum IsPoint {
        LT, RT, LB, RB, L, T, R, B, NONE, CENTER_AREA, ROTATE, OTHER
    }

    /**
     * drawSelf draws nothing unless this is true. startControl sets it, and onDone and onDelete
     * clear it.
     */
    public boolean controlling = false;

    private RectF rawPosition; // 任何缩放都不会影响的原始尺寸
    private float maxStrokeWidth; // 当前控制操作集中笔迹的最大宽度
    /**
     * Padding added on every side of rawPosition so the frame clears the widest stroke and half
     * the border. For example, a stroke of 6 px and a border of 4 px give 8 px.
     */
    private      float     drawOverWidth;                               // 要显示的变换区域比原始尺寸大多少
    private      RectF     position = new RectF();                      // 当前变换矩形区域
    private boolean moved = false;
    private      RectF     lastPosition     = new RectF(); // 缩放之前的尺寸
    /**
     * Hit result captured in down. It decides what every later move in the same gesture does.
     */
    private      IsPoint   isPoint;
    private boolean enableOutSideClickClose = false; // 是否支持点击外部边框区域关闭控制区域
    private boolean enableCenterDoubleClickClose = true; // 是否支持双击此关闭控制区域
    private PointF lastPoint;
    private PointF        firstPoint;
    private int           moveMinDistance = 4;      // 移动的最小距离，小于此距离认为点击事件
    private int           pointWidth      = 8;      // 点的大小
    private int           pointPressedRadius   = 12;     // 点的按下判定半径
    private int           borderWidth     = 2;      // 矩形边框宽度
    private int           rotateBtnWidth  = 16;
    private int           deleteBtnWidth  = 16;     // 删除按钮的大小
    private int           doneBtnWidth    = 16;     // done按钮的大小
    private int           rectColor       = 0xFF00FF00;   // rect颜色
    private int           pointColor      = 0xFF0000FF;   // point的颜色
    private int           pointBgColor    = 0xFFFFFFFF;   // point背景的颜色
    private int           minDisX         = 45;     // 限制的最小宽度
    private int           minDisY         = 45;
    private boolean      rotating      = false;  // 是否正在旋转
    private Rotate           rotate;             // 旋转角度
    /**
     * Total rotation in radians since the rotate gesture went down. doRotate uses it to send only
     * the increment each time.
     */
    private double lastRadian;
    /**
     * Kept for double-tap detection in the centre. Zero means no pending first tap.
     */
    private long             lastCenterClickTime = 0L; // 上次点击中心区域的时间
    private ArrayList<AnyTransform> anyTransforms;     // 要控制的任意图形集

    /**
     * Half the finger distance at the previous pinch step. Zero means no pinch is in progress, and
     * move and up rely on that.
     */
    private float             lastDistance;       // 上次双指手势的距离
    /**
     * Cached result of getTransformAble. startControl clears it because the selection may have
     * changed.
     */
    private TransformAble cacheTransformAble;

    /**
     * Convenience constructor that starts with a single object selected.
     */
    public TransformController(AnyTransform anyTransform) {
        this();
        addTransformObj(anyTransform);
    }

    /**
     * Turns every default size from dp into pixels exactly once, so all later geometry works in
     * pixels.
     */
    public TransformController() {
        anyTransforms = new ArrayList<>();
        lastRadian = 0;
        moveMinDistance = ScreenUtil.dp2px(moveMinDistance);
        pointWidth = ScreenUtil.dp2px(pointWidth);
        pointPressedRadius = ScreenUtil.dp2px(pointPressedRadius);
        borderWidth = ScreenUtil.dp2px(borderWidth);
        rotateBtnWidth = ScreenUtil.dp2px(rotateBtnWidth);
        deleteBtnWidth = ScreenUtil.dp2px(deleteBtnWidth);
        doneBtnWidth = ScreenUtil.dp2px(doneBtnWidth);
        minDisX = ScreenUtil.dp2px(minDisX);
        minDisY = ScreenUtil.dp2px(minDisY);
    }

    /**
     * Adding the same object twice is ignored, so callbacks reach each object only once.
     */
    public void addTransformObj(AnyTransform anyTransform) {
        if (anyTransforms.contains(anyTransform)) {
            return;
        }
        anyTransforms.add(anyTransform);
    }

    /**
     * An empty selection leaves the controller idle. Otherwise the frame, the rotate centre and
     * the resize baseline are all set up before controlling turns on.
     */
    public void startControl() { // 如果开始控制
        if (anyTransforms.size() == 0) {
            return;
        }
        cacheTransformAble = null; // 使用前先重置缓属性
        calculatePosition();
        rotate = new Rotate(getCenter(this.position), 0f);
        refreshLastPosition();
        this.controlling = true;
        onStartControl();
    }

    protected abstract void onStartControl();

    protected abstract void onQuitControl();

    /**
     * Builds rawPosition as the union of all selected objects' bounds, and maxStrokeWidth as their
     * largest stroke, then derives the padded frame. It needs at least one object, because it
     * reads index 0 without a check.
     */
    public void calculatePosition() {
        AnyTransform anyTransform = anyTransforms.get(0);
        maxStrokeWidth = anyTransform.onRequireStrokeWidth(); // 目前只计算显示时笔迹宽度，未重置
        // The first object's rectangle becomes the starting union, and the loop below widens its
        // edges in place.
        rawPosition = anyTransform.onRequirePosition();

        for (int i = 1; i < anyTransforms.size(); i++) {
            anyTransform = anyTransforms.get(i);
            int sWidth = anyTransform.onRequireStrokeWidth();
            if (sWidth > maxStrokeWidth) {
                maxStrokeWidth = sWidth;
            }
            RectF cPos = anyTransform.onRequirePosition();
            if (cPos.left < rawPosition.left) {
                rawPosition.left = cPos.left;
            }
            if (cPos.top < rawPosition.top) {
                rawPosition.top = cPos.top;
            }
            if (cPos.right > rawPosition.right) {
                rawPosition.right = cPos.right;
            }
            if (cPos.bottom > rawPosition.bottom) {
                rawPosition.bottom = cPos.bottom;
            }
        }
        refreshDrawOverWidth();
    }

    /**
     * Must run whenever the stroke width or the border width changes, because position is derived
     * from both.
     */
    private void refreshDrawOverWidth() {
        drawOverWidth = maxStrokeWidth + borderWidth * 0.5f;
        refreshPosition();
    }

    /**
     * For example, rawPosition (10,10,110,60) with drawOverWidth 8 gives position (2,2,118,68).
     */
    private void refreshPosition() {
        position.left = rawPosition.left - drawOverWidth;
        position.top = rawPosition.top - drawOverWidth;
        position.right = rawPosition.right + drawOverWidth;
        position.bottom = rawPosition.bottom + drawOverWidth;
    }

    /**
     * A single object supplies its own allowed transforms. A group gets a shared fixed set built
     * once per session.
     */
    private TransformAble getTransformAble() {
        if (cacheTransformAble != null) {
            return cacheTransformAble;
        }
        if (this.anyTransforms.size() == 1) { // 如果只是单选，返回它自己的可变换属性
            cacheTransformAble = this.anyTransforms.get(0).onRequireTransformAble();
            return cacheTransformAble;
        }
        // 如果多选，默认开启拖动和等比缩放，关闭旋转
        cacheTransformAble = new TransformAble();
        cacheTransformAble.setTranslate(true);
        cacheTransformAble.setFixedScale(true);
        cacheTransformAble.setRotate(false);
        return cacheTransformAble;
    }

    /**
     * lastPosition is the baseline that isNotMinX/Y and scaleCallback compare against. Each step
     * refreshes it only after the new position has been applied and reported.
     */
    private void refreshLastPosition() {
        lastPosition = new RectF(position);
    }

    public void setPointWidth(int pw) {
        this.pointWidth = ScreenUtil.dp2px(pw);
    }

    public void setPointPressedRadius(int ppw) {
        this.pointPressedRadius = ScreenUtil.dp2px(ppw);
    }

    /**
     * Before the first calculatePosition there is no rawPosition to pad, so the frame is left
     * alone until then.
     */
    public void setBorderWidth(int borWidth) {
        this.borderWidth = ScreenUtil.dp2px(borWidth);
        if (rawPosition != null) {
            refreshDrawOverWidth();
        }
    }

    public void setRectColor(@ColorInt int rectColor) {
        this.rectColor = rectColor;
    }

    public void setPointColor(@ColorInt int pointColor) {
        this.pointColor = pointColor;
    }

    public void setPointBgColor(@ColorInt int bgColor) {
        this.pointBgColor = bgColor;
    }


    public void setMinDistance(int minDis) {
        // Both axes take the same floor of 45 dp, while the per-axis setters below only refuse
        // negative values.
        minDisX = ScreenUtil.dp2px(Math.max(minDis, 45)); // 不能为小于45
        minDisY = ScreenUtil.dp2px(Math.max(minDis, 45));
    }

    public void setMinDistanceX(int minDisX) {
        this.minDisX = ScreenUtil.dp2px(Math.max(minDisX, 0));
    }

    public void setMinDistanceY(int minDisY) {
        this.minDisY = ScreenUtil.dp2px(Math.max(minDisY, 0));
    }

    public void setOutSideClickClose(boolean enableOutSideClickClose) {
        this.enableOutSideClickClose = enableOutSideClickClose;
    }

    public void setCenterDoubleClickClose(boolean enableCenterDoubleClickClose) {
        this.enableCenterDoubleClickClose = enableCenterDoubleClickClose;
    }

    private Bitmap rotateBtnBitmap = null;

    /**
     * The drawable is rasterised once at the current rotateBtnWidth. setRotateBtnWidth must
     * therefore come first if the image should match a new size. A null drawable keeps the earlier
     * bitmap, or the drawn circle.
     */
    public void setRotateBtnDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, rotateBtnWidth, rotateBtnWidth);
            rotateBtnBitmap = Bitmap.createBitmap(rotateBtnWidth, rotateBtnWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rotateBtnBitmap);
            drawable.draw(canvas);
        }

    }

    public void setRotateBtnWidth(int width) {
        this.rotateBtnWidth = ScreenUtil.dp2px(width);
    }

    private Bitmap deleteBtnBitmap = null;

    /**
     * Same as the rotate button: it renders at the width in effect now, so set the width
     * beforehand.
     */
    public void setDeleteBtnDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, deleteBtnWidth, deleteBtnWidth);
            deleteBtnBitmap = Bitmap.createBitmap(deleteBtnWidth, deleteBtnWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(deleteBtnBitmap);
            drawable.draw(canvas);
        }

    }

    public void setDeleteBtnWidth(int width) {
        this.deleteBtnWidth = ScreenUtil.dp2px(width);
    }

    private Bitmap doneBtnBitmap = null;

    /**
     * Same as the other buttons: it renders at the width in effect now, so set the width
     * beforehand.
     */
    public void setDoneBtnDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, doneBtnWidth, doneBtnWidth);
            doneBtnBitmap = Bitmap.createBitmap(doneBtnWidth, doneBtnWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(doneBtnBitmap);
            drawable.draw(canvas);
        }
    }

    public void setDoneBtnWidth(int width) {
        this.doneBtnWidth = ScreenUtil.dp2px(width);
    }

    /**
     * Public hit test that leaves the gesture state untouched, unlike down.
     */
    public IsPoint getDownObj(float x, float y) {
        return checkDownObj(x, y);
    }

    /**
     * Later checks override earlier ones. An edge midpoint beats a corner, the centre and rotate
     * button count only if nothing else matched, and the delete or done button overrides
     * everything.
     */
    private IsPoint checkDownObj(float x, float y) {
        IsPoint isPoint = IsPoint.NONE;
        PointF point = new PointF(x, y);
        // 先检查四个角，再检查4个边的中心
        if (anglePointsEnable()) {
            if (isPointLT(point)) {
                isPoint = IsPoint.LT;
            } else if (isPointRT(point)) {
                isPoint = IsPoint.RT;
            } else if (isPointLB(point)) {
                isPoint = IsPoint.LB;
            } else if (isPointRB(point)) {
                isPoint = IsPoint.RB;
            }
        }

        if (horizontalPointEnable()) {
            if (isPointL(point)) {
                isPoint = IsPoint.L;
            } else if (isPointR(point)) {
                isPoint = IsPoint.R;
            }
        }

        if (verticalPointEnable()) {
            if (isPointT(point)) {
                isPoint = IsPoint.T;
            } else if (isPointB(point)) {
                isPoint = IsPoint.B;
            }
        }

        if (isPoint == IsPoint.NONE && isCenterArea(point)) { // 如果点击了中心地带，监测手势或控制矩形区域移动
            isPoint = IsPoint.CENTER_AREA;
        }

        // The rotate button sits outside the frame. Checking it only when nothing else matched
        // keeps a handle near the top edge winning over it.
        if (getTransformAble().isRotate() && isPoint == IsPoint.NONE && isRotateBtn(x, y)) { // 旋转按钮必须排在后面检查
            isPoint = IsPoint.ROTATE;
        }

        // Reported as OTHER so move does nothing. The actual delete or done action happens in up,
        // and only if the touch did not move.
        if (isDeleteClick(x, y) || isDoneClick(x, y)) {
            isPoint = IsPoint.OTHER;
        }
        return isPoint;
    }

    /**
     * Starts a one-finger gesture: it clears the pinch and moved flags and records the start point
     * for the click threshold and rotation. Touching the rotate button resets the rotation centre
     * to the frame's current centre.
     */
    public void down(float x, float y) {
        this.lastDistance = 0;
        this.moved = false;      // 将没移动标志位，点时移动来设置
        isPoint = checkDownObj(x, y);
        firstPoint = new PointF(x, y);
        this.lastPoint = firstPoint;
        if (isPoint == IsPoint.ROTATE) {
            this.rotate = new Rotate(getCenter(this.position), 0);
            this.rotating = true;
        }
    }

    private PointF getPointLT() {
        return new PointF(position.left, position.top);
    }

    private boolean isPointLT(PointF point) {
        return isAreaPressed(getPointLT(), point, this.pointPressedRadius);
    }

    private PointF getPointRT() {
        return new PointF(position.right, position.top);
    }

    private boolean isPointRT(PointF point) {
        return isAreaPressed(getPointRT(), point, this.pointPressedRadius);
    }

    private PointF getPointLB() {
        return new PointF(position.left, position.bottom);
    }

    private boolean isPointLB(PointF point) {
        return isAreaPressed(getPointLB(), point, this.pointPressedRadius);
    }

    private PointF getPointRB() {
        return new PointF(position.right, position.bottom);
    }

    private boolean isPointRB(PointF point) {
        return isAreaPressed(getPointRB(), point, this.pointPressedRadius);
    }

    /**
     * Handle at the middle of the top edge.
     */
    private PointF getPointT() {
        float width = position.right - position.left;
        return new PointF(position.left + 0.5f * width, position.top);
    }

    private boolean isPointT(PointF point) {
        return isAreaPressed(getPointT(), point, this.pointPressedRadius);
    }

    /**
     * Handle at the middle of the right edge.
     */
    private PointF getPointR() {
        float height = position.bottom - position.top;
        return new PointF(position.right, position.top + 0.5f * height);
    }

    private boolean isPointR(PointF point) {
        return isAreaPressed(getPointR(), point, this.pointPressedRadius);
    }

    /**
     * Handle at the middle of the bottom edge, measured from the right.
     */
    private PointF getPointB() {
        float width = position.right - position.left;
        return new PointF(position.right - 0.5f * width, position.bottom);
    }

    private boolean isPointB(PointF point) {
        return isAreaPressed(getPointB(), point, this.pointPressedRadius);
    }

    /**
     * Handle at the middle of the left edge, measured from the bottom.
     */
    private PointF getPointL() {
        float height = position.bottom - position.top;
        return new PointF(position.left, position.bottom - 0.5f * height);
    }

    private boolean isPointL(PointF point) {
        return isAreaPressed(getPointL(), point, this.pointPressedRadius);
    }

    private boolean isCenterArea(PointF point) {
        return isRectPressed(this.position, point);
    }

    /**
     * Strictly inside a circle of radius r, so a point exactly on the rim does not count.
     */
    private boolean isAreaPressed(PointF center, PointF point, float r) {
        double distance = Math.sqrt(Math.pow(point.x - center.x, 2) + Math.pow(point.y - center.y, 2)); // 点到 点半径的 距离
        return (distance < r);
    }

    /**
     * Strict comparisons, so touches on the frame border line are not inside.
     */
    private boolean isRectPressed(RectF rect, PointF pointF) {
        return (pointF.x > rect.left && pointF.x < rect.right && pointF.y > rect.top && pointF.y < rect.bottom);
    }

    // point1  point2 是手势的两个点 （目前只计算中点）
    public void scale(PointF point1, PointF point2) {
        // Gesture scaling is off unless the current transform set allows it. In that case
        // lastDistance stays zero and move keeps working.
        if (!getTransformAble().isCenterGestureScale()) {
            return;
        }

        // Half the finger distance. For example, fingers 200 px apart give 100, and then 220 px
        // apart give 110, so the scale below is 1.1.
        float pDis = (float) (Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2))) * 0.5f; // 手势之间的半径

        // The first call of a pinch only records the baseline, because a ratio needs two samples.
        if (lastDistance == 0) { // 用于初始化lastDistance
            lastDistance = pDis;
            return;
        }

        // Spreading or pinching the fingers by more than moveMinDistance marks the gesture as
        // moved.
        if (!moved && Math.abs(pDis - lastDistance) > moveMinDistance) {
            moved = true;
        }

        // 获取缩放比例
        float scale = pDis / lastDistance;
        // The pinch midpoint is the fixed point of the scale. If it lies outside the frame the
        // step is skipped, but the baseline still advances.
        PointF center = new PointF((point1.x + point2.x) * 0.5f, (point1.y + point2.y) * 0.5f);

        if (isCenterArea(center)) { // 如果手势中点在矩形区域内
            // 计算 左上右下 四个点的位置
            RectF lastMoveLTRB = moveLTRB(center, scale);
            // The new size is applied only if neither axis shrinks below its minimum. The callback
            // still runs and compares against lastPosition, so a rejected step reports a ratio of
            // 1.
            if (isNotMinX(lastMoveLTRB) && isNotMinY(lastMoveLTRB)) {
                this.position.left = lastMoveLTRB.left;
                this.position.right = lastMoveLTRB.right;
                this.position.top = lastMoveLTRB.top;
                this.position.bottom = lastMoveLTRB.bottom;
            }
            scaleCallback(center);
            refreshLastPosition();
        }
        this.lastDistance = pDis;
    }

    // down之后需要转ACTION_MOVE才有效移动
    public void move(float x, float y) {
        // Single-finger moves are ignored while a pinch baseline exists, so a second finger does
        // not also drag the frame.
        if (lastDistance != 0) {
            return;
        }
        // Deltas are taken from the previous sample, not the start point, so each handler applies
        // one increment per event.
        float dsx = x - lastPoint.x;
        float dsy = y - lastPoint.y;
        // The click threshold is measured from the down point on either axis. Below it, up treats
        // the gesture as a tap.
        if (!moved && (Math.abs(x - firstPoint.x) > moveMinDistance || Math.abs(y - firstPoint.y) > moveMinDistance)) {
            moved = true;
        }
        RectF lastMovePosition = null;
        if (isPoint == IsPoint.LT) {
            lastMovePosition = moveLT(dsx, dsy);
        } else if (isPoint == IsPoint.RT) {
            lastMovePosition = moveRT(dsx, dsy);
        } else if (isPoint == IsPoint.LB) {
            lastMovePosition = moveLB(dsx, dsy);
        } else if (isPoint == IsPoint.RB) {
            lastMovePosition = moveRB(dsx, dsy);
        } else if (isPoint == IsPoint.L) {
            lastMovePosition = moveL(dsx);
        } else if (isPoint == IsPoint.T) {
            lastMovePosition = moveT(dsy);
        } else if (isPoint == IsPoint.R) {
            lastMovePosition = moveR(dsx);
        } else if (isPoint == IsPoint.B) {
            lastMovePosition = moveB(dsy);
        } else if (isPoint == IsPoint.CENTER_AREA && getTransformAble().isTranslate()) { // 移动整个矩形，或整个对象
            this.position = moveCenter(dsx, dsy);
            doTranslate(dsx, dsy);
        } else if (isPoint == IsPoint.ROTATE) {
            doRotate(x, y);
        }

        if (lastMovePosition != null) {
            // With fixed scale, both axes must pass the minimum check together so the aspect ratio
            // is never broken. With free scale, each axis is accepted or rejected on its own.
            if (getTransformAble().isFixedScale()) {
                if (isNotMinX(lastMovePosition) && isNotMinY(lastMovePosition)) {
                    this.position.left = lastMovePosition.left;
                    this.position.right = lastMovePosition.right;
                    this.position.top = lastMovePosition.top;
                    this.position.bottom = lastMovePosition.bottom;
                }
            } else {
                if (isNotMinX(lastMovePosition)) {
                    this.position.left = lastMovePosition.left;
                    this.position.right = lastMovePosition.right;
                }
                if (isNotMinY(lastMovePosition)) {
                    this.position.top = lastMovePosition.top;
                    this.position.bottom = lastMovePosition.bottom;
                }
            }
            // The callback centre is the centre of the proposed rectangle, even if the minimum
            // check rejected part or all of it.
            scaleCallback(getCenter(lastMovePosition));
        }

        lastPoint = new PointF(x, y);
        refreshLastPosition();
    }

    private void doTranslate(float dsx, float dsy) {
        Translate translate = new Translate(dsx, dsy);
        for (AnyTransform anyTransform : anyTransforms) {
            anyTransform.onTranslate(translate);
        }
    }

    /**
     * Midpoint of the rectangle. It is the pivot for rotation and for handle-based scaling.
     */
    private PointF getCenter(RectF rect) {
        PointF center = new PointF();
        center.x = rect.left + (rect.right - rect.left) * 0.5f;
        center.y = rect.top + (rect.bottom - rect.top) * 0.5f;
        return center;
    }

    /**
     * Growing is always allowed. Shrinking is allowed only while the width stays at least minDisX.
     * For example, with a previous width of 100 and a minimum of 45, a new width of 40 is refused.
     * A frame already narrower than the minimum may still widen.
     */
    private boolean isNotMinX(RectF movedRect) {
        float lastDisX = lastPosition.right - lastPosition.left;
        float disX = movedRect.right - movedRect.left;
        if (disX > lastDisX) {
            return true;
        }
        return !(movedRect.right - movedRect.left < minDisX);
    }

    /**
     * Same rule as isNotMinX, applied to height and minDisY.
     */
    private boolean isNotMinY(RectF movedRect) {
        float lastDisY = lastPosition.bottom - lastPosition.top;
        float disY = movedRect.bottom - movedRect.top;
        if (disY > lastDisY) {
            return true;
        }
        return !(movedRect.bottom - movedRect.top < minDisY);
    }

    /**
     * With fixed scale, the drag length is kept but its direction is forced onto the frame's
     * diagonal. For a 200x100 frame, a drag of (-6,-8) has length 10 and becomes about
     * (-8.94,-4.47), keeping the 2:1 ratio. Any drag that is not toward the upper left is turned
     * toward the lower right.
     */
    private RectF moveLT(float dsx, float dsy) {
        RectF rect = new RectF(this.position);
        if (getTransformAble().isFixedScale()) { // 需要按比例缩放时，要求画面不变形，边的方向必须沿着定点的哪个点
            double d1 = Math.sqrt(dsx * dsx + dsy * dsy);
            double angle = Math.atan2(rect.height(), rect.width());
            if (dsx < 0 && dsy < 0) {
                angle = -Math.PI + angle;
            }
            dsx = (float) (d1 * Math.cos(angle));
            dsy = (float) (d1 * Math.sin(angle));
        }
        // Centre scaling moves the opposite corner by the mirrored amount, so the centre stays
        // put.
        if (getTransformAble().isCenterScale()) {                               // 中心缩放
            rect.right -= dsx;
            rect.bottom -= dsy;
        }
        rect.left += dsx;
        rect.top += dsy;
        return rect;
    }

    /**
     * The diagonal points up and to the right. Only a drag that is both leftward and downward
     * flips it down and to the left.
     */
    private RectF moveRT(float dsx, float dsy) {
        RectF rect = new RectF(this.position);
        if (getTransformAble().isFixedScale()) {
            double d1 = Math.sqrt(dsx * dsx + dsy * dsy);
            double angle = Math.atan2(-rect.height(), rect.width());
            if (dsx < 0 && dsy > 0) {
                angle = -Math.PI + angle;
            }
            dsx = (float) (d1 * Math.cos(angle));
            dsy = (float) (d1 * Math.sin(angle));
        }
        if (getTransformAble().isCenterScale()) {
            rect.left -= dsx;
            rect.bottom -= dsy;
        }
        rect.top += dsy;
        rect.right += dsx;
        return rect;
    }

    /**
     * Uses the same up-right diagonal and flip test as moveRT, then applies the deltas to the left
     * and bottom edges.
     */
    private RectF moveLB(float dsx, float dsy) {
        RectF rect = new RectF(this.position);
        if (getTransformAble().isFixedScale()) {
            double d1 = Math.sqrt(dsx * dsx + dsy * dsy);
            double angle = Math.atan2(-rect.height(), rect.width());
            if (dsx < 0 && dsy > 0) {
                angle = -Math.PI + angle;
            }
            dsx = (float) (d1 * Math.cos(angle));
            dsy = (float) (d1 * Math.sin(angle));
        }
        if (getTransformAble().isCenterScale()) {
            rect.top -= dsy;
            rect.right -= dsx;
        }
        rect.left += dsx;
        rect.bottom += dsy;
        return rect;
    }


    /**
     * The diagonal points down and to the right, and it flips up and to the left only when both
     * deltas are negative.
     */
    private RectF moveRB(float dsx, float dsy) {
        RectF rect = new RectF(this.position);
        if (getTransformAble().isFixedScale()) {
            double d1 = Math.sqrt(dsx * dsx + dsy * dsy);
            double angle = Math.atan2(rect.height(), rect.width());
            if (dsx < 0 && dsy < 0) {
                angle = -Math.PI + angle;
            }
            dsx = (float) (d1 * Math.cos(angle));
            dsy = (float) (d1 * Math.sin(angle));
        }
        if (getTransformAble().isCenterScale()) {
            rect.left -= dsx;
            rect.top -= dsy;
        }
        rect.right += dsx;
        rect.bottom += dsy;
        return rect;
    }

    /**
     * Single-edge handles change one dimension. With centre scaling the opposite edge moves the
     * other way.
     */
    private RectF moveL(float dsx) {
        RectF rect = new RectF(this.position);
        if (getTransformAble().isCenterScale()) {
            rect.right -= dsx;
        }
        rect.left += dsx;
        return rect;
    }

    private RectF moveT(float dsy) {
        RectF rect = new RectF(this.position);
        if (getTransformAble().isCenterScale()) {
            rect.bottom -= dsy;
        }
        rect.top += dsy;
        return rect;
    }

    private RectF moveR(float dsx) {
        RectF rect = new RectF(this.position);
        if (getTransformAble().isCenterScale()) {
            rect.left -= dsx;
        }
        rect.right += dsx;
        return rect;
    }

    private RectF moveB(float dsy) {
        RectF rect = new RectF(this.position);
        if (getTransformAble().isCenterScale()) {
            rect.top -= dsy;
        }
        rect.bottom += dsy;
        return rect;
    }

    /**
     * Scales the two opposite corners about the pinch midpoint by the same factor on both axes.
     */
    private RectF moveLTRB(PointF center, float scale) {
        RectF rect = new RectF(this.position);
        PointF newLT = DrawTool.scalePoint(rect.left, rect.top, center, scale, scale);
        PointF newRB = DrawTool.scalePoint(rect.right, rect.bottom, center, scale, scale);
        rect.left = newLT.x;
        rect.top = newLT.y;
        rect.right = newRB.x;
        rect.bottom = newRB.y;
        return rect;
    }

    /**
     * Pure translation. The returned copy replaces position directly in move.
     */
    private RectF moveCenter(float dsx, float dsy) {
        RectF rect = new RectF(this.position);
        rect.left += dsx;
        rect.right += dsx;
        rect.top += dsy;
        rect.bottom += dsy;
        return rect;
    }

    /**
     * Angle of the point about the frame centre in screen coordinates, where y points down.
     * Because position is not changed while rotating, the centre stays fixed for the whole
     * gesture.
     */
    private double getRadian(PointF point) {
        PointF center = getCenter(position);
        return Math.atan2(point.y - center.y, point.x - center.x);
    }

    /**
     * The angle is measured from the down point, but objects receive only the change since the
     * last event. For example, totals of 0.3 and then 0.5 rad send 0.3 and then 0.2.
     */
    private void doRotate(float x, float y) {
        double down = getRadian(firstPoint);
        double pres = getRadian(new PointF(x, y));
        double radian = pres - down;
        rotate.radian = radian - this.lastRadian;
        for (AnyTransform anyTransform : anyTransforms) {
            anyTransform.onRotate(rotate);
        }
        this.lastRadian = radian;
    }

    /**
     * When a rotation ends, the frame is rebuilt from the objects' new bounds, and the angle total
     * and rotating flag are reset so the normal frame is drawn again.
     */
    public void up(float x, float y) {
        if (rotating) {
            this.calculatePosition();
            refreshLastPosition();
            rotating = false;
            this.lastRadian = 0;
        }

        // A tap on delete or done acts on its own. Otherwise a tap outside may close the frame,
        // and two centre taps within 500 ms may close it.
        if (!moved) { // 如果到目前位置，还没移动，那可以认为是单点
            if (isDeleteClick(x, y)) {
                onDelete();
                return;
            } else if (isDoneClick(x, y)) {
                onDone();
                return;
            }

            boolean isCenter = isCenterArea(new PointF(x, y));
            if (enableOutSideClickClose && !isCenter) { // 如果设置支持点击外部，则关闭
                onDone();
            } else if (enableCenterDoubleClickClose && isCenter) { // 处理双击中心区域关闭
                long current = SystemClock.uptimeMillis();
                if (current - this.lastCenterClickTime < 500) {
                    onDone();
                    this.lastCenterClickTime = 0L;
                } else {
                    // The first tap only arms the timer. A second tap later than 500 ms re-arms it
                    // instead of closing.
                    this.lastCenterClickTime = current;
                }
            }

        } else {
            // After a drag or handle resize, the frame is rebuilt from the objects, because their
            // transformed bounds may differ from the rectangle computed here. After a pinch, only
            // the baseline is cleared.
            if (lastDistance <= 0) {
                calculatePosition(); // 移动单个笔迹（或缩放单个笔迹）后，需要重新计算所有笔迹的位置
                refreshLastPosition();
            } else {
                this.lastDistance = 0;
                refreshLastPosition();
            }
        }
    }

    /**
     * Sends each object the width and height ratios between the current and previous frame. For
     * example, inner widths 100 then 120 give 1.2. A zero previous size gives 1, so nothing is
     * divided by zero. It must run before refreshLastPosition, or the ratio would always be 1.
     */
    private void scaleCallback(PointF center) {
        RectF cDirection = DrawTool.adjustDirection(this.position, -this.drawOverWidth); // 去除 笔迹的粗细部分
        RectF lDirection = DrawTool.adjustDirection(this.lastPosition, -this.drawOverWidth);
        float cX = cDirection.right - cDirection.left;
        float lX = lDirection.right - lDirection.left;
        float xRx;
        if (lX == 0) {
            xRx = 1f;
        } else {
            xRx = cX / lX;
        }
        float cY = cDirection.bottom - cDirection.top;
        float lY = lDirection.bottom - lDirection.top;
        float yRy;
        if (lY == 0) {
            yRy = 1f;
        } else {
            yRy = cY / lY;
        }
        for (AnyTransform anyTransform : anyTransforms) {
            anyTransform.onScale(center, Math.abs(xRx), Math.abs(yRy));
        }
    }

    /**
     * Every object is told it was released before the selection list is replaced, so later
     * addTransformObj calls start from an empty selection.
     */
    public void onDone() {
        for (AnyTransform anyTransform : anyTransforms) {
            anyTransform.onDone();
        }
        anyTransforms = new ArrayList<>();
        controlling = false;
        this.onQuitControl();
    }

    /**
     * Mirrors onDone but calls onDelete on each object. Subclasses learn of both through
     * onQuitControl.
     */
    public void onDelete() {
        for (AnyTransform anyTransform : anyTransforms) {
            anyTransform.onDelete();
        }
        anyTransforms = new ArrayList<>();
        controlling = false;
        this.onQuitControl();
    }

    /**
     * Square hit box anchored at the button's top-left, using the same geometry drawDeleteBtn
     * uses.
     */
    private boolean isDeleteClick(float x, float y) {
        PointF deletePosition = getDeleteBtnPosition();
        boolean isIn = x > deletePosition.x && x < deletePosition.x + deleteBtnWidth
                && y > deletePosition.y && y < deletePosition.y + deleteBtnWidth;
        return (isIn);
    }

    /**
     * Square hit box anchored at the button's top-left, using the same geometry drawDoneBtn uses.
     */
    private boolean isDoneClick(float x, float y) {
        PointF donePosition = getDoneBtnPosition();
        boolean isIn = x > donePosition.x && x < donePosition.x + doneBtnWidth
                && y > donePosition.y && y < donePosition.y + doneBtnWidth;
        return (isIn);
    }

    /**
     * Circular hit area with the same radius the button is drawn with.
     */
    private boolean isRotateBtn(float x, float y) {
        PointF rotateBtnCenter = getRotateBtnCenter();
        double distance = Math.sqrt(Math.pow(rotateBtnCenter.x - x, 2) + Math.pow(rotateBtnCenter.y - y, 2));
        float radius = rotateBtnWidth * 0.5f;
        return (distance < radius);
    }

    private Paint holdRectPaint = null;

    /**
     * The paint is built on the first draw, so rectColor and borderWidth are read only at that
     * moment.
     */
    private void drawRect(Canvas canvas) {
        if (holdRectPaint == null) {
            holdRectPaint = new Paint();
            holdRectPaint.setColor(this.rectColor);
            holdRectPaint.setStyle(Paint.Style.STROKE);
            holdRectPaint.setStrokeWidth(this.borderWidth);
        }
        canvas.drawRect(position, holdRectPaint);
    }

    private final Paint holdPointPaint = new Paint();

    /**
     * Each handle is a filled square in the background colour, then a square outline in the point
     * colour at the same place.
     */
    private void drawPoint(Canvas canvas, PointF position) {
        holdPointPaint.reset();
        holdPointPaint.setColor(pointBgColor);
        holdPointPaint.setStyle(Paint.Style.FILL);
        holdPointPaint.setStrokeWidth(borderWidth);
        canvas.drawRect(position.x - pointWidth / 2,
                position.y - pointWidth / 2,
                position.x + pointWidth / 2,
                position.y + pointWidth / 2,
                holdPointPaint);

        holdPointPaint.setColor(pointColor);
        holdPointPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(position.x - pointWidth / 2,
                position.y - pointWidth / 2,
                position.x + pointWidth / 2,
                position.y + pointWidth / 2, holdPointPaint);
    }

    /**
     * Centred horizontally and lifted above the top edge by two press radii plus half its width,
     * so its hit circle stays clear of the top handle's hit circle.
     */
    private PointF getRotateBtnCenter() {
        PointF point = new PointF();
        point.x = (position.right - position.left) * 0.5f + position.left;
        point.y = position.top - this.pointPressedRadius * 2 - rotateBtnWidth * 0.5f;
        return point;
    }

    private final Paint holdRotateBtnPaint = new Paint();

    /**
     * A stem line joins the top edge to the button. Without a bitmap, the button is a filled,
     * outlined circle.
     */
    private void drawRotateBtn(Canvas canvas) {
        PointF center = getRotateBtnCenter();
        holdRotateBtnPaint.reset();
        holdRotateBtnPaint.setStyle(Paint.Style.STROKE);
        holdRotateBtnPaint.setStrokeWidth(borderWidth);
        holdRotateBtnPaint.setColor(rectColor);
        float radius = rotateBtnWidth * 0.5f;
        canvas.drawLine(center.x, this.position.top, center.x, center.y + radius, holdRotateBtnPaint);
        if (rotateBtnBitmap == null) {
            holdRotateBtnPaint.setStyle(Paint.Style.FILL);
            holdRotateBtnPaint.setColor(pointBgColor);
            canvas.drawCircle(center.x, center.y, radius, holdRotateBtnPaint);
            holdRotateBtnPaint.setStyle(Paint.Style.STROKE);
            holdRotateBtnPaint.setColor(pointColor);
            canvas.drawCircle(center.x, center.y, radius, holdRotateBtnPaint);
        } else {
            canvas.drawBitmap(rotateBtnBitmap, center.x - radius, center.y - radius, holdRotateBtnPaint);
        }
    }

    /**
     * Top-left corner of the delete button, placed below the frame and to the left of centre, with
     * a gap of two press radii.
     */
    private PointF getDeleteBtnPosition() {
        PointF point = new PointF();
        point.x = (position.right - position.left) * 0.5f + position.left - deleteBtnWidth - this.pointPressedRadius * 2;
        point.y = position.bottom + this.pointPressedRadius * 2;
        return point;
    }

    private Paint holdDeleteBtnPaint = null;

    /**
     * Without a bitmap, it draws an X across the button square. Like the rectangle paint, this
     * paint is styled once on first use.
     */
    private void drawDeleteBtn(Canvas canvas) {
        PointF point = getDeleteBtnPosition();
        if (holdDeleteBtnPaint == null) {
            holdDeleteBtnPaint = new Paint();

            holdDeleteBtnPaint.setStyle(Paint.Style.STROKE);
            holdDeleteBtnPaint.setStrokeWidth(borderWidth);
            holdDeleteBtnPaint.setColor(rectColor);
        }
        if (deleteBtnBitmap == null) {
            canvas.drawLine(point.x, point.y, point.x + deleteBtnWidth, point.y + deleteBtnWidth, holdDeleteBtnPaint);
            canvas.drawLine(point.x, point.y + deleteBtnWidth, point.x + deleteBtnWidth, point.y, holdDeleteBtnPaint);
        } else {
            canvas.drawBitmap(deleteBtnBitmap, point.x, point.y, holdDeleteBtnPaint);
        }
    }

    /**
     * Top-left corner of the done button, mirrored to the right of centre at the same height as
     * delete.
     */
    private PointF getDoneBtnPosition() {
        PointF point = new PointF();
        point.x = (position.right - position.left) * 0.5f + position.left + this.pointPressedRadius * 2;
        point.y = position.bottom + this.pointPressedRadius * 2;
        return point;
    }

    private Paint holdDoneBtnPaint = null;

    /**
     * Without a bitmap, it draws a tick whose lowest point is 30% across the square.
     */
    private void drawDoneBtn(Canvas canvas) {
        PointF point = getDoneBtnPosition();
        if (holdDoneBtnPaint == null) {
            holdDoneBtnPaint = new Paint();

            holdDoneBtnPaint.setStyle(Paint.Style.STROKE);
            holdDoneBtnPaint.setStrokeWidth(borderWidth);
            holdDoneBtnPaint.setColor(rectColor);
        }
        if (doneBtnBitmap == null) {
            float miX = point.x + doneBtnWidth * 0.3f;
            float miY = point.y + doneBtnWidth;
            Path path = new Path();
            path.moveTo(point.x, point.y + doneBtnWidth * 0.5f);
            path.lineTo(miX, miY);
            path.lineTo(point.x + doneBtnWidth, point.y);
            canvas.drawPath(path, holdDoneBtnPaint);
        } else {
            canvas.drawBitmap(doneBtnBitmap, point.x, point.y, holdDoneBtnPaint);
        }
    }

    private final Paint holdRotatingPaint = new Paint();

    /**
     * While rotating, a dashed circle through the frame corners is drawn, with spokes toward the
     * down point and the current point. The current angle is shown as text near the start spoke.
     */
    @SuppressLint("DefaultLocale")
    private void drawRotating(Canvas canvas) {
        PointF center = getCenter(this.position);
        holdRotatingPaint.reset();
        holdRotatingPaint.setStrokeWidth(borderWidth);
        float dashLength = borderWidth * 3;
        // The radius is half the frame diagonal, so the circle passes through all four corners.
        float radius = (float) (Math.sqrt(Math.pow(position.right - position.left, 2) + Math.pow(position.bottom - position.top, 2)) * 0.5);
        double d1 = Math.atan2(firstPoint.y - center.y, firstPoint.x - center.x);
        float xin = (float) (radius * Math.cos(d1)) + center.x;
        float yin = (float) (radius * Math.sin(d1)) + center.y;

        double angle = Math.atan2(lastPoint.y - center.y, lastPoint.x - center.x);
        float xout = (float) (radius * Math.cos(angle)) + center.x;
        float yout = (float) (radius * Math.sin(angle)) + center.y;

        holdRotatingPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
        holdRotatingPaint.setColor(rectColor);
        holdRotatingPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center.x, center.y, radius, holdRotatingPaint);
        canvas.drawLine(center.x, center.y, xin, yin, holdRotatingPaint);
        canvas.drawLine(center.x, center.y, xout, yout, holdRotatingPaint);

        holdRotatingPaint.setStyle(Paint.Style.FILL);
        holdRotatingPaint.setColor(pointBgColor);
        canvas.drawCircle(xout, yout, pointWidth * 0.5f, holdRotatingPaint);

        holdRotatingPaint.setStyle(Paint.Style.STROKE);
        holdRotatingPaint.setPathEffect(null);
        holdRotatingPaint.setStrokeWidth(borderWidth);
        holdRotatingPaint.setColor(pointColor);
        canvas.drawCircle(xout, yout, pointWidth * 0.5f, holdRotatingPaint);

        holdRotatingPaint.setStyle(Paint.Style.FILL);
        holdRotatingPaint.setColor(rectColor);
        // todo 注意这些数字不是固定的，需要动态计算来处理位移
        float angleTextSize = pointWidth * 3;
        holdRotatingPaint.setTextSize(angleTextSize);
        Rotate cRotate = new Rotate();
        cRotate.radian = this.lastRadian;
        // The angle text comes from the accumulated lastRadian, so it shows the total turn since
        // the gesture went down.
        canvas.drawText(String.format("%3.2f °", DrawTool.getMathAngle(cRotate.angle())), xin - angleTextSize - dashLength, yin - angleTextSize - dashLength, holdRotatingPaint); // 位于矩形的上方，应该动态算它的位置（暂且直接减少距离）
    }

    /**
     * Corner handles appear for fixed or free scaling, and they are hit-tested under the same
     * rule.
     */
    private boolean anglePointsEnable() {
        return getTransformAble().isFixedScale() || getTransformAble().isFreeScale();
    }

    /**
     * Top and bottom handles appear for free scaling or vertical-only scaling.
     */
    private boolean verticalPointEnable() {
        return getTransformAble().isFreeScale() || getTransformAble().isyScale();
    }

    /**
     * Left and right handles appear for free scaling or horizontal-only scaling.
     */
    private boolean horizontalPointEnable() {
        return getTransformAble().isFreeScale() || getTransformAble().isxScale();
    }

    /**
     * During rotation only the rotation overlay is drawn. Otherwise the frame, buttons and enabled
     * handles are drawn from position, the same rectangle checkDownObj tests against.
     */
    public void drawSelf(Canvas canvas) {
        if (!controlling) {
            return;
        }
        if (rotating) {
            drawRotating(canvas);
            return;
        }
        drawRect(canvas);
        if (getTransformAble().isRotate()) {
            drawRotateBtn(canvas);
        }
        drawDeleteBtn(canvas);
        drawDoneBtn(canvas);
        float width = position.right - position.left;
        float height = position.bottom - position.top;

        if (anglePointsEnable()) {
            drawPoint(canvas, new PointF(position.left, position.top));
            drawPoint(canvas, new PointF(position.right, position.top));
            drawPoint(canvas, new PointF(position.left, position.bottom));
            drawPoint(canvas, new PointF(position.right, position.bottom));
        }

        if (horizontalPointEnable()) {
            drawPoint(canvas, new PointF(position.left, position.bottom - height * 0.5f));
            drawPoint(canvas, new PointF(position.right, position.top + height * 0.5f));
        }

        if (verticalPointEnable()) {
            drawPoint(canvas, new PointF(position.left + width * 0.5f, position.top));
            drawPoint(canvas, new PointF(position.right - 0.5f * width, position.bottom));
        }
    }
}
