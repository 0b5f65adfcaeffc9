/*
 * Puts a view on screen as its own window through WindowManager, alongside a 1x1 helper view whose
 * layout changes reveal portrait/landscape flips. With overlay permission, open adds both views as
 * system overlays. Without it, open attaches them to the top Activity's window token, listens for
 * top-Activity changes and reattaches to each new one until close. close detaches the listener and
 * both views, and subclasses hook in through beforeOpen, onOpening, onOpened, onOpenFailed,
 * onClosing, onClosed and onOrientationChanged. Most calls hop to the main thread first. The rest
 * are helpers for display sizes, unit conversion, toasts and a lazily built loading dialog.
 */
package edu.jalnevan.view_lib.float_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.core.OnTopActivityChangeListener;
import edu.jalnevan.view_lib.dialog.FloatLoadingDialog;
import edu.jalnevan.view_lib.dialog.FloatToastDialog;
import edu.jalnevan.view_lib.util.SettingsUtil;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 将一个view以悬浮窗口的方式显示在屏幕上
 */

public abstract class BaseFloat {
    // 窗口标题
    public final String FloatTitle = getClass().getName();
    // 执行主线程操作
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Activity栈管理
    protected final IActivityStackManager am;
    // java的线程池，里面只有一个线程
    protected final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    // 上下文
    protected final Context mContext;
    // 获取窗口管理类
    protected WindowManager wm;
    // 要显示出来的悬浮窗view
    protected final View contentView;
    // view窗口参数
    protected final WindowManager.LayoutParams params;
    // 用于监听布局变化的1x1视图
    private View changeView;
    // changeView窗口参数
    private WindowManager.LayoutParams cp;
    // 是否已经是悬浮窗口
    private boolean isAdded=false;
    // 无悬浮窗权限时是否仍需依附于Activity显示
    private boolean attachPending=false;
    // 上次的显示大小，用于判断横竖屏变化
    private Size lastSize;
    /**
     * Created on first use by checkLoadingDialog and reused by every later showLoading and
     * hideLoading call.
     */
    private FloatLoadingDialog loadingDialog;
    /**
     * OnInflate runs inside this constructor, before subclass field initializers, so overrides
     * cannot rely on subclass fields. wm must be set before getDisplaySize, because isFullScreen
     * and isStatusBarHide read it.
     */
    @SuppressLint("RtlHardcoded")
    public BaseFloat(Context context, IActivityStackManager activityManager){
        am=activityManager;
        mContext=context;
        // 获取窗口管理类
        wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 创建了对应的view
        contentView=OnInflate();
        // 上次的窗口大小
        lastSize=getDisplaySize();
        params=new WindowManager.LayoutParams();
        params.setTitle(FloatTitle);  //设置窗口名字
        params.format = PixelFormat.RGBA_8888;  //设置窗口格式
        // Not focusable, so keys stay with the app behind. Not touch-modal, so touches outside the
        // view reach other windows.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With LEFT|TOP gravity, params.x and params.y are offsets from the top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Nullable
    private OnAttachChangeListener attachChangeListener;

    public void setAttachChangeListener(@Nullable OnAttachChangeListener attachChangeListener) {
        this.attachChangeListener = attachChangeListener;
    }

    /**
     * Sets, by reflection on the public privateFlags field, the bit the code names
     * no-move-animation. Any reflection failure is only logged and leaves params unchanged,
     * because setInt is the last step.
     */
    protected void disableAnimates(){
        try {
            Field mPrivateFlags = params.getClass().getField("privateFlags");
            int privateFlags = mPrivateFlags.getInt(params);
            int PRIVATE_FLAG_NO_MOVE_ANIMATION = 1 << 6;
            privateFlags |= PRIVATE_FLAG_NO_MOVE_ANIMATION;
            mPrivateFlags.setInt(params, privateFlags);
        } catch (Exception e) {
            Log.e(getClass().getName(), "DisableAnimates: ",e );
        }
    }

    /**
     * 获取contentView
     */
    public View getContentView(){
        return contentView;
    }

    /**
     * 用于记录是否从悬浮窗口移除
     * @return 返回是否为悬浮窗口
     */
    public boolean isAdded() {
        return isAdded;
    }

    /**
     * 是否在悬浮窗口上显示
     */
    public boolean isVisible(){
        // True only while the window is added and setVisible has not made it INVISIBLE.
        return isAdded&&contentView.getVisibility()==View.VISIBLE;
    }

    /**
     * 设置是否显示该悬浮窗口
     */
    @AnyThread
    public void setVisible(boolean isChecked){
        // Re-posts itself through the view so that visibility is only changed on the main thread.
        if (Looper.myLooper()!=Looper.getMainLooper()){
            contentView.post(()-> setVisible(isChecked));
            return;
        }
        // Ignored before the window is added, so the view keeps whatever visibility it already had
        // when opened.
        if (!isAdded) return;
        // INVISIBLE keeps the window and its space; only the drawing is hidden.
        contentView.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * 打开悬浮窗口
     */
    @AnyThread
    private void open(@Nullable Activity activity) {
        // A null activity means there is no top Activity to attach to, so the window is closed
        // instead.
        if (activity==null){
            close();
            return;
        }
        if (Looper.myLooper()!=Looper.getMainLooper()){
            mainHandler.post(()-> open(activity));
            return;
        }
        // Drops attach requests queued before close cleared attachPending.
        if (!attachPending) return;
        // Detaches from the previous Activity window first, because a view can belong to only one
        // window at a time.
        if (changeView!=null&&changeView.isAttachedToWindow())wm.removeView(changeView);
        if (contentView.isAttachedToWindow()) wm.removeView(contentView);
        // Skips onOpening when merely moving between Activities.
        if (!isAdded) onOpening();
        try {
            if (changeView==null) {
                changeView = new View(mContext);
                changeView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                cp=new WindowManager.LayoutParams();
                cp.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                cp.width=1;
                cp.height=1;
                changeView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    Size nSize=getDisplaySize();
                    if (!nSize.equals(lastSize)){
                        boolean wasPortrait= lastSize.getWidth()< lastSize.getHeight();
                        boolean isPortrait= nSize.getWidth()<nSize.getHeight();
                        if (wasPortrait!=isPortrait){
                            onOrientationChanged(!isPortrait);
                        }
                        lastSize=nSize;
                    }
                });
            }
            // The decor view's token ties both windows to this Activity. Its window is already
            // attached, because the call is posted through the decor view.
            cp.token=activity.getWindow().getDecorView().getWindowToken();
            cp.type=WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            params.token=activity.getWindow().getDecorView().getWindowToken();
            params.type=WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            // Switches to this Activity's WindowManager; close later removes the views through
            // this same wm.
            wm=(WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(changeView,cp);
            wm.addView(contentView,params);
        }catch (WindowManager.BadTokenException e){
            if (changeView.isAttachedToWindow()) wm.removeView(changeView);
            if (contentView.isAttachedToWindow()) wm.removeView(contentView);
            onOpenFailed();
            return;
        }
        if (attachChangeListener!=null) attachChangeListener.onAttachChange(true);
        // onOpened fires only on the first successful attach, not on each reattach to a new
        // Activity.
        boolean open=isAdded;
        isAdded=true;
        if (!open) onOpened();
    }

    /*
      打开悬浮窗口，无悬浮窗权限时依附于顶部Activity显示
     */
    @AnyThread
    public void open() {
        if (Looper.myLooper()!=Looper.getMainLooper()){
            mainHandler.post(this::open);
            return;
        }
        // 判断是否已经添加
        if (isAdded) {
            return;
        }
        // 在弹出悬浮窗之前的一些操作
        if (!beforeOpen()) {
            return;
        }
        // Without overlay permission the window rides on the top Activity. The listener reattaches
        // it to each new top Activity until close removes it.
        if (!SettingsUtil.canDrawOverlays(mContext)) {
            Activity activity=am.getTopActivity();
            if (activity!=null) {
                attachPending=true;
                // Posted through the decor view so it runs once that window can supply a token.
                activity.getWindow().getDecorView().post(()-> open(activity));
                am.addOnTopActivityChangeListener(onTopActivityChangeListener);
                return;
            }
            onOpenFailed();
            return;
        }
        // Clears any attachment left from an earlier open, such as one attached to an Activity.
        if (changeView!=null&&changeView.isAttachedToWindow()) wm.removeView(changeView);
        if (contentView.isAttachedToWindow()) wm.removeView(contentView);
        onOpening();
        try {
            if (changeView==null) {
                changeView = new View(mContext);
                changeView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                cp=new WindowManager.LayoutParams();
                cp.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                cp.width=1;
                cp.height=1;
                // Reports only orientation flips, yet lastSize follows every size change. Example:
                // 1080x2240 then 2340x1000 gives wasPortrait true and isPortrait false, so
                // onOrientationChanged(true) runs. A square size counts as landscape.
                changeView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    Size nSize=getDisplaySize();
                    if (!nSize.equals(lastSize)){
                        boolean wasPortrait= lastSize.getWidth()< lastSize.getHeight();
                        boolean isPortrait= nSize.getWidth()<nSize.getHeight();
                        if (wasPortrait!=isPortrait){
                            onOrientationChanged(!isPortrait);
                        }
                        lastSize=nSize;
                    }
                });
            }
            // API 26 and later needs TYPE_APPLICATION_OVERLAY for overlay windows; older releases
            // use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                cp.type=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else
                cp.type=WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            wm.addView(changeView, cp);
            wm.addView(contentView, params);
        }catch (WindowManager.BadTokenException e){
            if (changeView.isAttachedToWindow()) wm.removeView(changeView);
            if (contentView.isAttachedToWindow()) wm.removeView(contentView);
            onOpenFailed();
            return;
        }
        if (attachChangeListener!=null) attachChangeListener.onAttachChange(true);
        // Set only after both views were added, so close can rely on changeView existing.
        isAdded=true;
        onOpened();
    }

    /**
     * Each new top Activity gets an attach posted through its decor view; open(Activity) drops it
     * if close has run.
     */
    private final OnTopActivityChangeListener onTopActivityChangeListener=activity->
        activity.getWindow().getDecorView().post(()->open(activity));

    /**
     * 进行一些一次判断
     * @return 是否继续
     */
    protected boolean beforeOpen(){
        return true;
    }

    /**
     * 打开悬浮窗口失败
     */
    protected void onOpenFailed(){
    }

    /**
     * 打开前的一些操作
     */
    protected void onOpening(){
    }

    /**
     * 打开后的一些操作
     */
    protected void onOpened(){
    }

    /*
      关闭该悬浮窗口
     */
    @AnyThread
    public void close() {
        if (Looper.myLooper()!=Looper.getMainLooper()){
            mainHandler.post(this::close);
            return;
        }
        // Listener removal and clearing attachPending come before the isAdded check, so a pending
        // attach is cancelled even if it never completed.
        am.removeOnTopActivityChangeListener(onTopActivityChangeListener);
        attachPending=false;
        if (!isAdded) {
            return;
        }
        // 在移除窗口前的一些操作
        onClosing();

        // changeView is non-null here because isAdded is only set after open created it.
        if (changeView.isAttachedToWindow()) wm.removeView(changeView);
        if (contentView.isAttachedToWindow()) wm.removeView(contentView);
        if (attachChangeListener!=null) attachChangeListener.onAttachChange(false);
        isAdded=false;

        // 移除窗口后的一些操作
        onClosed();
    }

    /**
     * 移除窗口前的一些操作
     */
    protected void onClosing() {
    }
    /**
     * 移除窗口后施行的一些操作
     */
    protected void onClosed() {
    }

    /**
     * Called on the main thread from the helper view's layout listener, with true for landscape.
     */
    protected void onOrientationChanged(boolean isLandscape){

    }

    /**
     * 创建需要显示的布局
     */
    protected abstract @NonNull View OnInflate();

    /**
     * 创建布局view，以屏幕大小的FrameLayout作为父布局
     */
    protected View inflate(@LayoutRes int resource){
        return inflate(resource,false);
    }

    /**
     * 创建布局view，以屏幕大小的FrameLayout作为父布局
     */
    protected View inflate(@LayoutRes int resource, boolean attachToRoot){
        // The screen-sized parent lets the root's layout_width and layout_height resolve against
        // the display size.
        FrameLayout FL=new FrameLayout(mContext);
        Size size=getDisplaySize();
        FL.setLayoutParams(new ViewGroup.LayoutParams(size.getWidth(),size.getHeight()));
        return LayoutInflater.from(mContext).inflate(resource,FL,attachToRoot);
    }

    /**
     * 创建布局view
     */
    protected View inflate(@LayoutRes int resource,ViewGroup viewGroup){
        return LayoutInflater.from(mContext).inflate(resource,viewGroup,false);
    }

    /**
     * 创建布局view
     */
    protected View inflate(@LayoutRes int resource,ViewGroup viewGroup, boolean attachToRoot){
        return LayoutInflater.from(mContext).inflate(resource,viewGroup,attachToRoot);
    }

    /**
     * 利用id从view中找到相应的子view
     * @param id 对应子view的id
     * @return 返回找到的子view
     */
    protected View findViewById(@IdRes int id){
        return contentView.findViewById(id);
    }

    /**
     * Runs on the finalizer thread, and removes contentView if it is still attached.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (contentView.isAttachedToWindow()) wm.removeView(contentView);
    }

    /**
     * dip转换px
     */
    protected int dip2px(int dip) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Rounds to nearest. Example: 10 dip at density 2.75 gives 27.5 + 0.5 = 28.0, which
        // becomes 28.
        return (int) (dip * scale + 0.5f);
    }

    protected float dip2px(float dip) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Keeps the fraction but still adds 0.5.
        return (dip * scale + 0.5f);
    }

    /**
     * 判断是否是全面屏
     * @return 是否是全面屏
     */
    protected boolean isFullScreen(){
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Real metrics cover the whole panel, getMetrics only the app area, so they are equal when
        // system bars take no space.
        return metrics.equals(dm);
    }

    /**
     * 判断状态栏是否隐藏
     * @return 状态栏是否隐藏
     */
    protected boolean isStatusBarHide(){
        int statusBarHeight=getStatusBarHeight();
        Point point=new Point();
        wm.getDefaultDisplay().getRealSize(point);
        // Example: real height 2400, status bar 80 and app height 2320 give 2320 == 2320, so the
        // bar counts as shown.
        return !isFullScreen()&&mContext.getResources().getDisplayMetrics().heightPixels!=point.y-statusBarHeight;
    }

    protected boolean isLandscape(){
        Size size=getDisplaySize();
        return size.getWidth()>=size.getHeight();
    }

    /**
     * 获取屏幕大小
     */
    protected Size getDisplaySize(){
        DisplayMetrics metrics=mContext.getResources().getDisplayMetrics();
        // Example: metrics 1080x2320 with an 80 px status bar give 1080x2240.
        if (isStatusBarHide()) return new Size(metrics.widthPixels, metrics.heightPixels);
        else return new Size(metrics.widthPixels, metrics.heightPixels-getStatusBarHeight());
    }

    /**
     * 获取状态栏高度
     */
    protected int getStatusBarHeight(){
        int height=0;
        // getIdentifier returns 0 when the system dimension is missing, so the height stays 0.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height= mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 获取导航栏高度
     */
    protected int getNavigationBarHeight(){
        int height=0;
        int resourceId = mContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height= mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 根据查询获取字符串
     */
    protected String getString(@StringRes int resId, Object... formatArgs){
        return mContext.getString(resId,formatArgs);
    }

    /**
     * 根据查询获取颜色
     */
    protected @ColorInt int getColor(@ColorRes int id) {
        return mContext.getColor(id);
    }

    private void checkLoadingDialog() {
        if (loadingDialog==null)
            loadingDialog=new FloatLoadingDialog(mContext,am);
    }

    @AnyThread
    protected void toastMsg(String tip){
        FloatToastDialog.Toast(mContext,am,tip).show();
    }

    @AnyThread
    protected void toastMsg(@StringRes int resId,Object... args){
        toastMsg(getString(resId,args));
    }

    @AnyThread
    protected boolean showLoading(String msg){
        checkLoadingDialog();
        // A dialog already showing is left alone and false is returned, so loading messages do not
        // stack.
        if (loadingDialog.isShowing()) return false;
        return loadingDialog.show(msg);
    }

    protected boolean isLoadDialogShowing(){
        return loadingDialog!=null&&loadingDialog.isShowing();
    }

    @AnyThread
    protected boolean showLoading(@StringRes int resId,Object... args){
        checkLoadingDialog();
        if (loadingDialog.isShowing()) return false;
        return loadingDialog.show(getString(resId,args));
    }

    @AnyThread
    protected void hideLoading(){
        hideLoading(null);
    }

    @AnyThread
    protected void hideLoading(@Nullable String tip){
        // The tip toast is shown before the loading dialog is dismissed.
        if (tip!=null) FloatToastDialog.Toast(mContext,am,tip).show();
        if (loadingDialog!=null) loadingDialog.dismiss();
    }

    @AnyThread
    protected void hideLoading(@StringRes int resId,Object... args){
        // A resId of 0 means no toast, only dismissal.
        if (resId!=0) hideLoading(getString(resId,args));
        else hideLoading(null);
    }
}
