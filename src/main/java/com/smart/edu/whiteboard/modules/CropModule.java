/*
 * Runs a crop overlay on a whiteboard panel: while cropping, it dims the panel canvas, clears a
 * hole where the selection rectangle `area` sits, and draws a border and optional drag handles
 * around it. Touches go through OnTouchEvent. In the select phase (`isSelect` true) a press-drag
 * or a double tap defines a new rectangle. In the adjust phase, onDown hit-tests handles, and
 * onMove and onUp move edges through controllerMove or move the whole rectangle. `area`,
 * `isPoint`, `firstPoint`, `lastPoint` and `moved` are shared across one gesture's down, move and
 * up calls. startCrop or startSelectCrop must run before touches are handled, endCrop removes the
 * mask, and getCrop maps `area` into panel coordinates to copy pixels.
 */
package com.smart.edu.whiteboard.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.util.ScreenUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 裁剪模块
 * 响应用户的拖动等操作，设置白板的裁剪区域
 */
public class CropModule extends SubModule {


    /**
     * Field initializers have already run, so this converts the dp defaults to pixels exactly
     * once. For example, at density 2.0 `lineWidth` 5 becomes 10 and `minWidth` 50 becomes 100. If
     * neither `mContext` nor ScreenUtil gives a context, dp2px returns 0 and all these sizes
     * become 0. The paints are built only after `lineWidth` is converted, so the stroke and dash
     * lengths use pixels.
     */
    public CropModule() {
        super();
        lineWidth = dp2px(lineWidth);
        minWidth = dp2px(minWidth);
        minHeight = dp2px(minHeight);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp2px(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Applies a 20dp inset on every side; resetArea later uses it to place the default
        // rectangle.
        setDefaultPadding(defaultPadding);
        setRectClearPaint();
        setRectPaint();
        setControlsPaint();
    }

    //region============================ 框选交互相关

    private final int TOUCH_TOLERANCE = 4;
    private final int defaultPadding = 20; // 默认边距

    // 框选状态
    private boolean cropping = false;
    // 是否允许角对应指示，默认允许
    private boolean enableAngleControls = true;
    // 框线颜色
    private int lineColor = 0x9A000000;  // #9A000000
    private int controlsColor = Color.YELLOW;

    /**
     * Mask color painted over the whole canvas outside the hole; it is read on every draw, so
     * setBgColor needs no paint rebuild.
     */
    private int bgColor = 0x4D000000; // #4D000000 透明度30%
    private int lineWidth = 5;
    /**
     * Handle thickness in px; any value of 0 or less makes the handle geometry fall back to
     * `lineWidth * 3`.
     */
    private int rectWidth = -1;
    /**
     * Besides bounding the rectangle size, minWidth and minHeight set the handle lengths: half of
     * them for edge handles, a quarter for each corner arm.
     */
    private int minWidth = 50;
    private int minHeight = 50;
    /**
     * Inset, in pixels, of the default rectangle built by resetArea.
     */
    private final Rect padding = new Rect();
    private final Paint rectPaint = new Paint();
    private final Paint rectClearPaint = new Paint();
    private final Paint controlsPaint = new Paint();
    // true 控制点显示为圆角，false 控制点显示为方形，默认false
    private boolean roundControls = false;

    // Listener
    private OnAreaSelectListener onAreaSelectListener = null;

    // 当前按下的位置
    private IsPoint isPoint = IsPoint.NONE;

    // 裁剪模式
    private CropMode cropMode = CropMode.CROP_PAINT;
    /**
     * CONTROLLER uses handles only, SLIDE redraws the rectangle by dragging, and CONTROLLER_SLID
     * allows both; it is read on every touch and draw.
     */
    private SelectMode selectMode = SelectMode.CONTROLLER_SLID;
    private LineType lineType = LineType.DASH;
    @Nullable
    private String showDoubleClickTip = null;


    // 选择（输入）区域
    private RectF area;
    // 首次点击位置
    private PointF firstPoint;
    /**
     * Point of the previous event; handle and move deltas are measured from it, not from
     * `firstPoint`.
     */
    private PointF lastPoint;
    // 文字画笔
    private final TextPaint textPaint = new TextPaint();
    // 是否是选择
    private boolean isSelect = true;


    @SuppressWarnings("unused")
    public void setOnAreaSelectListener(OnAreaSelectListener onAreaSelectListener) {
        this.onAreaSelectListener = onAreaSelectListener;
    }

    /**
     * When false, corner handles are neither hit-tested nor drawn.
     */
    public void setEnableAngleControls(boolean enableAngleControls) {
        this.enableAngleControls = enableAngleControls;
    }

    /**
     * 设置裁剪模式
     *
     * @param cropMode 模式
     */
    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
    }

