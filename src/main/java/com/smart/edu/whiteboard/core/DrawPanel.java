/*
 * Renders a drawable whiteboard as a View built from four equal-sized bitmaps. A background layer
 * holds a fill color plus an optional scaled and rotated image, a saved layer holds committed
 * drawing, a current layer holds work in progress, and a merge layer is rebuilt by onDraw from
 * those three and drawn into mergePosition to give pan and zoom. SubModule instances are mounted
 * by id, get the layer tools at initialization, and receive touch events in a fixed priority
 * order; a bound History is replayed onto the layers whenever notifyChange runs. Layers are
 * created on the first positive onSizeChanged, freed when the view stays GONE, and rebuilt from
 * currentW/currentH and the history when it returns. recycleLock guards every access to them.
 */
package com.smart.edu.whiteboard.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.listener.OnBackgroundImageChangedListener;
import com.smart.edu.whiteboard.listener.OnFinishInitListener;
import com.smart.edu.whiteboard.listener.OnModuleChangedListener;
import com.smart.edu.whiteboard.listener.OnReInitListener;
import com.smart.edu.whiteboard.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DrawPanel extends View {
    /**
     * Process-wide counter handed out by getIdCount, starting at 1 and shared by every DrawPanel
     * instance, so ids from the one-argument mountModule are unique across panels in the process.
     */
    private static long id_count = 1;
    /**
     * Modules keyed by id. Lookups go through this map while every iteration follows subModuleIds,
     * so the two must be updated together, as mountModule does.
     */
    protected LinkedHashMap<Long, SubModule> subModules;
    protected ArrayList<Long> subModuleIds;
    /**
     * Overlay modules that redraw after every history replay or current-draw refresh and see touch
     * events before the current module; maskModule is one more that gets touches before them and
     * redraws after them.
     */
    protected List<SubModule> subMaskModules;
    /**
     * Monitor that serializes creating, recycling and using the layer bitmaps and their DrawTools,
     * so drawing, exports and step replay never touch a bitmap that doRecycle has freed.
     */
    private final Object recycleLock;
    private final Paint mPaint;
    private final ArrayList<OnFinishInitListener> finishInitListeners;
    private final ArrayList<OnReInitListener> reInitListeners;
    private final ArrayList<OnModuleChangedListener> moduleChangedListeners;
    protected Context mContext;
    @Nullable
    private OnBackgroundImageChangedListener backgroundImageChangedListener;
    protected boolean disable = false;
    @ColorInt
    private int bgColor;
    @ColorInt
    private Integer spaceColor;
    private Bitmap bgImg;
    /**
     * Path of the file backing the background image. It is written by the save thread in
     * setBackgroundImage, hence volatile, and is the only source used to reload the image after
     * recycling.
     */
    private volatile String bgPath;
    /**
     * Rotation in degrees, kept in [0, 360) by setBackgroundRotate.
     */
    private float bgRotate;
    private ScaleMode bgScaleMode;
    /**
     * Background layer: bgColor fill plus the placed background image, repainted by drawBg.
     */
    protected Bitmap backBitmap;
    /**
     * Layer for in-progress drawing, erased on ACTION_UP, on selection change and before each
     * refresh.
     */
    protected Bitmap currentBitmap;
    /**
     * Layer for committed drawing; notifyChange rebuilds it by replaying the history.
     */
    protected Bitmap savedBitmap;
    /**
     * Composite of the three layers, rebuilt on every onDraw and then drawn into mergePosition.
     */
    protected Bitmap mergeBitmap;
    /**
     * Tools wrapping the bitmaps above. They are replaced whenever the bitmaps are, and modules
     * get savedCanvas and currentCanvas through OnInit, OnReInit and onCanvasChanged.
     */
    protected DrawTool backCanvas;
    protected DrawTool currentCanvas;
    protected DrawTool savedCanvas;
    protected DrawTool mergeCanvas;
    /**
     * 记录绘制画面的绘制步骤的历史
     */
    private History mHistory;
    private SubModule currentModule;
    protected SubModule maskModule;
    /**
     * True from the first initPanel on and never reset, while isRecycled toggles as the view hides
     * and shows.
     */
    protected boolean isInit = false;
    protected boolean isRecycled = false;
    /**
     * Last laid-out size, used by doReAllocate to rebuild layers of the same size.
     */
    protected int currentW = 0;
    protected int currentH = 0;
    /**
     * Source rectangle in mergeBitmap (the full bitmap once initialized) and destination rectangle
     * in view coordinates; changing only mergePosition pans and zooms without resampling any
     * layer.
     */
    private Rect mergeSrc;
    private RectF mergePosition;
    private boolean invalidateParent;
    /**
     * When true, a size change after initialization rebuilds all layers at the new size; otherwise
     * the panel is only re-centred.
     */
    private boolean onResizedToReInit;
    /**
     * Debounce state for onVisibilityChanged: waiting marks a pending check and visibility holds
     * the latest value that check will act on.
     */
    private boolean waiting;
    private int visibility;

    /**
     * All four constructors set identical defaults: CONTAIN scaling, no rotation, no space color,
     * empty listener lists, then make the view clickable and focusable through init. No bitmaps
     * exist until onSizeChanged reports a positive size.
     */
    public DrawPanel(Context context) {
        super(context);
        recycleLock = new Object();
        subModules = new LinkedHashMap<>();
        subModuleIds = new ArrayList<>();
        subMaskModules = new ArrayList<>();
        mPaint = new Paint();
        bgColor = 0xfff3f3f3;
        spaceColor = null;
        bgImg = null;
        bgRotate = 0f;
        bgScaleMode = ScaleMode.CONTAIN;
        mergeSrc = new Rect();
        mergePosition = new RectF();
        finishInitListeners = new ArrayList<>();
        reInitListeners = new ArrayList<>();
        moduleChangedListeners = new ArrayList<>();
        waiting = false;
        visibility = View.GONE;
        init(context);
    }

    public DrawPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        recycleLock = new Object();
        subModules = new LinkedHashMap<>();
        subModuleIds = new ArrayList<>();
        subMaskModules = new ArrayList<>();
        mPaint = new Paint();
        bgColor = 0xfff3f3f3;
        spaceColor = null;
        bgImg = null;
        bgRotate = 0f;
        bgScaleMode = ScaleMode.CONTAIN;
        mergeSrc = new Rect();
        mergePosition = new RectF();
        finishInitListeners = new ArrayList<>();
        reInitListeners = new ArrayList<>();
        moduleChangedListeners = new ArrayList<>();
        waiting = false;
        visibility = View.GONE;
        init(context);
    }

    public DrawPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recycleLock = new Object();
        subModules = new LinkedHashMap<>();
        subModuleIds = new ArrayList<>();
        subMaskModules = new ArrayList<>();
        mPaint = new Paint();
        bgColor = 0xfff3f3f3;
        spaceColor = null;
        bgImg = null;
        bgRotate = 0f;
        bgScaleMode = ScaleMode.CONTAIN;
        mergeSrc = new Rect();
        mergePosition = new RectF();
        finishInitListeners = new ArrayList<>();
        reInitListeners = new ArrayList<>();
        moduleChangedListeners = new ArrayList<>();
        waiting = false;
        visibility = View.GONE;
        init(context);
    }

    public DrawPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        recycleLock = new Object();
        subModules = new LinkedHashMap<>();
        subModuleIds = new ArrayList<>();
        subMaskModules = new ArrayList<>();
        mPaint = new Paint();
        bgColor = 0xfff3f3f3;
        spaceColor = null;
        bgImg = null;
        bgRotate = 0f;
        bgScaleMode = ScaleMode.CONTAIN;
        mergeSrc = new Rect();
        mergePosition = new RectF();
        finishInitListeners = new ArrayList<>();
        reInitListeners = new ArrayList<>();
        moduleChangedListeners = new ArrayList<>();
        waiting = false;
        visibility = View.GONE;
        init(context);
    }

    public void setInvalidateParent(boolean invalidateParent) {
        this.invalidateParent = invalidateParent;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Also redraws the parent when setInvalidateParent(true) was called and the parent is a
        // View.
        if (invalidateParent && getParent() instanceof View)
            ((View) getParent()).invalidate();
    }

    public boolean isFinishInit() {
        return isInit;
    }

    public void setOnResizedToReInit(boolean onResizedToReInit) {
        this.onResizedToReInit = onResizedToReInit;
    }

    public void addOnFinishInitListener(OnFinishInitListener onFinishInitListener) {
        // Listeners added before initialization are queued and run once from initPanel; after it
        // the callback is posted to the UI queue rather than called inline, so it never runs
        // inside the caller's frame.
        if (isInit) post(onFinishInitListener::onFinish);
        else finishInitListeners.add(onFinishInitListener);
    }

    /**
     * 在DrawPanel的Canvas发生变化时被调用
     *
     * @param onReInitListener 监听器实例
     */
    public void addOnReInitListener(OnReInitListener onReInitListener) {
        reInitListeners.add(onReInitListener);
    }

    /**
     * 移除在DrawPanel的Canvas发生变化时被调用的监听器
     *
     * @param onReInitListener 监听器实例
     * @see #addOnReInitListener(com.smart.edu.whiteboard.listener.OnReInitListener)
     */
    public void removeOnReInitListener(OnReInitListener onReInitListener) {
        reInitListeners.remove(onReInitListener);
    }

    public void addOnModuleChangedListener(OnModuleChangedListener listener) {
        moduleChangedListeners.add(listener);
    }

    public void removeOnModuleChangedListener(OnModuleChangedListener listener) {
        moduleChangedListeners.remove(listener);
    }

    public void setBackgroundImageChangedListener(@Nullable OnBackgroundImageChangedListener backgroundImageChangedListener) {
        this.backgroundImageChangedListener = backgroundImageChangedListener;
    }

    public int getBgColor() {
        return bgColor;
    }

    public Integer getSpaceColor() {
        return spaceColor;
    }

    public Bitmap getBgImg() {
        return bgImg;
    }

    public String getBgPath() {
        return bgPath;
    }

    public ScaleMode getBgScaleMode() {
        return bgScaleMode;
    }

    public boolean isRecycled() {
        return isRecycled;
    }

    public void setEnable(boolean enable) {
        disable = !enable;
    }

    public void setMaskModule(@Nullable SubModule subModule) {
        maskModule = subModule;
    }

    public void addSubMaskModule(@NonNull SubModule subModule) {
        subMaskModules.add(subModule);
    }

    public void removeSubMaskModule(@NonNull SubModule subModule) {
        subMaskModules.remove(subModule);
    }

    public void setOnHistoryStatusChangeListener(History.OnHistoryStatusChangeListener onHistoryStatusChangeListener) {
        // Has no effect until bindHistory has been called, so the history must be bound first.
        if(mHistory != null) mHistory.setOnHistoryStatusChangeListener(onHistoryStatusChangeListener);
    }

    public void setSpaceColor(@ColorInt @Nullable Integer color) {
        spaceColor = color;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        bgColor = color;
        drawBg();
    }

    /**
     * 设置空白画板的背景图片，这个图片会被复制到 saveTo 所指的文件位置上
     *
     * @param bitmap 背景图片
     * @param saveTo 保存路径
     */
    public void setBackgroundImage(Bitmap bitmap, File saveTo) {
        setBackgroundImage(bitmap, ScaleMode.CONTAIN, saveTo);
    }

    public void setBackgroundRotate(float degree) {
        // The angle is normalized into [0, 360): -90 becomes 270 and 450 becomes 90. An unchanged
        // angle returns early with no redraw or callback. The listener gets the in-memory bitmap
        // when present, otherwise the path.
        float deg = degree % 360f;
        if (deg < 0f) deg += 360f;
        if(deg == bgRotate) return;
        bgRotate = deg;
        drawBg();
        if (backgroundImageChangedListener != null)
            backgroundImageChangedListener.OnBackgroundImageChanged(
                    true,
                    bgImg == null ? bgPath : bgImg,
                    deg
            );
    }

    public float getBackgroundRotate() {
        return bgRotate;
    }

    /**
     * 设置空白画板的背景图片，这个图片会被复制到 saveTo 所指的文件位置上
     *
     * @param bitmap    背景图片
     * @param scaleMode 缩放适配模式
     * @param saveTo    保存路径
     */
    public void setBackgroundImage(Bitmap bitmap, ScaleMode scaleMode, File saveTo) {
        // Returning on the same instance matters because the old bitmap is recycled next, which
        // here would be the bitmap just passed in.
        if (bitmap == bgImg) return;
        if (bgImg != null) bgImg.recycle();
        bgImg = bitmap;
        bgScaleMode = scaleMode;
        drawBg();
        if (backgroundImageChangedListener != null)
            backgroundImageChangedListener.OnBackgroundImageChanged(false, bitmap, bgRotate);
        // The JPEG is written from a private ARGB_8888 copy, so the save thread never reads bgImg,
        // which a later setter or doRecycle may recycle. bgPath changes only after a successful
        // write on that thread, so a read right after this call can still return the previous
        // path.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        new Thread(() -> {
            if (copy == null) return;
            try (FileOutputStream out = new FileOutputStream(saveTo)) {
                copy.compress(Bitmap.CompressFormat.JPEG, 100, out);
                bgPath = saveTo.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                copy.recycle();
            }
        }).start();
    }

    public void setBackgroundImage(Bitmap bitmap) {
        setBackgroundImage(bitmap, ScaleMode.CONTAIN);
    }

    public void setBackgroundImage(Bitmap bitmap, ScaleMode scaleMode) {
        // When a backing file already exists, the new image is written over that same file through
        // the saving overload. Otherwise it lives only in memory and does not come back after a
        // recycle, because doReAllocate reloads only from bgPath.
        if (bgPath != null) {
            setBackgroundImage(bitmap, scaleMode, new File(bgPath));
            return;
        }
        if (bitmap == bgImg) return;
        bgScaleMode = scaleMode;
        if (bgImg != null) bgImg.recycle();
        bgImg = bitmap;
        drawBg();
        if (backgroundImageChangedListener != null)
            backgroundImageChangedListener.OnBackgroundImageChanged(false, bitmap, bgRotate);
    }

    /**
     * 缩放画板，在对画板进行变换时并不会导致画板内容的实际大小发生变化，它只是通过调整画板显示的区域达到缩放的目的
     *
     * @param center 缩放中心
     * @param scale  缩放参数
     */
    public void scalePanel(PointF center, float scale) {
        scalePanel(center, scale, scale);
    }

    /**
     * 缩放画板，在对画板进行变换时并不会导致画板内容的实际大小发生变化，它只是通过调整画板显示的区域达到缩放的目的
     *
     * @param center 缩放中心
     * @param scaleX x轴的缩放参数
     * @param scaleY y轴的缩放参数
     */
    public void scalePanel(PointF center, float scaleX, float scaleY) {
        // Only the destination rectangle changes: both corners are scaled about center through
        // DrawTool.scalePoint, and calcPointOfPanel divides by the new width and height ratios, so
        // touch mapping follows automatically.
        PointF xy1 = DrawTool.scalePoint(new PointF(mergePosition.left, mergePosition.top), center, scaleX, scaleY);
        PointF xy2 = DrawTool.scalePoint(new PointF(mergePosition.right, mergePosition.bottom), center, scaleX, scaleY);
        mergePosition.left = xy1.x;
        mergePosition.top = xy1.y;
        mergePosition.right = xy2.x;
        mergePosition.bottom = xy2.y;
        postInvalidate();
    }

    /**
     * 移动画板
     *
     * @param dx 要移动的x像素
     * @param dy 要移动的y像素
     */
    public void movePanel(float dx, float dy) {
        mergePosition.left += dx;
        mergePosition.top += dy;
        mergePosition.right += dx;
        mergePosition.bottom += dy;
        postInvalidate();
    }

    /**
     * 重置画板变换
     */
    public void resetPanelTransform() {
        // Requires initialized layers, since it reads mergeBitmap's size.
        mergePosition.left = 0f;
        mergePosition.top = 0f;
        mergePosition.right = mergeBitmap.getWidth();
        mergePosition.bottom = mergeBitmap.getHeight();
        postInvalidate();
    }

    public boolean havePanelTransform() {
        // Compares exactly with the untransformed rectangle that initPanel sets; requires
        // mergeBitmap to exist.
        return !(mergePosition.left == 0f &&
                mergePosition.top == 0f &&
                mergePosition.right == mergeBitmap.getWidth() &&
                mergePosition.bottom == mergeBitmap.getHeight());
    }

    public boolean havingContents() {
        // A background image or path counts as content here. With no bound history, both this and
        // the next method report false even if a background is set.
        if(mHistory == null) return false;
        return bgImg != null || bgPath != null || mHistory.isUndoAble();
    }

    public boolean havingContentsWithoutBg() {
        if(mHistory == null) return false;
        return mHistory.isUndoAble();
    }

    public void setBackgroundImage(String bgPath) {
        setBackgroundImage(bgPath, ScaleMode.CONTAIN);
    }

    /**
     * 设置一个背景图片路径。DrawPanel会延迟加载位图到内存中。
     * 这会让初始化快一点。
     *
     * @param bgPath 图片路径。注意此路径不会被复制。
     */
    public void setBackgroundImage(String bgPath, ScaleMode scaleMode) {
        // A null path drops the image reference and repaints only the fill color, under
        // recycleLock so the back layer cannot be freed meanwhile; no listener call is made in
        // that case. A non-null path is decoded now when initialized, otherwise later by
        // initPanel.
        this.bgPath = bgPath;
        if (bgPath == null) {
            bgImg = null;
            synchronized (recycleLock) {
                if (isInit && !isRecycled) backBitmap.eraseColor(bgColor);
            }
            return;
        }
        bgScaleMode = scaleMode;
        readBgImg();
        if (backgroundImageChangedListener != null)
            backgroundImageChangedListener.OnBackgroundImageChanged(false, bgPath, bgRotate);
    }

    protected void readBgImg() {
        // Decodes on the caller's thread. Before initialization it does nothing, and initPanel
        // decodes the path instead.
        if (isInit && bgPath != null) {
            //noinspection DataFlowIssue
            bgImg = BitmapFactory.decodeFile(bgPath);
            drawBg();
        }
    }

    /**
     * 绑定一个History实例进DrawPanel时，子模块的制作流程将交给History管理。
     * <p>
     * 调用SubModule.OnUpdateCurrentDraw方法来显示画面但是不产生步骤
     * <p>
     * 调用History.addStep(SubModuleStep step)方法产生一个步骤并且使其永久保存在历史纪录中
     *
     * @param history 一个History实例
     */
    public void bindHistory(History history) {
        this.mHistory = history;
    }

    /**
     * 获取DrawPanel的单一式导出
     *
     * @return 绘制背景后的Bitmap数据
     */
    public Bitmap getPanelBitmap(int width, int height) {
        // Before initialization, returns a plain bgColor-filled RGB_565 bitmap of the requested
        // size.
        if (!isInit) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.eraseColor(bgColor);
            return bitmap;
        }
        // Recycled layers are rebuilt for this export and freed again afterwards. doReAllocate and
        // doRecycle leave isRecycled untouched, so the panel's state is unchanged by the export.
        synchronized (recycleLock) {
            boolean reRecycle = isRecycled();
            if (reRecycle) {
                doReAllocate();
            }
            //原生尺寸大小
            Rect src = new Rect(0, 0, mergeBitmap.getWidth(), mergeBitmap.getHeight());
            //新的绘制大小和绘制位置
            RectF dst = new RectF();
            // Fits the layers inside the requested size, keeping their aspect ratio and centring
            // them. For example, 1920x1080 into 800x800 gives ratios 2.4 and 1.35, so width
            // governs: h = 1080 / 2.4 = 450 and top = (800 - 450) / 2 = 175, giving dst
            // 0,175,800,625.
            float srcWPxH = src.width() / (float) width;
            float srcHPxW = src.height() / (float) height;
            if (srcWPxH > srcHPxW) {
                //以宽度为基准
                //按照原图比例计算高度
                float h = src.height() / srcWPxH;
                dst.top = (height - h) / 2f;
                dst.bottom = dst.top + h;
                dst.left = 0f;
                dst.right = width;
            } else {
                //以高度为基准
                float w = src.width() / srcHPxW;
                dst.top = 0f;
                dst.bottom = height;
                dst.left = (width - w) / 2f;
                dst.right = dst.left + w;
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            result.eraseColor(bgColor);
            // Only the back and saved layers are drawn, so in-progress drawing is left out.
            canvas.drawBitmap(backBitmap, src, dst, null);
            canvas.drawBitmap(savedBitmap, src, dst, null);
            if (reRecycle) {
                doRecycle();
            }
            return result;
        }
    }

    /**
     * 获取DrawPanel的单一式导出
     *
     * @return 绘制背景后的Bitmap数据
     */
    @NonNull
    public Bitmap getPanelBitmap() throws UnsupportedOperationException {
        // Full-size export of the background and saved layers, without the current layer and
        // without pan or zoom.
        if (!isInit)
            throw new UnsupportedOperationException("没有初始化不能调用");
        synchronized (recycleLock) {
            Bitmap result;
            if (!isRecycled()) {
                result = Bitmap.createBitmap(mergeBitmap.getWidth(), mergeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                result.eraseColor(bgColor);
                canvas.drawBitmap(backBitmap, 0, 0, null);
                canvas.drawBitmap(savedBitmap, 0, 0, null);
            } else {
                doReAllocate();
                result = Bitmap.createBitmap(mergeBitmap.getWidth(), mergeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                result.eraseColor(bgColor);
                canvas.drawBitmap(backBitmap, 0, 0, null);
                canvas.drawBitmap(savedBitmap, 0, 0, null);
                doRecycle();
            }
            return result;
        }
    }

    @Nullable
    public Bitmap getPanelBitmapOfWritingArea(int minWidth, int minHeight) {
        if (!isInit)
            throw new UnsupportedOperationException("没有初始化不能调用");
        synchronized (recycleLock) {
            boolean reRecycle = isRecycled();
            if (reRecycle) doReAllocate();
            // The export region is the union of the work areas reported by the saved and back
            // tools; null is returned when neither reports one.
            Rect src = savedCanvas.getWorkArea();
            Rect srcB = backCanvas.getWorkArea();
            if (src == null) {
                if (srcB == null) {
                    if (reRecycle) doRecycle();
                    return null;
                }
                else src = srcB;
            } else {
                if (srcB != null) {
                    if (srcB.left < src.left) src.left = srcB.left;
                    if (srcB.top < src.top) src.top = srcB.top;
                    if (srcB.right > src.right) src.right = srcB.right;
                    if (srcB.bottom > src.bottom) src.bottom = srcB.bottom;
                }
            }
            int bw = mergeBitmap.getWidth();
            int bh = mergeBitmap.getHeight();
            // A region that is too small grows by the same amount on each side. Integer halving
            // leaves an odd shortfall one pixel short: width 101 with minWidth 300 grows by 99 per
            // side to 299.
            if (src.width() < minWidth) {
                int dw = (minWidth - src.width()) / 2;
                src.left -= dw;
                src.right += dw;
            }
            if (src.height() < minHeight) {
                int dh = (minHeight - src.height()) / 2;
                src.top -= dh;
                src.bottom += dh;
            }
            // The region is then shifted, not shrunk, back inside the bitmap, first away from the
            // right and bottom edges, then away from the left and top. For example, right = 2000
            // in a 1920-wide bitmap moves both edges left by 80.
            if (src.right > bw) {
                int off = src.right - bw;
                src.left -= off;
                src.right -= off;
            }
            if (src.bottom > bh) {
                int off = src.bottom - bh;
                src.top -= off;
                src.bottom -= off;
            }
            if (src.left < 0) {
                int off = -src.left;
                src.left += off;
                src.right += off;
            }
            if (src.top < 0) {
                int off = -src.top;
                src.top += off;
                src.bottom += off;
            }
            Bitmap result = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            result.eraseColor(bgColor);
            Rect dst = new Rect(0, 0, src.width(), src.height());
            canvas.drawBitmap(backBitmap, src, dst, null);
            canvas.drawBitmap(savedBitmap, src, dst, null);
            if (reRecycle) {
                doRecycle();
            }
            return result;
        }
    }

    /**
     * Captures what the view shows, including the View background drawable, spaceColor, pan, zoom
     * and the current layer, by running draw on an offscreen canvas. onDraw takes recycleLock
     * again, which works because Java monitors are reentrant.
     */
    public Bitmap getPanelBitmapOfView() {
        if (!isInit)
            throw new UnsupportedOperationException("没有初始化不能调用");
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Drawable background = getBackground();
        Canvas canvas = new Canvas(result);
        if (background != null) {
            background.draw(canvas);
        }
        synchronized (recycleLock) {
            if (!isRecycled()) {
                draw(canvas);
            } else {
                doReAllocate();
                draw(canvas);
                doRecycle();
            }
            return result;
        }
    }

    /**
     * Like getPanelBitmapOfView, but composes only the back and saved layers through the current
     * mergeSrc and mergePosition, leaving out in-progress drawing.
     */
    public Bitmap getPanelBitmapOfViewWithOutCurrent() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Drawable background = getBackground();
        Canvas canvas = new Canvas(result);
        if (background != null) {
            background.draw(canvas);
        }
        if (spaceColor != null) {
            canvas.drawColor(spaceColor);
        }
        synchronized (recycleLock) {
            if (!isRecycled()) {
                canvas.drawBitmap(backBitmap, mergeSrc, mergePosition, mPaint);
                canvas.drawBitmap(savedBitmap, mergeSrc, mergePosition, mPaint);
            } else {
                doReAllocate();
                canvas.drawBitmap(backBitmap, mergeSrc, mergePosition, mPaint);
                canvas.drawBitmap(savedBitmap, mergeSrc, mergePosition, mPaint);
                doRecycle();
            }
        }
        return result;
    }

    /**
     * Copies mergeBitmap, which holds the composite from the last onDraw, so in-progress drawing
     * is included.
     */
    public Bitmap getPanelBitmapWithCurrent() {
        synchronized (recycleLock) {
            Bitmap result;
            if (!isRecycled()) {
                result = Bitmap.createBitmap(mergeBitmap);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(mergeBitmap, 0, 0, null);
            } else {
                doReAllocate();
                result = Bitmap.createBitmap(mergeBitmap);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(mergeBitmap, 0, 0, null);
                doRecycle();
            }
            return result;
        }
    }

    /**
     * 有效绘图的图层，所有当前正在绘制的内容都会被绘制到这个图层上。如果要进行编辑，应该从此处获取图层
     */
    @Nullable
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * 储存绘图的图层，一旦结束绘制，当前图层（currentBitmap）会被拷贝至此。如果要清屏，应该从此处开始清理
     */
    @Nullable
    public Bitmap getSavedBitmap() {
        return savedBitmap;
    }

    /**
     * 添加一个Step给历史。
     * <p>
     * DrawPanel需要绑定一个History才能正常运行
     *
     * @param step 一个步骤实例
     */
    public synchronized void addStep(SubModuleStep step) {
        // The step is recorded even while layers are recycled or not yet created. It is drawn at
        // once only when they are live; otherwise it appears when doReAllocate replays the
        // history. The lock order is this, then recycleLock, the same as in recycle and
        // reAllocate.
        if (mHistory != null) {
            mHistory.addStep(step);
            synchronized (recycleLock) {
                if (isInit && !isRecycled) {
                    step.getSubModule().OnDraw(step.getId());
                    postInvalidate();
                }
            }
        }
    }

    /**
     * 删除一个Step，重绘面板，这不会破坏Step的顺序
     *
     * @param step 要删除的Step实例
     */
    public synchronized void removeStep(SubModuleStep step) {
        if (mHistory != null) {
            // Unlike addStep, removal needs a full replay, so notifyChange rebuilds both layers
            // from the remaining steps.
            mHistory.removeStep(step);
            notifyChange();
        }
    }

    /**
     * 获得当前唯一的long型id
     */
    public static synchronized long getIdCount() {
        // Returns the counter and then increments it, so the first id is 1.
        return id_count++;
    }

    /**
     * 在DrawPanel中安装一个子模块，注意此时还没有初始化，子模块不能进行绘制
     *
     * @param subModule 子模块实例
     */
    public Long mountModule(SubModule subModule) {
        // The first module mounted becomes current. Modules get OnInit only inside initPanel, so a
        // module mounted after initialization receives its tools only at the next reallocation or
        // re-initialization.
        if (subModuleIds.size() == 0) {
            currentModule = subModule;
        }
        long id = getIdCount();
        subModule.setId(id);
        subModuleIds.add(id);
        subModules.put(id, subModule);
        return id;
    }

    /**
     * 在DrawPanel中安装一个子模块，注意此时还没有初始化，子模块不能进行绘制
     *
     * @param subModule 子模块实例
     */
    public Long mountModule(SubModule subModule, Long id) {
        // Uses the caller's id without touching the shared counter. Reusing an id replaces the map
        // entry while the id list holds it twice, so iterations over modules visit that module
        // twice.
        if (subModuleIds.size() == 0) {
            currentModule = subModule;
        }
        subModule.setId(id);
        subModuleIds.add(id);
        subModules.put(id, subModule);
        return id;
    }

    @Nullable
    public SubModule getSubModule(Class<?> className) {
        // Matches the exact class in mount order; subclasses of className are not matched.
        for (long id : subModuleIds) {
            SubModule subModule = subModules.get(id);
            if (subModule != null && subModule.getClass() == className)
                return subModule;
        }
        return null;
    }

    public HashMap<Long, SubModule> getSubModules() {
        return subModules;
    }

    public ArrayList<Long> getSubModuleIds() {
        return subModuleIds;
    }

    @Nullable
    public History getHistory() {
        return mHistory;
    }

    /**
     * 撤销一次绘制步骤，这会导致当前的撤销记录被用作于重做
     *
     * @return 是否执行了撤销
     */
    public boolean undo() {
        if (mHistory != null) {
            boolean result = mHistory.undo();
            // notifyChange runs even when nothing was undone, so the layers are rebuilt either
            // way; redo behaves the same.
            notifyChange();
            return result;
        }
        return false;
    }

    /**
     * 重做一次绘制步骤，这会导致当前的重做记录被用作于撤销
     *
     * @return 是否执行了重做
     */
    public boolean redo() {
        if (mHistory != null) {
            boolean result = mHistory.redo();
            notifyChange();
            return result;
        }
        return false;
    }

    /**
     * 清屏，不清空背景
     */
    public void clear() {
        clear(false);
    }

    /**
     * 清屏
     *
     * @param clearBackground 是否清空背景图
     */
    public void clear(boolean clearBackground) {
        History histories = getHistory();
        // History is cleared before modules get onClear, and the final notifyChange replays the
        // now-empty history so both drawing layers end up blank. Clearing the background drops the
        // image and path and refills the back layer with bgColor, without a listener call.
        if (histories != null)
            histories.clearAll();
        if (clearBackground) {
            bgPath = null;
            bgImg = null;
            if (backBitmap != null)
                backBitmap.eraseColor(bgColor);
        }
        for (long id : subModuleIds) {
            SubModule module = subModules.get(id);
            //当id不存在时，返回值是null
            if (module == null) continue;
            module.onClear();
        }
        notifyChange();
    }

    /**
     * 如果进行了步骤变更，请调用此方法
     */
    public void notifyChange() {
        synchronized (recycleLock) {
            // Acts only with a bound history and live layers. The current and saved layers are
            // erased, every recorded step is replayed by drawAllCurrent, and then the mask modules
            // redraw their overlays on top, sub masks first and maskModule last.
            if (isInit && !isRecycled) {
                if (mHistory != null) {
                    currentBitmap.eraseColor(Color.TRANSPARENT);
                    savedCanvas.eraseColor(Color.TRANSPARENT);
                    mHistory.drawAllCurrent();
                    for (SubModule subModule : subMaskModules) {
                        subModule.OnUpdateCurrentDraw();
                    }
                    if (maskModule != null) maskModule.OnUpdateCurrentDraw();
                    postInvalidate();
                }
            }
        }
    }

    /**
     * 刷新当前子模块的当前绘图，会导致画面的重绘
     */
    public void updateCurrentDraw() {
        synchronized (recycleLock) {
            // Rebuilds only the current layer and leaves saved drawing intact: the current module
            // draws first, then its controller when it is controlled, then the sub mask modules
            // and finally maskModule.
            if (isInit && !isRecycled && currentModule != null) {
                currentBitmap.eraseColor(Color.TRANSPARENT);
                currentModule.OnUpdateCurrentDraw();
                if (currentModule.beControlled()) {
                    SubModule module = currentModule.getController();
                    if (module != null) module.OnUpdateCurrentDraw();
                }
                for (SubModule subModule : subMaskModules) {
                    subModule.OnUpdateCurrentDraw();
                }
                if (maskModule != null) maskModule.OnUpdateCurrentDraw();
                postInvalidate();
            }
        }
    }

    /**
     * 获取当前或最近使用的模块
     */
    public SubModule getCurrentModule() {
        return currentModule;
    }

    @Nullable
    public RectF getBackgroundPaddings() {
        // Returns the gaps between the background image's area and the layer edges as left, top,
        // right and bottom. They are negative where CENTER_CROP lets the image overflow. Returns
        // null without layers or without an image.
        RectF target = calculateBackgroundTargetArea();
        if (target == null) return null;
        return new RectF(
                target.left,
                target.top,
                backBitmap.getWidth() - target.right,
                backBitmap.getHeight() - target.bottom
        );
    }

    @Nullable
    public RectF getBackgroundArea() {
        return calculateBackgroundTargetArea();
    }

    public void selectModule(Long id) {
        // Selecting the current id again only calls OnSelectedAgain, with no layer erase and no
        // listener call.
        if (currentModule != null && id.equals(currentModule.getId())) {
            currentModule.OnSelectedAgain();
            return;
        }
        if (currentBitmap != null)
            currentBitmap.eraseColor(Color.TRANSPARENT);
        if (currentModule != null) {
            if (currentModule.beControlled()) {
                SubModule module = currentModule.getController();
                if (module != null) module.OnUnSelected();
            }
            currentModule.OnUnSelected();
        }
        // If no mounted module has the id, currentModule stays the previous, already unselected
        // module, and listeners receive it as both old and new.
        SubModule save = currentModule;
        for (Long mId : subModuleIds) {
            SubModule module = subModules.get(mId);
            if (module == null) continue;
            if (mId.equals(id)) {
                module.OnSelected();
                currentModule = module;
                break;
            }
        }
        for (OnModuleChangedListener listener : moduleChangedListeners) {
            listener.OnModuleChanged(save, currentModule);
        }
        // maskModule is unselected whenever it is not the newly selected module; then all mask
        // overlays redraw on the cleared current layer.
        if (maskModule != null && currentModule != maskModule) maskModule.OnUnSelected();
        for (SubModule subModule : subMaskModules) {
            subModule.OnUpdateCurrentDraw();
        }
        if (maskModule != null) maskModule.OnUpdateCurrentDraw();
        postInvalidate();
    }

    private void init(Context context) {
        ScreenUtil.init(context);
        //启用View函数
        this.mContext = context;
        this.setClickable(true);
        this.setFocusable(true);
    }

    /**
     * Frees every layer and the background image and drops all tools. Modules first get null tools
     * through onCanvasChanged and then onRecycle, so they must not draw until reallocated. Callers
     * hold recycleLock.
     */
    private void doRecycle() {
        if (bgImg != null) bgImg.recycle();
        if (backBitmap != null) backBitmap.recycle();
        if (currentBitmap != null) currentBitmap.recycle();
        if (savedBitmap != null) savedBitmap.recycle();
        if (mergeBitmap != null) mergeBitmap.recycle();
        bgImg = null;
        backBitmap = null;
        currentBitmap = null;
        savedBitmap = null;
        mergeBitmap = null;
        backCanvas = null;
        currentCanvas = null;
        savedCanvas = null;
        mergeCanvas = null;
        for (long id : subModuleIds) {
            SubModule module = subModules.get(id);
            if (module == null) continue;
            module.onCanvasChanged(null, null);
            module.onRecycle();
        }
        System.gc();
    }

    /**
     * 主动释放CanvasBitmap的所有资源
     */
    public synchronized void recycle() {
        synchronized (recycleLock) {
            //防止重复释放
            if (isRecycled) {
                return;
            }
            isRecycled = true;
            doRecycle();
        }
    }

    /**
     * Rebuilds the layers at the last known size, reloads the background only from bgPath, hands
     * modules the new tools and replays the history so committed drawing reappears. mergeSrc and
     * mergePosition are not reset, so pan and zoom survive a hide and show.
     */
    private void doReAllocate() {
        backBitmap = Bitmap.createBitmap(currentW, currentH, Bitmap.Config.ARGB_8888);
        currentBitmap = Bitmap.createBitmap(currentW, currentH, Bitmap.Config.ARGB_8888);
        savedBitmap = Bitmap.createBitmap(currentW, currentH, Bitmap.Config.ARGB_8888);
        mergeBitmap = Bitmap.createBitmap(currentW, currentH, Bitmap.Config.ARGB_8888);
        backCanvas = new DrawTool(backBitmap);
        currentCanvas = new DrawTool(currentBitmap, -1);
        savedCanvas = new DrawTool(savedBitmap);
        mergeCanvas = new DrawTool(mergeBitmap, -1);
        readBgImg();
        drawBg();
        for (long id : subModuleIds) {
            SubModule subModule = subModules.get(id);
            if (subModule == null) continue;
            subModule.onCanvasChanged(savedCanvas, currentCanvas);
            subModule.onReAllocate();
        }
        if (mHistory != null)
            mHistory.drawAllCurrent();
    }

    /**
     * 通知CanvasBitmap需要刷新Canvas
     */
    public synchronized void reAllocate() {
        synchronized (recycleLock) {
            // Acts only after recycle; isRecycled is cleared before updateCurrentDraw so that
            // refresh is not skipped by its own guard.
            if (!isRecycled) {
                //防止重复重启
                return;
            }
            doReAllocate();
            isRecycled = false;
            //回流刷新一下渲染
            updateCurrentDraw();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int v) {
        // Ignored before initialization. The first change schedules one check 500 ms later, and
        // further changes only update visibility. The check recycles if the last value was GONE
        // and reallocates otherwise, so INVISIBLE keeps the layers.
        if (!isInit) return;
        visibility = v;
        if (waiting) return;
        waiting = true;
        postDelayed(() -> {
            if (visibility == View.GONE) recycle();
            else reAllocate();
            waiting = false;
        }, 500);
    }

    /**
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before initialization or while recycled. Each frame the merge layer is
        // erased and rebuilt from back, saved and current in that order, then drawn from mergeSrc
        // into mergePosition so pan and zoom apply to the whole composite.
        synchronized (recycleLock) {
            if (isInit && !isRecycled) {
                if (spaceColor != null) {
                    canvas.drawColor(spaceColor);
                }
                mergeBitmap.eraseColor(Color.TRANSPARENT);

                mergeCanvas.drawBitmap(backBitmap, 0, 0, mPaint);
                mergeCanvas.drawBitmap(savedBitmap, 0, 0, mPaint);
                mergeCanvas.drawBitmap(currentBitmap, 0, 0, mPaint);
                canvas.drawBitmap(mergeBitmap, mergeSrc, mergePosition, mPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so initialization waits for a real layout. If recycle was called
        // before the first layout, initPanel's fresh layers are replaced through reAllocate, which
        // also clears the flag.
        if (w > 0 && h > 0) {
            if (!isInit) {
                //初始化比例
                currentW = w;
                currentH = h;
                synchronized (recycleLock) {
                    initPanel(w, h);
                    if (isRecycled) {
                        reAllocate();
                    }
                }
            } else {
                if (onResizedToReInit) {
                    currentW = w;
                    currentH = h;
                    synchronized (recycleLock) {
                        reInitPanel(w, h);
                    }
                } else {
                    // Without re-initialization the layers keep their size, and the panel is
                    // shifted by half the size change to stay centred: width 1000 to 1200 moves it
                    // 100 px right.
                    movePanel((w - oldw) / 2f, (h - oldh) / 2f);
                    postInvalidate();
                }
            }
        }
    }

    @Nullable
    private RectF calculateBackgroundTargetArea() {
        if (backBitmap == null) return null;
        if (bgImg == null) return null;
        int bcW = backCanvas.getWidth();
        int bcH = backCanvas.getHeight();
        Rect bounds = new Rect(0, 0, bgImg.getWidth(), bgImg.getHeight());
        switch (bgScaleMode) {
            case FILL:
                int rotate = (int) bgRotate;
                RectF targetRect;
                // Quarter turns swap the target size. For 90 degrees on a 1000x500 layer the
                // 500x1000 rectangle is centred to 250,-250,750,750, which covers the layer once
                // rotated about its centre.
                if (rotate > 45 && rotate < 135) {
                    bgRotate = 90f;
                    targetRect = new RectF(0, 0, bcH, bcW);
                    targetRect.offset(
                            bcW * 0.5f - targetRect.centerX(),
                            bcH * 0.5f - targetRect.centerY()
                    );
                } else if (rotate > 135 && rotate < 225) {
                    bgRotate = 180f;
                    targetRect = new RectF(0, 0, bcW, bcH);
                } else if (rotate > 225 && rotate < 315) {
                    bgRotate = 270f;
                    targetRect = new RectF(0, 0, bcH, bcW);
                    targetRect.offset(
                            bcW * 0.5f - targetRect.centerX(),
                            bcH * 0.5f - targetRect.centerY()
                    );
                } else {
                    bgRotate = 0f;
                    targetRect = new RectF(0, 0, bcW, bcH);
                }
                return targetRect;
            case CONTAIN:
            case CENTER_CROP:
            default:
                //长宽比
                RectF rotateBounds = new RectF(bounds);
                // The image bounds are rotated first, so 90 or 270 degrees swap width and height
                // before the governing side is chosen. For a 400x300 image at 0 degrees on a
                // 1000x500 layer: 1.33 < 2, so CONTAIN uses 500 / 300 ≈ 1.667, giving 666.7x500
                // with left ≈ 166.7. CENTER_CROP uses 1000 / 400 = 2.5 instead, giving 1000x750
                // with top = -125.
                Matrix matrix = new Matrix();
                matrix.setRotate(bgRotate, rotateBounds.centerX(), rotateBounds.centerY());
                matrix.mapRect(rotateBounds);
                float biW = rotateBounds.width();
                float biH = rotateBounds.height();
                float scale2;
                if (biW / biH > (float) bcW / bcH) {
                    if (bgScaleMode == ScaleMode.CENTER_CROP) scale2 = (float) bcH / biH;
                    else scale2 = (float) bcW / biW;
                } else {
                    if (bgScaleMode == ScaleMode.CENTER_CROP) scale2 = (float) bcW / biW;
                    else scale2 = (float) bcH / biH;
                }
                //在旋转后的区域上进行缩放
                matrix.setScale(scale2, scale2, rotateBounds.centerX(), rotateBounds.centerY());
                matrix.mapRect(rotateBounds);
                float ofLeft = bcW * 0.5f - rotateBounds.centerX();
                float ofTop = bcH * 0.5f - rotateBounds.centerY();
                rotateBounds.offset(ofLeft, ofTop);
                return rotateBounds;
        }
    }

    /**
     * 绘制背景色
     */
    private void drawBg() {
        // Does nothing before the layers exist, and always repaints the fill color first; without
        // an image that is all. The transform is saved and restored, so later users of backCanvas
        // see no leftover rotation or scale.
        if (backBitmap == null) return;
        backBitmap.eraseColor(bgColor);
        if (bgImg == null) return;
        int bcW = backCanvas.getWidth();
        int bcH = backCanvas.getHeight();
        Rect bounds = new Rect(0, 0, bgImg.getWidth(), bgImg.getHeight());
        int saveCount = backCanvas.save();
        switch (bgScaleMode) {
            case FILL:
                int rotate = (int) bgRotate;
                RectF targetRect;
                if (rotate > 45 && rotate < 135) {
                    rotate = 90;
                    targetRect = new RectF(0, 0, bcH, bcW);
                    targetRect.offset(
                            bcW * 0.5f - targetRect.centerX(),
                            bcH * 0.5f - targetRect.centerY()
                    );
                } else if (rotate > 135 && rotate < 225) {
                    rotate = 180;
                    targetRect = new RectF(0, 0, bcW, bcH);
                } else if (rotate > 225 && rotate < 315) {
                    rotate = 270;
                    targetRect = new RectF(0, 0, bcH, bcW);
                    targetRect.offset(
                            bcW * 0.5f - targetRect.centerX(),
                            bcH * 0.5f - targetRect.centerY()
                    );
                } else {
                    rotate = 0;
                    targetRect = new RectF(0, 0, bcW, bcH);
                }
                // FILL stretches the unrotated image into targetRect and rotates the canvas about
                // that rectangle's centre, so at 90 or 270 degrees the swapped rectangle lands
                // exactly on the layer.
                backCanvas.rotate(rotate, targetRect.centerX(), targetRect.centerY());
                backCanvas.drawBitmap(bgImg, bounds, targetRect, null);
                break;
            case CONTAIN:
            case CENTER_CROP:
            default:
                //长宽比
                RectF rotateBounds = new RectF(bounds);
                Matrix matrix = new Matrix();
                matrix.setRotate(bgRotate, rotateBounds.centerX(), rotateBounds.centerY());
                matrix.mapRect(rotateBounds);
                float biW = rotateBounds.width();
                float biH = rotateBounds.height();
                float scale2;
                if (biW / biH > (float) bcW / bcH) {
                    if (bgScaleMode == ScaleMode.CENTER_CROP)
                        scale2 = (float) bcH / biH;
                    else scale2 = (float) bcW / biW;
                } else {
                    if (bgScaleMode == ScaleMode.CENTER_CROP)
                        scale2 = (float) bcW / biW;
                    else scale2 = (float) bcH / biH;
                }
                // Unlike calculateBackgroundTargetArea, the placement rectangle is rebuilt from
                // the unrotated bounds, because the canvas transform applies the rotation itself.
                // The steps are: translate to the scaled rectangle's corner, scale, then rotate
                // about the image centre. The image centre therefore stays at the layer centre
                // while the image turns.
                rotateBounds = new RectF(bounds);
                //进行缩放
                matrix = new Matrix();
                matrix.setScale(scale2, scale2, rotateBounds.centerX(), rotateBounds.centerY());
                matrix.mapRect(rotateBounds);
                float ofLeft = bcW * 0.5f - rotateBounds.centerX();
                float ofTop = bcH * 0.5f - rotateBounds.centerY();
                rotateBounds.offset(ofLeft, ofTop);
                //以左上角为基准点，先移动到rotateBounds的左上角位置
                backCanvas.translate(rotateBounds.left, rotateBounds.top);
                //进行缩放
                backCanvas.scale(scale2, scale2);
                //将图像以中心为基准旋转
                backCanvas.rotate(bgRotate, bounds.centerX(), bounds.centerY());
                //绘制背景
                backCanvas.drawBitmap(bgImg, 0, 0, null);
                break;
        }
        backCanvas.restoreToCount(saveCount);
        postInvalidate();
    }

    /**
     * Runs under recycleLock from onSizeChanged. backCanvas must exist before drawBg, which reads
     * its size, and modules get OnInit only after all tools exist. isInit is set before the posted
     * finish listeners run, so they can already use the panel.
     */
    private void initPanel(int w, int h) {
        mergeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mergePosition = new RectF(0, 0, w, h);
        mergeSrc = new Rect(0, 0, w, h);
        currentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        savedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (bgImg == null && bgPath != null)
            //noinspection DataFlowIssue
            bgImg = BitmapFactory.decodeFile(bgPath);
        backCanvas = new DrawTool(backBitmap);
        drawBg();
        currentCanvas = new DrawTool(currentBitmap, -1);
        savedCanvas = new DrawTool(savedBitmap);
        mergeCanvas = new DrawTool(mergeBitmap, -1);
        for (long id : subModuleIds) {
            SubModule subModule = subModules.get(id);
            if (subModule == null) continue;
            subModule.OnInit(this, savedCanvas, currentCanvas, mContext);
        }
        isInit = true;
        post(() -> {
            for (OnFinishInitListener finishInitListener : finishInitListeners) {
                finishInitListener.onFinish();
            }
            finishInitListeners.clear();
        });
    }

    /**
     * Replaces all layers at the new size and resets pan and zoom. Committed drawing is not
     * replayed here, so the new saved layer stays empty until something such as notifyChange
     * repaints it.
     */
    private void reInitPanel(int w, int h) {
        mergeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mergePosition = new RectF(0, 0, w, h);
        mergeSrc = new Rect(0, 0, w, h);
        currentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        savedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (bgImg == null && bgPath != null)
            //noinspection DataFlowIssue
            bgImg = BitmapFactory.decodeFile(bgPath);
        backCanvas = new DrawTool(backBitmap);
        drawBg();
        currentCanvas = new DrawTool(currentBitmap, -1);
        savedCanvas = new DrawTool(savedBitmap);
        mergeCanvas = new DrawTool(mergeBitmap, -1);
        for (long id : subModuleIds) {
            SubModule subModule = subModules.get(id);
            if (subModule == null) continue;
            subModule.OnReInit(savedCanvas, currentCanvas);
        }
        for (OnReInitListener reInitListener : reInitListeners) {
            reInitListener.onReInit();
        }
    }

    /**
     * 清除所有重做的步骤
     */
    public void clearRedo() {
        if (mHistory != null)
            mHistory.clearRedo();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (recycleLock) {
            // Events are refused while disabled, not VISIBLE, uninitialized or recycled. Otherwise
            // dispatch stops at the first consumer in this order: maskModule, the sub mask
            // modules, the current module's controller, then the current module. A consumed event
            // schedules a redraw.
            if (disable || getVisibility() != View.VISIBLE
                    || !isInit || isRecycled) return false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The current layer is wiped on ACTION_UP before any module sees the event, so
                // drawing left only on that layer disappears when the finger lifts unless a module
                // redraws it.
                currentBitmap.eraseColor(Color.TRANSPARENT);
            }
            WBMotionEvent motionEvent = new WBMotionEvent(event);
            if (maskModule != null) {
                if (maskModule.OnTouchEvent(motionEvent)) {
                    postInvalidate();
                    return true;
                }
            }
            for (SubModule subModule : subMaskModules) {
                if (subModule.OnTouchEvent(motionEvent)) {
                    postInvalidate();
                    return true;
                }
            }
            if (currentModule != null && currentModule.beControlled()) {
                SubModule module = currentModule.getController();
                if (module != null && module.OnTouchEvent(motionEvent)) {
                    postInvalidate();
                    return true;
                }
            }
            if (currentModule != null && currentModule.OnTouchEvent(motionEvent)) {
                postInvalidate();
                return true;
            }
            return false;
        }
    }

    /**
     * Converts view coordinates to layer coordinates by undoing pan and zoom, then clamps into the
     * layer. For example, a 1000x500 view zoomed 2x to -500,-250,1500,750 gives sw = 2000 / 1000 =
     * 2, so x = 500 maps to (500 + 500) / 2 = 500. Needs mergeBitmap, so it works only while
     * layers exist.
     */
    public PointF calcPointOfPanel(float x, float y) {
        float ww = getWidth();
        float wh = getHeight();
        float pw = mergePosition.right - mergePosition.left;
        float ph = mergePosition.bottom - mergePosition.top;
        float sw = pw / ww;
        float sh = ph / wh;
        float x1 = (x - mergePosition.left) / sw;
        float y1 = (y - mergePosition.top) / sh;
        if (x1 < 0) x1 = 0;
        if (y1 < 0) y1 = 0;
        float ppw = mergeBitmap.getWidth();
        float pph = mergeBitmap.getHeight();
        if (x1 > ppw) x1 = ppw;
        if (y1 > pph) y1 = pph;
        return new PointF(x1, y1);
    }

    /**
     * Background placement rules read by drawBg and calculateBackgroundTargetArea; FILL also snaps
     * the rotation to quarter turns.
     */
    public enum ScaleMode {
        //fitCenter
        CONTAIN,
        //centerCrop
        CENTER_CROP,
        //fitXY
        FILL
    }

    /**
     * Wraps the event handed to modules so they can read positions already mapped into layer
     * coordinates; only DrawPanel can create one.
     */
    public final class WBMotionEvent {
        private final MotionEvent motionEvent;

        private WBMotionEvent(MotionEvent event) {
            this.motionEvent = event;
        }

        public PointF calcPoint(float x, float y) {
            return DrawPanel.this.calcPointOfPanel(x, y);
        }

        /**
         * 根据指定的 RectF 矩阵，将 MotionEvent 的坐标点限制在矩形边框内。
         * 如果超出矩形的范围，则将点移动到最近的边框边缘位置。
         *
         * @param rect 放用于限制坐标点的矩形边框。
         */
        @SuppressWarnings("SuspiciousNameCombination")
        public void limit(RectF rect) {
            // Clamps the first pointer's view coordinates and moves the wrapped MotionEvent there
            // with setLocation, so every later consumer sees the clamped point. An inverted rect
            // is first normalized in place, which also changes the caller's rect.
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            if (rect.right < rect.left) {
                float tmp = rect.left;
                rect.left = rect.right;
                rect.right = tmp;
            }
            if (rect.bottom < rect.top) {
                float tmp = rect.top;
                rect.top = rect.bottom;
                rect.bottom = tmp;
            }
            // 如果x坐标小于矩形左边边框，则将其设为左边边框的位置
            if (x < rect.left) x = rect.left;
            // 如果x坐标大于矩形右边边框，则将其设为右边边框的位置
            if (x > rect.right) x = rect.right;
            // 如果y坐标小于矩形上边边框，则将其设为上边边框的位置
            if (y < rect.top) y = rect.top;
            // 如果y坐标大于矩形下边边框，则将其设为下边边框的位置
            if (y > rect.bottom) y = rect.bottom;
            motionEvent.setLocation(x, y);
        }

        public MotionEvent getRawMotionEvent() {
            return motionEvent;
        }

        public PointF getXY() {
            // Mapped through calcPointOfPanel, so pan and zoom are already undone and the point is
            // clamped inside the layers.
            return DrawPanel.this.calcPointOfPanel(motionEvent.getX(), motionEvent.getY());
        }

        public PointF getXY(int i) {
            return DrawPanel.this.calcPointOfPanel(motionEvent.getX(i), motionEvent.getY(i));
        }

        public PointF getRawXY() {
            // Passes the screen-relative raw coordinates through the same view-to-layer conversion
            // as getXY.
            return DrawPanel.this.calcPointOfPanel(motionEvent.getRawX(), motionEvent.getRawY());
        }

        public int getPointerCount() {
            return motionEvent.getPointerCount();
        }

        public int getAction() {
            return motionEvent.getAction();
        }
    }
}