    public CropMode getCropMode() {
        return this.cropMode;
    }

    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * The stroke paint is cached, so color, line type and width setters rebuild it via
     * setRectPaint.
     */
    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;
        setRectPaint();
    }

    public void setLineType(LineType lineType) {
        this.lineType = lineType;
        setRectPaint();
    }

    @SuppressWarnings("unused")
    public void setBgColor(@ColorInt int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Only this setter updates `controlsPaint` directly; other styling is applied at draw time.
     */
    public void setControlsColor(@ColorInt int controlsColor) {
        this.controlsColor = controlsColor;
        controlsPaint.setColor(controlsColor);
    }

    @SuppressWarnings("unused")
    public void setLineWidth(float lineWidthDp) {
        this.lineWidth = dp2px(lineWidthDp);
        setRectPaint();
    }

    @SuppressWarnings("unused")
    public void setControlsWidth(float rectWidth) {
        this.rectWidth = dp2px(rectWidth);
    }

    @SuppressWarnings("unused")
    public void setRoundControls(boolean roundControls) {
        this.roundControls = roundControls;
    }

    @SuppressWarnings("unused")
    public void setMinWidth(float minWidth) {
        this.minWidth = dp2px(minWidth);
    }

    @SuppressWarnings("unused")
    public void setMinHeight(float minHeight) {
        this.minHeight = dp2px(minHeight);
    }

    @SuppressWarnings("unused")
    public void setDefaultPadding(float paddingDp) {
        setDefaultPadding(paddingDp, paddingDp, paddingDp, paddingDp);
    }

    @SuppressWarnings("unused")
    public void setDefaultPadding(float paddingLeftDp, float paddingTopDp, float paddingRightDp, float paddingBottomDp) {
        this.padding.left = dp2px(paddingLeftDp);
        this.padding.top = dp2px(paddingTopDp);
        this.padding.right = dp2px(paddingRightDp);
        this.padding.bottom = dp2px(paddingBottomDp);
    }

    /**
     * Stores pixels as given, unlike the dp overloads above.
     */
    @SuppressWarnings("unused")
    public void setDefaultPaddingPx(int paddingLeftPx, int paddingTopPx, int paddingRightPx, int paddingBottomPx) {
        this.padding.left = paddingLeftPx;
        this.padding.top = paddingTopPx;
        this.padding.right = paddingRightPx;
        this.padding.bottom = paddingBottomPx;
    }

    @SuppressWarnings("unused")
    public void setShowDoubleClickTip(@Nullable String showTip) {
        this.showDoubleClickTip = showTip;
    }

    /**
     * Maps the view-space corners into panel coordinates with calcPointOfPanel and normalizes the
     * order; an empty RectF is returned while no area exists.
     */
    @SuppressWarnings("unused")
    public RectF getArea() {
        if (area == null) return new RectF();
        PointF lt = mDrawPanel.calcPointOfPanel(area.left, area.top);
        PointF br = mDrawPanel.calcPointOfPanel(area.right, area.bottom);
        return DrawTool.adjustDirection(new RectF(lt.x, lt.y, br.x, br.y));
    }

    /**
     * Normalized rectangle still in view coordinates, unlike getArea.
     */
    public RectF getAreaOfView() {
        return DrawTool.adjustDirection(area);
    }
    //endregion

    //region============================ 框选样式   ==========================
    @Override
    public void OnDraw(long stepId) {
        // Do nothing
    }

    /**
     * Converts dp to px, rounded to nearest by adding 0.5 before truncating: 5dp at density 2.625
     * gives 13.125 + 0.5 = 13.625, which becomes 13. Returns 0 when no context is available.
     */
    private int dp2px(float dpValue) {
        Context context = mContext == null ? ScreenUtil.getContext() : mContext;
        if (context == null) return 0;
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The CLEAR transfer mode zeroes every pixel it covers, which is how drawCrop cuts the
     * transparent hole out of the mask layer.
     */
    private void setRectClearPaint() {
        rectClearPaint.setColor(Color.TRANSPARENT);
        rectClearPaint.setStyle(Paint.Style.FILL);
        rectClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void setRectPaint() {
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(lineColor);
        rectPaint.setStrokeWidth(lineWidth);
        // 线型
        if (lineType == LineType.DASH) { // 虚线
            // The dash pattern scales with the stroke: a 10 px line draws 20 px dashes separated
            // by 10 px gaps.
            PathEffect pathEffect = new DashPathEffect(new float[]{/*线的长度*/lineWidth * 2f,
                    /*线与线之间的间距*/lineWidth}, 0);
            rectPaint.setPathEffect(pathEffect);
        } else { // 实线
            rectPaint.setPathEffect(null);
        }
    }

    private void setControlsPaint() {
        controlsPaint.setColor(controlsColor);
        controlsPaint.setStyle(Paint.Style.FILL);
    }
    //endregion

    //region============================ mask
    private void checkModuleMe(boolean start) {
        if (mDrawPanel.getCurrentModule() == this) {  // 是主模块
            if (start) { //开始遮罩
                mDrawPanel.setMaskModule(this);
            } else { // 停止遮罩
                mDrawPanel.setMaskModule(null);
            }
        } else { // 是子模块
            if (start) { //开始遮罩
                mDrawPanel.addSubMaskModule(this);
            } else { // 停止遮罩
                mDrawPanel.removeSubMaskModule(this);
            }
        }
    }
    //endregion

    //region============================ 拦截钩子
    private boolean isFromSelect = false;

    /**
     * Does nothing if already cropping. Otherwise it enters the adjust phase with the padded
     * default rectangle. `panelCurrentCanvas` must already be set, because resetArea reads its
     * size.
     */
    public void startCrop() {
        if (!cropping) {
            isSelect = false;
            cropping = true;
            // 添加遮罩
            checkModuleMe(true);
            // 设置默认区域居中
            resetArea();
        }
    }

    public boolean isCropping() {
        return cropping;
    }

    /**
     * Keeps the given object itself, not a copy, so later touch handling mutates the caller's
     * RectF in place.
     */
    public void updateArea(RectF areaNew) {
        area = areaNew;
        if (onAreaSelectListener != null) onAreaSelectListener.onChanged(area);
        if (cropping) getDrawPanel().updateCurrentDraw();
    }

    /**
     * Builds the default rectangle from the canvas size minus padding: a 1080x720 canvas with 40
     * px padding gives (40, 40, 1040, 680).
     */
    public void resetArea() {
        area = new RectF(padding.left, padding.top,
                panelCurrentCanvas.getWidth() - padding.right,
                panelCurrentCanvas.getHeight() - padding.bottom);
        if (onAreaSelectListener != null) onAreaSelectListener.onChanged(area);
        if (cropping) getDrawPanel().updateCurrentDraw();
    }

    /**
     * Any running crop is ended first without a result, which clears `cropping`, so the block
     * below always runs. The select phase starts with an empty area, so the full mask is drawn
     * with no hole.
     */
    public void startSelectCrop() {
        if (cropping) endCrop(false);
        if (!cropping) {
            isSelect = true;
            cropping = true;
            // 添加遮罩
            checkModuleMe(true);
            // 设置选择区域为空
            area = new RectF();
            // 主动更新
            mDrawPanel.updateCurrentDraw();
        }
    }

    @Override
    public void OnSelected() {
        super.OnSelected();
        isFromSelect = true;
        startCrop();
    }

    @Override
    public void OnUnSelected() {
        super.OnUnSelected();
        if (isFromSelect) {
            endCrop(false);
            isFromSelect = false;
        }
    }

    /**
     * 裁剪并获取图片，不会破坏当前画板元素
     *
     * @return 如果没启动裁剪，将返回全景图
     */
    @NonNull
    public Bitmap getCrop() {
        // Returns the whole panel bitmap when not cropping, in the select phase, or when the area
        // is empty; `cropping` is tested first, so a null area is never touched then.
        if (!cropping || isSelect || area.equals(new RectF()))
            return mDrawPanel.getPanelBitmap();
        // The view-space corners are mapped into panel space; for example, (100,50) to (400,250)
        // yields a 300x200 bitmap copied from source rect (100, 50, 400, 250). The area is assumed
        // to be normalized, as OnTouchEvent leaves it after each release.
        PointF lt = mDrawPanel.calcPointOfPanel(area.left, area.top);
        PointF br = mDrawPanel.calcPointOfPanel(area.right, area.bottom);
        int x = (int) lt.x;
        int y = (int) lt.y;
        int wi = (int) (br.x - lt.x);
        int he = (int) (br.y - lt.y);
        Rect src = new Rect(x, y, (int) br.x, (int) br.y);
        Rect tgt = new Rect(0, 0, wi, he);
        Bitmap crop = Bitmap.createBitmap(wi, he, Bitmap.Config.ARGB_8888);
        Bitmap panel = mDrawPanel.getPanelBitmap();
        Canvas canvas = new Canvas(crop);
        canvas.drawBitmap(panel, src, tgt, new Paint());
        // The panel bitmap is recycled as soon as its pixels are copied, so it must not be used
        // after this point.
        panel.recycle();
        return crop;
    }

    /**
     * 结束裁剪并获得裁剪结果
     *
     * @param complete true: 结束并且获取裁剪结果, 否则直接结束
     * @return 图片(不获取裁剪结果时为空，未启动裁剪时为全景图)
     */
    @Nullable
    public Bitmap endCrop(boolean complete) {
        // When no crop is running, the full panel bitmap comes back even if `complete` is false.
        if (!cropping) return mDrawPanel.getPanelBitmap();
        Bitmap bitmap = null;
        // The result must be taken before `cropping` is cleared, because getCrop returns the full
        // panel once cropping is off.
        if (complete) bitmap = getCrop();
        checkModuleMe(false);
        cropping = false;
        // Redraws so the mask disappears right away.
        mDrawPanel.updateCurrentDraw();
        return bitmap;
    }
    //endregion

    //region ================================ 图形绘制

    // 点击次数
    private int clickCount = 0;
    /**
     * Whether the current gesture has passed TOUCH_TOLERANCE; it decides between tap and drag
     * handling.
     */
    private boolean moved = false;

    @Override
    public boolean OnTouchEvent(DrawPanel.WBMotionEvent wbMotionEvent) {
        // The return value reports whether the event was consumed; it also gates the redraw and
        // onChanged below.
        boolean res = true;
        if (!cropping) return isSelected();
        MotionEvent event = wbMotionEvent.getRawMotionEvent();
        // 获得触点坐标
        PointF movePoint = new PointF(event.getX(), event.getY());
        // 初始化
        if (lastPoint == null) lastPoint = movePoint;
        // Lazy initialization gives the delta and tolerance math a base point even if a move
        // arrives before any down.
        if (firstPoint == null) firstPoint = movePoint;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // In the select phase a press only records the anchor; nothing is drawn until the
                // finger moves.
                if (isSelect) {
                    moved = false;
                    firstPoint = movePoint;
                } else {
                    // In the adjust phase, onDown picks the handle or region; onBegin fires only
                    // when that press is consumed.
                    boolean onDown = onDown(movePoint);
                    res = onDown;
                    if (onDown && onAreaSelectListener != null)
                        onAreaSelectListener.onBegin();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (isSelect) {
                    if (!moved) {
                        // For example, from (100,100) a move to (103,105) has dy = 5 > 4, so it
                        // counts as a drag and clears the tap count, so a drag after a tap is not
                        // counted as a click.
                        if (Math.abs(movePoint.x - firstPoint.x) > TOUCH_TOLERANCE
                                || Math.abs(movePoint.y - firstPoint.y) > TOUCH_TOLERANCE) {
                            moved = true;
                            clickCount = 0;
                        }
                    }
                    // While dragging, the rectangle follows the finger from the anchor and may be
                    // inverted until release.
                    if (moved) {
                        area.left = firstPoint.x;
                        area.top = firstPoint.y;
                        area.right = movePoint.x;
                        area.bottom = movePoint.y;
                    }
                    res = true;
                } else {
                    boolean onMove = onMove(wbMotionEvent);
                    res = onMove;
                    if (onMove && onAreaSelectListener != null) {
                        this.onAreaSelectListener.onChanging(DrawTool.adjustDirection(area));
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (isSelect) {
                    if (!moved) { // 点击
                        if (clickCount == 0) {
                            // The first tap schedules a background task that resets the count
                            // after 500 ms; a second tap inside that window reaches a count of 2.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() { // 给予0.5s的时间处理重复点击
                                @Override
                                public void run() {
                                    clickCount = 0;
                                    timer.cancel();
                                }
                            }, 500);
                        }
                        ++clickCount;
                        // This break leaves the whole switch, so a single tap skips the
                        // normalization and onChanged below.
                        if (clickCount < 2) break; // 直到第二次
                        // 双击直接全选中当前页面
                        int w = panelCurrentCanvas.getWidth();
                        int h = panelCurrentCanvas.getHeight();
                        // A double tap selects the full canvas and moves straight to the adjust
                        // phase.
                        area = new RectF(0, 0, w, h);
                        isSelect = false;
                        clickCount = 0;
                    } else {
                        // At the end of a drag, the rectangle spans from the anchor to the release
                        // point and handles become active.
                        area.left = firstPoint.x;
                        area.top = firstPoint.y;
                        area.right = movePoint.x;
                        area.bottom = movePoint.y;
                        isSelect = false;
                    }
                    res = true;
                } else {
                    res = onUp(wbMotionEvent);
                }
                // 修正rect，防止翻转等
                area = DrawTool.adjustDirection(area);
                if (area.width() < minWidth) area.right = area.left + minWidth;
                if (area.height() < minHeight) area.bottom = area.top + minHeight;
                // 防止rect超边界
                if (area.left < 0) area.offset(-area.left, 0);
                int canvasWidth = panelCurrentCanvas.getWidth();
                if (area.right > canvasWidth) area.offset(canvasWidth - area.right, 0);
                if (area.top < 0) area.offset(0, -area.top);
                int canvasHeight = panelCurrentCanvas.getHeight();
                if (area.bottom > canvasHeight) area.offset(0, canvasHeight - area.bottom);
                // Listeners get the final rectangle only when the up was consumed.
                if (res && onAreaSelectListener != null) this.onAreaSelectListener.onChanged(area);
            }
            break;
        }
        // `lastPoint` is updated even when the event was not consumed, so the next delta starts
        // from this event.
        if (res) mDrawPanel.updateCurrentDraw();
        lastPoint = movePoint;
        return res;
    }

    /**
     * Tests the corner handles in a fixed order (left-top, right-top, left-bottom, right-bottom)
     * and keeps the first hit, which matters when a small rectangle makes corners overlap.
     */
    private boolean checkAnglePoint(PointF movePoint) {
        boolean res = false;
        if (DrawTool.isInner(getLeftTopControlRect(), movePoint)) {
            isPoint = IsPoint.LEFT_TOP;
            res = true;
        } else if (DrawTool.isInner(getRightTopControlRect(), movePoint)) {
            isPoint = IsPoint.RIGHT_TOP;
            res = true;
        } else if (DrawTool.isInner(getLeftBottomControlRect(), movePoint)) {
            isPoint = IsPoint.LEFT_BOTTOM;
            res = true;
        } else if (DrawTool.isInner(getRightBottomControlRect(), movePoint)) {
            isPoint = IsPoint.RIGHT_BOTTOM;
            res = true;
        }
        return res;
    }

    /**
     * Resets the gesture state, then hit-tests in order: edge handles, then corners if enabled,
     * then the interior; a press elsewhere is NONE. In SLIDE mode only the interior is tested. A
     * press inside the area returns false under CROP_PAINT, so the event is not consumed.
     */
    private boolean onDown(PointF movePoint) {
        boolean res = true;
        moved = false;
        lastPoint = movePoint;
        firstPoint = movePoint;
        if (selectMode == SelectMode.CONTROLLER || selectMode == SelectMode.CONTROLLER_SLID) {
            if (DrawTool.isInner(getTopControlRect(), movePoint)) {
                isPoint = IsPoint.TOP;
            } else if (DrawTool.isInner(getRightControlRect(), movePoint)) {
                isPoint = IsPoint.RIGHT;
            } else if (DrawTool.isInner(getBottomControlRect(), movePoint)) {
                isPoint = IsPoint.BOTTOM;
            } else if (DrawTool.isInner(getLeftControlRect(), movePoint)) {
                isPoint = IsPoint.LEFT;
            } else {
                if (enableAngleControls && checkAnglePoint(movePoint)) return true;
                if (DrawTool.isInner(area, movePoint)) {
                    isPoint = IsPoint.CENTER_AREA;
                    if (cropMode == CropMode.CROP_PAINT) res = false;
                } else {
                    isPoint = IsPoint.NONE;
                }
            }
        } else {
            if (DrawTool.isInner(area, movePoint)) {
                isPoint = IsPoint.CENTER_AREA;
                if (cropMode == CropMode.CROP_PAINT) res = false;
            } else {
                isPoint = IsPoint.NONE;
            }
        }
        return res;
    }


    /**
     * Nothing changes until the finger passes the tolerance from `firstPoint`; after that, each
     * move applies the delta since the previous event.
     */
    private boolean onMove(DrawPanel.WBMotionEvent wbMotionEvent) {
        MotionEvent event = wbMotionEvent.getRawMotionEvent();
        // 获得触点坐标
        PointF movePoint = new PointF(event.getX(), event.getY());
        if (!moved) {
            if (Math.abs(firstPoint.x - movePoint.x) > TOUCH_TOLERANCE
                    || Math.abs(firstPoint.y - movePoint.y) > TOUCH_TOLERANCE) {
                moved = true;
            }
        }
        if (!moved) return true;
        // 偏移
        float xOffset = movePoint.x - lastPoint.x;
        float yOffset = movePoint.y - lastPoint.y;
        int canvasWidth = panelCurrentCanvas.getWidth();
        int canvasHeight = panelCurrentCanvas.getHeight();
        // 实现矩形拖动
        controllerMove(xOffset, yOffset, canvasWidth, canvasHeight);
        boolean res = true;
        switch (isPoint) { // 根据点击位置的不同进行矩形的变换
            case TOP:
            case RIGHT:
            case BOTTOM:
            case LEFT:
            case LEFT_TOP:
            case RIGHT_TOP:
            case LEFT_BOTTOM:
            case RIGHT_BOTTOM:
                break;
            case CENTER_AREA: //中间区域
                // Under CROP_PAINT, interior drags are never consumed, and once the finger leaves
                // the area, the area is passed to the event's limit call.
                if (cropMode == CropMode.CROP_PAINT) {
                    res = false;
                    if (!DrawTool.isInner(area, movePoint)) {
                        wbMotionEvent.limit(area);
                    }
                    break;
                }
                if (selectMode == SelectMode.CONTROLLER || selectMode == SelectMode.CONTROLLER_SLID) {
                    // 在边界内上下左右移动
                    if (xOffset > 0 && (area.right + xOffset) > canvasWidth) {
                        xOffset = canvasWidth - area.right;
                    }
                    if (xOffset < 0 && (area.left + xOffset) < 0) {
                        xOffset = -area.left;
                    }
                    if (yOffset > 0 && area.bottom + yOffset > canvasHeight) {
                        yOffset = canvasHeight - area.bottom;
                    }
                    if (yOffset < 0 && (area.top + yOffset) < 0) {
                        yOffset = -area.top;
                    }
                    area.left += xOffset;
                    area.right += xOffset;
                    area.top += yOffset;
                    area.bottom += yOffset;
                } else {
                    // In SLIDE mode an interior drag redraws the rectangle from the anchor instead
                    // of moving it.
                    area.left = firstPoint.x;
                    area.top = firstPoint.y;
                    area.right = movePoint.x;
                    area.bottom = movePoint.y;
                }
                break;
            case NONE:  //所有方向按钮都未被按下
                // A press outside the rectangle draws a new one from the anchor, except in
                // CONTROLLER mode, where it is ignored.
                if (selectMode != SelectMode.CONTROLLER) {
                    area.left = firstPoint.x;
                    area.top = firstPoint.y;
                    area.right = movePoint.x;
                    area.bottom = movePoint.y;
                }
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Moves the grabbed edge or edges by the delta, clamps them to the canvas, then pushes the
     * moved edge back to keep the minimum size. For example, with top 100, bottom 180 and
     * minHeight 100, a +10 drag sets top to 110, and the 70 px height forces top to 80.
     */
    private void controllerMove(float xOffset, float yOffset, int canvasWidth, int canvasHeight) {
        switch (isPoint) { // 根据点击位置的不同进行矩形的边界变换
            case TOP:
                area.top = area.top + yOffset;
                if (area.top < 0) area.top = 0;
                if (area.bottom - area.top < minHeight) {
                    area.top = area.bottom - minHeight;
                }
                break;
            case LEFT:
                area.left = area.left + xOffset;
                if (area.left < 0) area.left = 0;
                if (area.right - area.left < minWidth) {
                    area.left = area.right - minWidth;
                }
                break;
            case BOTTOM:
                area.bottom = area.bottom + yOffset;
                if (area.bottom > canvasHeight) area.bottom = canvasHeight;
                if (area.bottom - area.top < minHeight) {
                    area.bottom = area.top + minHeight;
                }
                break;
            case RIGHT:
                area.right = area.right + xOffset;
                if (area.right > canvasWidth) area.right = canvasWidth;
                if (area.right - area.left < minWidth) {
                    area.right = area.left + minWidth;
                }
                break;
            case LEFT_TOP:
                area.left = area.left + xOffset;
                area.top = area.top + yOffset;
                if (area.left < 0) area.left = 0;
                if (area.top < 0) area.top = 0;
                if (area.right - area.left < minWidth) {
                    area.left = area.right - minWidth;
                }
                if (area.bottom - area.top < minHeight) {
                    area.top = area.bottom - minHeight;
                }
                break;
            case RIGHT_TOP:
                area.right = area.right + xOffset;
                area.top = area.top + yOffset;
                if (area.right > canvasWidth) area.right = canvasWidth;
                if (area.top < 0) area.top = 0;
                if (area.right - area.left < minWidth) {
                    area.right = area.left + minWidth;
                }
                if (area.bottom - area.top < minHeight) {
                    area.top = area.bottom - minHeight;
                }
                break;
            case LEFT_BOTTOM:
                area.left = area.left + xOffset;
                area.bottom = area.bottom + yOffset;
                if (area.left < 0) area.left = 0;
                if (area.bottom > canvasHeight) area.bottom = canvasHeight;
                if (area.right - area.left < minWidth) {
                    area.left = area.right - minWidth;
                }
                if (area.bottom - area.top < minHeight) {
                    area.bottom = area.top + minHeight;
                }
                break;
            case RIGHT_BOTTOM:
                area.right = area.right + xOffset;
                area.bottom = area.bottom + yOffset;
                if (area.right > canvasWidth) area.right = canvasWidth;
                if (area.bottom > canvasHeight) area.bottom = canvasHeight;
                if (area.right - area.left < minWidth) {
                    area.right = area.left + minWidth;
                }
                if (area.bottom - area.top < minHeight) {
                    area.bottom = area.top + minHeight;
                }
                break;
        }
    }

    /**
     * A release without a drag returns false only for an interior press under CROP_PAINT.
     * Otherwise it applies the last delta from the final move to the release point, with the same
     * rules as onMove, then clears `moved` for the next gesture.
     */
    private boolean onUp(DrawPanel.WBMotionEvent wbMotionEvent) {
        if (!moved) return !(isPoint == IsPoint.CENTER_AREA && cropMode == CropMode.CROP_PAINT);
        boolean res = true;
        MotionEvent event = wbMotionEvent.getRawMotionEvent();
        // 获得触点坐标
        PointF lastPointF = new PointF(event.getX(), event.getY());
        // 偏移
        float xOffset = lastPointF.x - lastPoint.x;
        float yOffset = lastPointF.y - lastPoint.y;
        int canvasWidth = panelCurrentCanvas.getWidth();
        int canvasHeight = panelCurrentCanvas.getHeight();
        // 实现矩形拖动
        controllerMove(xOffset, yOffset, canvasWidth, canvasHeight);
        // 根据点击位置的不同进行矩形的变换
        switch (isPoint) {
            case CENTER_AREA: //中间区域
                if (cropMode == CropMode.CROP_PAINT) {
                    res = false;
                    if (!DrawTool.isInner(area, lastPointF))
                        wbMotionEvent.limit(area);
                    break;
                }
                if (selectMode == SelectMode.CONTROLLER || selectMode == SelectMode.CONTROLLER_SLID) {
                    // 在边界内上下左右移动
                    if (xOffset > 0 && (area.right + xOffset) > canvasWidth) {
                        xOffset = canvasWidth - area.right;
                    }
                    if (xOffset < 0 && (area.left + xOffset) < 0) {
                        xOffset = -area.left;
                    }
                    if (yOffset > 0 && area.bottom + yOffset > canvasHeight) {
                        yOffset = canvasHeight - area.bottom;
                    }
                    if (yOffset < 0 && (area.top + yOffset) < 0) {
                        yOffset = -area.top;
                    }
                    area.left += xOffset;
                    area.right += xOffset;
                    area.top += yOffset;
                    area.bottom += yOffset;
                } else {
                    area.left = firstPoint.x;
                    area.top = firstPoint.y;
                    area.right = lastPointF.x;
                    area.bottom = lastPointF.y;
                }
                break;
            case NONE:  //所有方向按钮都未被按下
                if (selectMode != SelectMode.CONTROLLER) {
                    area.left = firstPoint.x;
                    area.top = firstPoint.y;
                    area.right = lastPointF.x;
                    area.bottom = lastPointF.y;
                }
                break;
            default:
                break;
        }
        moved = false;
        return res;
    }

    /**
     * Strokes the outline as a closed path with `rectPaint`, so the dash or solid setting applies.
     */
    private void drawRect(Canvas canvas) {
        Path path = new Path();
        path.moveTo(area.left, area.top);
        path.lineTo(area.right, area.top);
        path.lineTo(area.right, area.bottom);
        path.lineTo(area.left, area.bottom);
        path.close();
        canvas.drawPath(path, rectPaint);
    }

    /**
     * 获取 上的框选控件的位置
     *
     * @return RectF
     */
    private RectF getTopControlRect() {
        RectF rectF = new RectF();
        float oriWidth = area.right - area.left;
        float rectWidth = this.rectWidth > 0 ? this.rectWidth : lineWidth * 3f;
        float controlWidth = minWidth * 0.5f;
        rectF.left = area.left + ((oriWidth - controlWidth) * 0.5f);
        rectF.top = area.top - rectWidth * 0.5f;
        rectF.right = rectF.left + controlWidth;
        rectF.bottom = rectF.top + rectWidth;
        return rectF;
    }

    /**
     * The corner handle is an L shape: a horizontal arm minWidth/4 long and a vertical arm
     * minHeight/4 long, both of handle thickness and starting half a thickness outside the corner
     * so they cover the stroke.
     */
    private RectF[] getLeftTopControlRect() {
        RectF[] rectFs = new RectF[2];
        float rectWidth = this.rectWidth > 0 ? this.rectWidth : lineWidth * 3f;
        float halfWidth = rectWidth * 0.5f;
        float controlWidth = minWidth * 0.25f;
        float controlHeight = minHeight * 0.25f;
        rectFs[0] = new RectF();
        rectFs[1] = new RectF();
        rectFs[0].left = area.left - halfWidth;
        rectFs[0].top = area.top - halfWidth;
        rectFs[0].right = rectFs[0].left + controlWidth;
        rectFs[0].bottom = rectFs[0].top + rectWidth;
        rectFs[1].left = rectFs[0].left;
        rectFs[1].top = rectFs[0].top;
        rectFs[1].right = rectFs[1].left + rectWidth;
        rectFs[1].bottom = rectFs[1].top + controlHeight;
        return rectFs;
    }

    /**
     * 获取 右的框选控件的位置
     *
     * @return RectF
     */
    private RectF getRightControlRect() {
        // The right handle is centered vertically on the right edge, minHeight/2 tall and
        // straddling the edge by half its thickness.
        RectF rectF = new RectF();
        float oriHeight = area.bottom - area.top;
        float rectWidth = this.rectWidth > 0 ? this.rectWidth : lineWidth * 3f;
        float controlHeight = minHeight * 0.5f;
        rectF.left = area.right - rectWidth * 0.5f;
        rectF.top = area.top + ((oriHeight - controlHeight) * 0.5f);
        rectF.right = rectF.left + rectWidth;
        rectF.bottom = rectF.top + controlHeight;
        return rectF;
    }

    /**
     * Mirror of the left-top L: the horizontal arm ends half a thickness past `area.right`, and
     * the vertical arm straddles the right edge.
     */
    private RectF[] getRightTopControlRect() {
        RectF[] rectFs = new RectF[2];
        float rectWidth = this.rectWidth > 0 ? this.rectWidth : lineWidth * 3f;
        float halfWidth = rectWidth * 0.5f;
        float controlWidth = minWidth * 0.25f;
        float controlHeight = minHeight * 0.25f;
        rectFs[0] = new RectF();
        rectFs[1] = new RectF();
        rectFs[0].left = area.right - controlWidth + halfWidth;
        rectFs[0].top = area.top - halfWidth;
        rectFs[0].right = rectFs[0].left + controlWidth;
        rectFs[0].bottom = rectFs[0].top + rectWidth;
        rectFs[1].left = area.right - halfWidth;
        rectFs[1].top = rectFs[0].top;
        rectFs[1].right = rectFs[1].left + rectWidth;
        rectFs[1].bottom = rectFs[1].top + controlHeight;
        return rectFs;
    }

    /**
     * 获取 下的框选控件的位置
     *
     * @return RectF
     */
    private RectF getBottomControlRect() {
        // Same layout as the top handle, centered on the bottom edge.
        RectF rectF = new RectF();
        float oriWidth = area.right - area.left;
        float rectWidth = this.rectWidth > 0 ? this.rectWidth : lineWidth * 3f;
        float controlWidth = minWidth * 0.5f;
        rectF.left = area.left + ((oriWidth - controlWidth) * 0.5f);
        rectF.top = area.bottom - rectWidth * 0.5f;
        rectF.right = rectF.left + controlWidth;
        rectF.bottom = rectF.top + rectWidth;
        return rectF;
    }

    /**
     * L for the bottom-left corner: the vertical arm ends half a thickness below `area.bottom`.
     */
    private RectF[] getLeftBottomControlRect() {
        RectF[] rectFs = new RectF[2];
        float rectWidth = this.rectWidth > 0 ? this.rectWidth : lineWidth * 3f;
        float halfWidth = rectWidth * 0.5f;
        float controlWidth = minWidth * 0.25f;
        float controlHeight = minHeight * 0.25f;
        rectFs[0] = new RectF();
        rectFs[1] = new RectF();
        rectFs[0].left = area.left - halfWidth;
        rectFs[0].top = area.bottom - halfWidth;
        rectFs[0].right = rectFs[0].left + controlWidth;
        rectFs[0].bottom = rectFs[0].top + rectWidth;
        rectFs[1].left = rectFs[0].left;
        rectFs[1].top = area.bottom - controlHeight + halfWidth;
        rectFs[1].right = rectFs[1].left + rectWidth;
        rectFs[1].bottom = rectFs[1].top + controlHeight;
        return rectFs;
    }

    /**
     * 获取 左的框选控件的位置
     *
     * @return RectF
     */
    private RectF getLeftControlRect() {
        // Same layout as the right handle, on the left edge.
        RectF rectF = new RectF();
        float oriHeight = area.bottom - area.top;
        float rectWidth = this.rectWidth > 0 ? this.rectWidth : lineWidth * 3f;
        float controlHeight = minHeight * 0.5f;
        rectF.left = area.left - rectWidth * 0.5f;
        rectF.top = area.top + ((oriHeight - controlHeight) * 0.5f);
        rectF.right = rectF.left + rectWidth;
        rectF.bottom = rectF.top + controlHeight;
        return rectF;
    }

    /**
     * L for the bottom-right corner: both arms end half a thickness past the right and bottom
     * edges.
     */
    private RectF[] getRightBottomControlRect() {
        RectF[] rectFs = new RectF[2];
        float rectWidth = this.rectWidth > 0 ? this.rectWidth : lineWidth * 3f;
        float halfWidth = rectWidth * 0.5f;
        float controlWidth = minWidth * 0.25f;
        float controlHeight = minHeight * 0.25f;
        rectFs[0] = new RectF();
        rectFs[1] = new RectF();
        rectFs[0].left = area.right - controlWidth + halfWidth;
        rectFs[0].top = area.bottom - halfWidth;
        rectFs[0].right = rectFs[0].left + controlWidth;
        rectFs[0].bottom = rectFs[0].top + rectWidth;
        rectFs[1].left = area.right - halfWidth;
        rectFs[1].top = area.bottom - controlHeight + halfWidth;
        rectFs[1].right = rectFs[1].left + rectWidth;
        rectFs[1].bottom = rectFs[1].top + controlHeight;
        return rectFs;
    }


    /**
     * Rounded handles use half the handle thickness as the corner radius; square handles use 0.
     */
    private void drawControls(Canvas canvas) {
        float radius;
        if (roundControls) {
            radius = rectWidth > 0 ? rectWidth * 0.5f : lineWidth * 3f * 0.5f;
        } else {
            radius = 0;
        }
        // 上
        canvas.drawRoundRect(getTopControlRect(), radius, radius, controlsPaint);
        // 右
        canvas.drawRoundRect(getRightControlRect(), radius, radius, controlsPaint);
        // 下
        canvas.drawRoundRect(getBottomControlRect(), radius, radius, controlsPaint);
        // 左
        canvas.drawRoundRect(getLeftControlRect(), radius, radius, controlsPaint);
        if (enableAngleControls) { // 左上角
            RectF[] lt = getLeftTopControlRect();
            canvas.drawRoundRect(lt[0], radius, radius, controlsPaint);
            canvas.drawRoundRect(lt[1], radius, radius, controlsPaint);
            // 右上角
            RectF[] rt = getRightTopControlRect();
            canvas.drawRoundRect(rt[0], radius, radius, controlsPaint);
            canvas.drawRoundRect(rt[1], radius, radius, controlsPaint);
            // 右下角
            RectF[] rb = getRightBottomControlRect();
            canvas.drawRoundRect(rb[0], radius, radius, controlsPaint);
            canvas.drawRoundRect(rb[1], radius, radius, controlsPaint);
            // 左下角
            RectF[] lb = getLeftBottomControlRect();
            canvas.drawRoundRect(lb[0], radius, radius, controlsPaint);
            canvas.drawRoundRect(lb[1], radius, radius, controlsPaint);
        }
    }

    /**
     * Draws into an offscreen layer so the CLEAR paint erases only the mask, not the panel content
     * beneath. The SRC fill replaces the layer with the mask color, the hole is cut, and restore
     * composites the result. Handles appear only in the adjust phase and only in the handle-based
     * select modes.
     */
    private void drawCrop(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // 离屏缓存
        canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        // 设置遮罩
        canvas.drawColor(bgColor, PorterDuff.Mode.SRC);
        // 打洞
        canvas.drawRect(area, rectClearPaint);
        // 绘制本次 Draw
        if (!isSelect || moved) {
            drawRect(canvas);
        } else if (showDoubleClickTip != null) {
            canvas.drawText(showDoubleClickTip, w / 2f, h / 2f, textPaint);
        }
        // 绘制矩形点
        if (!isSelect && (selectMode == SelectMode.CONTROLLER || selectMode == SelectMode.CONTROLLER_SLID)) {
            drawControls(canvas);
        }
        canvas.restore();
    }

    //endregion

    @Override
    public void OnUpdateCurrentDraw() {
        // Draws only while cropping, onto the same canvas the panel renders into.
        if (cropping) drawCrop(panelCurrentCanvas);
    }

    private enum IsPoint {
        TOP, RIGHT, BOTTOM, LEFT,
        CENTER_AREA, NONE,
        LEFT_TOP, RIGHT_TOP,
        LEFT_BOTTOM, RIGHT_BOTTOM
    }

    /**
     * Clamps each edge of `area` into `limit` unless it is already contained. Inverted rectangles
     * are handled without changing their orientation. For example, (−20,10,300,200) inside
     * (0,0,1000,700) becomes (0,10,300,200).
     */
    private void limitArea(RectF area, RectF limit) {
        if (limit.contains(area)) return;
        if (area.left < area.right) {
            if (area.left < limit.left) area.left = limit.left;
            if (area.right > limit.right) area.right = limit.right;
        } else {
            if (area.right < limit.left) area.right = limit.left;
            if (area.left > limit.right) area.left = limit.right;
        }
        if (area.top < area.bottom) {
            if (area.top < limit.top) area.top = limit.top;
            if (area.bottom > limit.bottom) area.bottom = limit.bottom;
        } else {
            if (area.bottom < limit.top) area.bottom = limit.top;
            if (area.top > limit.bottom) area.top = limit.bottom;
        }
    }

    @Override
    public void OnReInit(DrawTool saved, DrawTool current) {
        super.OnReInit(saved, current);
        // After the panel re-initializes, an adjust-phase rectangle is kept within the panel's
        // view size and listeners get the normalized result.
        if (cropping && !isSelect) {
            limitArea(area, new RectF(0, 0, mDrawPanel.getWidth(), mDrawPanel.getHeight()));
            if (onAreaSelectListener != null)
                onAreaSelectListener.onChanged(DrawTool.adjustDirection(area));
        }
    }

    /**
     * ONLY_CROP consumes interior presses so the rectangle can be moved; CROP_PAINT reports them
     * as unconsumed.
     */
    public enum CropMode {ONLY_CROP, CROP_PAINT}

    public enum SelectMode {CONTROLLER, SLIDE, CONTROLLER_SLID}

    public enum LineType {
        SOLID, DASH
    }

    /**
     * onBegin fires on a consumed adjust-phase press, and onChanging on each consumed adjust-phase
     * move with a normalized copy. onChanged fires after a consumed release, and from resetArea,
     * updateArea and OnReInit.
     */
    public interface OnAreaSelectListener {
        void onBegin();

        void onChanging(RectF area);

        void onChanged(RectF area);
    }

}
