/*
 * Full-screen CameraX capture screen that takes a save path, an optional callback class and a
 * target resolution from its launch Intent or saved state, asks for the camera permission and
 * binds preview, capture and analysis use cases to its own lifecycle. The UI has two states:
 * taking, with shutter, close and an optional switch-camera button, and confirm, which shows the
 * captured bitmap. Confirming writes the bitmap as JPEG or PNG, then reports the path and pixel
 * size in one of three ways: an activity result, starting the callback activity, or a
 * TakePhotoCallback reached through a static getter. bindPreview sets imageCapture, cameraControl
 * and cameraInfo, which the buttons and gestures read, and init must not run before the permission
 * is granted.
 */
package edu.jalnevan.view_lib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.common.util.concurrent.ListenableFuture;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.activity.helper.TakePhotoFocusView;
import edu.jalnevan.view_lib.activity.helper.TakePhotoGestureHelper;
import edu.jalnevan.view_lib.core.ActivityStackManager;
import edu.jalnevan.view_lib.core.Size;
import edu.jalnevan.view_lib.util.ImageUtil;
import edu.jalnevan.view_lib.util.MyLogger;
import edu.jalnevan.view_lib.util.NoDoubleClickListener;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 拍照
 */
public class TakePhotoActivity extends AppCompatActivity {

    /** 拍照成功返回数据的key */
    public final static String PATH_KEY = "path";
    /** 拍照成功返回数据的key */
    public final static String SIZE_KEY = "size";
    /**
     * Result code set by finishFail; the returned Intent holds the failure text under "message".
     */
    public final int RESULT_FAIL = 1;


    /**
     * Request code for the camera permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private final int P_REQUEST_CODE = 0x01;
    private FrameLayout container;
    private PreviewView pvCameraView;
    private TakePhotoFocusView fvFocus;
    private ImageView ivPreview;
    private ImageView ivShoot;
    private ImageView ivShootCancel;
    private ImageView ivConfirm;
    private ImageView ivCancel;

    /**
     * Created in initVal, so it stays null until init runs; onDestroy and changCamera check for
     * null for that reason.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /** 存储图片的位置 */
    private String savePath;
    /**
     * Set by checkParams to either a ComponentActivity subclass, which is started on success, or a
     * class that implements TakePhotoCallback and is used through a static getter. Null sends the
     * result back through setResult.
     */
    @Nullable
    private Class<?> callback;
    /**
     * True when callback or one of its superclasses has ComponentActivity's name; it selects the
     * branch taken in finishOk.
     */
    private boolean isActivity;
    /**
     * Frame from the last capture, owned here; take, goTake, finishResult and onDestroy recycle
     * it, and finishResult detaches it before saving.
     */
    @Nullable
    private Bitmap photoBitmap;
    /**
     * Replaced on every bindPreview; the focus and zoom gestures do nothing while it is null.
     */
    @Nullable
    private CameraControl cameraControl;
    /**
     * Read only for its zoom state by the double-tap and pinch handlers.
     */
    @Nullable
    private CameraInfo cameraInfo;
    /**
     * Rebuilt by each bindPreview; take returns without capturing while it is null.
     */
    @Nullable
    private ImageCapture imageCapture;
    /** 当前分辨率，默认值： 1920x1080 */
    private Size resolution = new Size(1920, 1080);
    /** 当前摄像头，默认后置摄像头 */
    private int cameraSelected = CameraSelector.LENS_FACING_BACK;
    /** 是否有多个摄像头 */
    private boolean hasMultipleCamera = false;
    /** 是否正在拍照 */
    private boolean taking = false;


    /**
     * Reads the saved file path from an Intent produced on success, whether a result Intent or the
     * one that starts the callback activity; null when the extra is absent.
     */
    @Nullable
    public static String getPath(Intent data) {
        return data.getStringExtra(PATH_KEY);
    }

    /**
     * Returns the saved bitmap's width and height, or null when the extra is absent.
     */
    @Nullable
    public static Size getSize(Intent data) {
        return (Size) data.getSerializableExtra(SIZE_KEY);
    }

    /**
     * Carries only the save path, so checkParams derives the resolution from the screen and
     * success is reported through setResult.
     */
    public static Intent getNewIntent(Context context, String savePath) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("savePath", savePath);
        return intent;
    }


    /**
     * 打开拍照Activity
     * @param context 不能传递applicationContext，必须是activity
     * @param savePath 存储图片的位置，支持jpg和png格式
     * @param requestcode requestCode，成功：RESULT_OK，失败：{@link #RESULT_FAIL}
     *                    数据通过返回的Intent传递，参阅 {@link #PATH_KEY} 和 {@link #SIZE_KEY}
     *                    failMessage："message"："error message"
     */
    public static void start(Context context, String savePath, int requestcode){
        // The save path is added only in the Activity branch, because any other context throws
        // before anything starts.
        Intent intent = new Intent(context, TakePhotoActivity.class);
        if (context instanceof Activity) {
            intent.putExtra("savePath", savePath);
            ((Activity) context).startActivityForResult(intent, requestcode);
        } else {
            throw new RuntimeException("context must be activity");
        }
    }

    /**
     * 打开拍照Activity
     * @param context 可以传递applicationContext或者activity，非Activity会新建Task
     * @param savePath 存储图片的位置，支持jpg和png格式
     * @param callback 回调Class
     */
    public static void start(Context context, String savePath, @Nullable Class<?> callback){
        // Adds FLAG_ACTIVITY_NEW_TASK for a non-Activity context because starting an activity from
        // such a context needs a task; the same rule holds in the next overload.
        Intent intent = new Intent(context, TakePhotoActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("savePath", savePath);
        intent.putExtra("callback", callback);
        context.startActivity(intent);
    }

    /**
     * 打开拍照Activity
     * @param context 可以传递applicationContext或者activity，非Activity会新建Task
     * @param savePath 存储图片的位置，支持jpg和png格式
     * @param callback 回调Class
     * @param size 默认设置为手机高1080P所对应的分辨率，比例与当前横屏比例一致
     */
    public static void start(Context context, String savePath, @Nullable Class<?> callback, Size size){
        // The size is stored under "resolution"; checkParams later replaces a non-positive size
        // with the default and turns a portrait size to landscape.
        Intent intent = new Intent(context, TakePhotoActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("savePath", savePath);
        intent.putExtra("callback", callback);
        intent.putExtra("resolution", size);
        context.startActivity(intent);
    }

    /**
     * Keeps the launch parameters so that, after the activity is recreated, checkParams can use
     * them for any Intent extra that is missing; an Intent value always wins over a saved one.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("savePath", savePath);
        outState.putSerializable("callback", callback);
        outState.putSerializable("resolution", resolution);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the hidden action bar are set before the layout is inflated, and
        // getLayout picks the portrait or landscape layout from the current configuration.
        fullScreen();
        setContentView(getLayout());
        // Parameters are parsed before the permission check, so bad input finishes the screen even
        // when the permission is missing.
        checkParams(savedInstanceState);
        // Without the permission, init waits for the request's result.
        if (!checkPermission()) {
            return;
        }

        init();
    }

   /**
    * When the running instance receives a new Intent, this reparses the parameters without saved
    * state and forces the back camera. It rebinds only if the lens or the resolution changed; for
    * example, a front camera at the same 1920x1080 still rebinds because the lens changes.
    */
   @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old values are copied first because checkParams overwrites resolution.
        Size oldResolution = resolution;
        int oldCameraSelected = cameraSelected;
        checkParams(intent, null);
        // 强制回到后置摄像头
        cameraSelected = CameraSelector.LENS_FACING_BACK;

        if (oldCameraSelected != CameraSelector.LENS_FACING_BACK
                || !oldResolution.equals(resolution)) {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (Exception e) {
                Toast.makeText(this, R.string.tip_can_not_open_camera, Toast.LENGTH_SHORT).show();
                MyLogger.e("TakePhotoActivity", "can not change camera:" + e.getMessage());
            }
        }
        // ivShoot is GONE only in the confirm state set by goConfirm, so a pending photo is
        // dropped and the screen returns to taking.
        if (ivShoot.getVisibility() == View.GONE) {
            goTake();
        }
    }

    /**
     * Uses the Intent that started this instance together with any saved state.
     */
    private void checkParams(@Nullable Bundle savedInstanceState){
        Intent intent = getIntent();
        checkParams(intent, savedInstanceState);
    }

    /**
     * Each value is taken from the Intent first and from saved state second. On a bad path or
     * callback this calls finishFail and returns early, leaving later fields, resolution among
     * them, at their previous values.
     */
    private void checkParams(@Nullable Intent intent, @Nullable Bundle savedInstanceState){
        if (intent == null) {
            finishFail(getString(R.string.tip_params_error));
            return;
        }

        savePath = intent.getStringExtra("savePath");
        if (savedInstanceState != null && TextUtils.isEmpty(savePath)) {
            savePath = savedInstanceState.getString("savePath");
        }
        // An empty or absent path in both sources is an error, since finishResult writes to it.
        if (TextUtils.isEmpty(savePath)) {
            finishFail(getString(R.string.tip_params_error));
            return;
        }

        // A callback must be a Class. Only interfaces declared directly on the class itself are
        // checked, so a class that gets TakePhotoCallback only through a superclass or a
        // superinterface is rejected.
        Serializable callbackTemp = intent.getSerializableExtra("callback");
        if (savedInstanceState != null && callbackTemp == null) {
            callbackTemp = savedInstanceState.getSerializable("callback");
        }
        if (callbackTemp != null){
            if (!(callbackTemp instanceof Class)) {
                finishFail(getString(R.string.tip_params_error));
                return;
            }
            callback = (Class<?>) callbackTemp;
            // Activity subclasses skip the interface check entirely.
            isActivity = isAssignableFrom(callback, ComponentActivity.class);
            boolean isCallback = false;
            if (!isActivity) {
                Class<?>[] classTemps = callback.getInterfaces();
                for(Class<?> itemClassTemp : classTemps){
                    if (itemClassTemp.equals(TakePhotoCallback.class)) {
                        isCallback = true;
                        break;
                    }

                }
            }

            if (!isActivity && !isCallback) {
                finishFail(getString(R.string.tip_params_error));
                return;
            }
        }

        // A given size keeps a landscape shape, so 1080x1920 becomes 1920x1080 and a size with
        // zero or a negative side falls back to 1920x1080.
        Serializable size = intent.getSerializableExtra("resolution");
        if (savedInstanceState != null && size == null) {
            size = savedInstanceState.getSerializable("resolution");
        }
        if (size instanceof Size) {
            resolution = (Size) size;
            if (resolution.getWidth() <= 0 || resolution.getHeight() <= 0) {
                resolution = new Size(1920, 1080);
            }
            else if(resolution.getWidth() < resolution.getHeight()) {
                resolution = new Size(resolution.getHeight(), resolution.getWidth());
            }
        }else{
            // With no size, the screen's long side becomes the width; screens taller than 1080 are
            // scaled down so that the height is exactly 1080.
            Size screenSize = getScreenLResolution();
            if (screenSize.getHeight() <= 1080){
                resolution = new Size(screenSize.getWidth(), screenSize.getHeight());
            }else{
                // For example, a 2400x1440 screen gives a ratio of 0.75 and a resolution of
                // 1800x1080; the int cast truncates any fraction.
                float ratio = 1080.f / screenSize.getHeight();
                resolution = new Size((int) (screenSize.getWidth() * ratio), 1080);
            }
        }

    }

    /**
     * Walks from source up its superclass chain and compares class names rather than Class
     * objects; it checks only superclasses, never interfaces.
     */
    private boolean isAssignableFrom(Class<?> source, Class<?> target) {
        if (source.getName().equals(target.getName())) {
            return true;
        }

        source = source.getSuperclass();
        while (source != null) {
            if (source.getName().equals(target.getName())) {
                return true;
            }

            source = source.getSuperclass();
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so the first entry of grantResults decides.
        if (requestCode == P_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                // A denial finishes without calling setResult, so the caller receives no
                // RESULT_FAIL.
                Toast.makeText(this, R.string.tip_no_camera_permission, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * When this returns false, the camera is initialized later from onRequestPermissionsResult
     * instead of onCreate.
     */
    private boolean checkPermission(){
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, P_REQUEST_CODE);
            return false;
        }

        return true;
    }

    @Override
    public void finish() {
        // The task is removed only when this screen is its root, as when a start variant opened a
        // new task from a non-Activity context; otherwise the caller's task stays.
        if (isTaskRoot()) {
            finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    /**
     * Lets ActivityStackManager handle navigation first and finishes only when its back() returns
     * false; finishOk uses it on the non-activity paths.
     */
    public void finishBack() {
        if (!ActivityStackManager.getInstance().back()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as finishBack, but it falls back to the default back handling.
        if (!ActivityStackManager.getInstance().back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the provider future stops any listener that has not yet run; the future is
        // null when init never ran.
        if (cameraProviderFuture != null) {
            cameraProviderFuture.cancel(true);
        }
        // The recycled bitmap is not nulled, which is harmless because the activity is being
        // destroyed.
        if (photoBitmap != null) {
            photoBitmap.recycle();
        }

    }

    /**
     * Hides both the action bar and the status bar so the preview fills the screen.
     */
    private void fullScreen() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Order matters: views must exist before anything touches them, initVal creates the future
     * that initListener listens to, and initView reads hasMultipleCamera, which initVal sets.
     */
    private void init() {
        findView();
        initVal();
        initView();
        initListener();
    }

    private void findView() {
        container = findViewById(R.id.container);
        pvCameraView = findViewById(R.id.pv_camera_view);
        fvFocus = findViewById(R.id.fv_focus);
        ivPreview = findViewById(R.id.iv_preview);
        ivShoot = findViewById(R.id.iv_shoot);
        ivShootCancel = findViewById(R.id.iv_shoot_cancel);
        ivConfirm = findViewById(R.id.iv_confirm);
        ivCancel = findViewById(R.id.iv_cancel);

    }

    /**
     * get() blocks until the provider is ready. hasMultipleCamera becomes true only when both a
     * default back camera and a default front camera exist; any exception leaves it false, which
     * hides the switch button.
     */
    private void initVal(){
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            hasMultipleCamera = cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) && cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the UI in the taking state: live preview, shutter and close buttons visible, captured
     * image hidden.
     */
    private void initView() {
        ivShoot.setVisibility(View.VISIBLE);
        ivShootCancel.setVisibility(View.VISIBLE);
        pvCameraView.setVisibility(View.VISIBLE);
        ivPreview.setVisibility(View.GONE);
        checkConfirmButton(false);
    }

    // 屏幕分辨率，长边作为宽
    private Size getScreenLResolution() {
        // For example, a portrait 1080x2340 display returns 2340x1080.
        DisplayMetrics metrics =  getResources().getDisplayMetrics();
        if (metrics.widthPixels < metrics.heightPixels) {
            return new Size(metrics.heightPixels, metrics.widthPixels);
        }
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Internal orientation codes used only to choose the layout and to orient the target
     * resolution.
     */
    @IntDef({Orientation.ORIENTATION_LANDSCAPE, Orientation.ORIENTATION_PORTRAIT})
     @interface Orientation{
        int ORIENTATION_LANDSCAPE = 0;
        int ORIENTATION_PORTRAIT = 1;
    }

    /**
     * Maps the configuration orientation to the codes above. An undefined orientation falls back
     * to comparing pixel sizes, and a square screen counts as landscape.
     */
    @Orientation
    private int getOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Orientation.ORIENTATION_LANDSCAPE;
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Orientation.ORIENTATION_PORTRAIT;
        }
        else{
            DisplayMetrics metrics =  getResources().getDisplayMetrics();
            if (metrics.widthPixels < metrics.heightPixels) {
                return Orientation.ORIENTATION_PORTRAIT;
            }
            return Orientation.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Anything other than portrait uses the landscape layout.
     */
    @LayoutRes
    private int getLayout(){
        switch (getOrientation()) {
            case Orientation.ORIENTATION_PORTRAIT:
                return R.layout.view_lib_activity_take_photo_portrait;
            case Orientation.ORIENTATION_LANDSCAPE:
            default:
                return R.layout.view_lib_activity_take_photo_landscape;


        }
    }

    private void initListener() {

        // ************************** 相机初始化  **************************

        // 相机加载
        cameraProviderFuture.addListener(() -> {
            try {
                // 相机的生命周期是随着activity变化
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (Exception e) {
                Toast.makeText(this, R.string.tip_can_not_open_camera, Toast.LENGTH_SHORT).show();
                MyLogger.e("TakePhotoActivity", "can not open camera:" + e.getMessage());
            }

        }, ContextCompat.getMainExecutor(this));


        // ************************** 按钮  **************************
        ivCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                goTake();
            }
        });

        // The same button has two roles: it confirms when ivCancel is visible, which happens only
        // in the confirm state, and switches cameras otherwise.
        ivConfirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (ivCancel.getVisibility() == View.VISIBLE) {
                    finishResult();
                }else{
                    changCamera();
                }
            }
        });

        ivShoot.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                take();
            }
        });

        // Closing from the taking state finishes without setting a result.
        ivShootCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Taps, double taps and pinches on the preview map to focus, a zoom toggle and a
        // continuous zoom.
        pvCameraView.setOnTouchListener(new TakePhotoGestureHelper(this){

            @Override
            protected void click(float x, float y) {
                if (cameraControl == null) {
                    return;
                }
                // The preview's factory converts the view coordinates of the tap into a
                // sensor-space metering point; FLAG_AF limits the action to autofocus.
                MeteringPointFactory meteringPointFactory = pvCameraView.getMeteringPointFactory();
                MeteringPoint point = meteringPointFactory.createPoint(x, y);
                FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                        .setAutoCancelDuration(3, TimeUnit.SECONDS) // 3秒后自动取消对焦
                        .build();

                cameraControl.startFocusAndMetering(action);
                fvFocus.startFocus(x, y);
                ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(action);
                // The focus indicator shows success or failure on the main thread once the
                // metering future completes, and a failed future counts as failure.
                future.addListener(() -> {
                    try {
                        FocusMeteringResult result = future.get();
                        if (result.isFocusSuccessful()) {
                            fvFocus.onFocusSuccess();
                        } else {
                            fvFocus.onFocusFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fvFocus.onFocusFailed();
                    }
                }, ContextCompat.getMainExecutor(TakePhotoActivity.this));
            }

            // Double tap toggles the zoom: any zoom above the minimum resets to linear 0,
            // otherwise it jumps to linear 0.5, the midpoint of the linear zoom range.
            @Override
            protected void doubleClick(float x, float y) {
                if (cameraControl == null || cameraInfo == null) {
                    return;
                }

                // The zoom state is a LiveData value and can be null before the camera reports it,
                // in which case the tap is ignored.
                ZoomState zoomState = cameraInfo.getZoomState().getValue();
                if (zoomState == null) {
                    return;
                }
                float zoomRatio = zoomState.getZoomRatio();

                if (zoomRatio > zoomState.getMinZoomRatio()) {
                    cameraControl.setLinearZoom(0.f);
                }else{
                    cameraControl.setLinearZoom(0.5f);
                }
            }

            @Override
            protected void zoom(float ratio) {
                if (cameraControl == null || cameraInfo == null) {
                    return;
                }
                ZoomState zoomState = cameraInfo.getZoomState().getValue();
                if (zoomState == null) {
                    return;
                }
                float ratioTemp = zoomState.getZoomRatio() * ratio;

                if (ratioTemp < zoomState.getMinZoomRatio()) {
                    ratioTemp = zoomState.getMinZoomRatio();
                }else if(ratioTemp > zoomState.getMaxZoomRatio()) {
                    ratioTemp = zoomState.getMaxZoomRatio();
                }

                cameraControl.setZoomRatio(ratioTemp);
            }

            @Override
            protected void longClick(float x, float y) {
            }
        });


    }

    /**
     * resolution is stored landscape, and in portrait the sides are swapped, so 1920x1080 becomes
     * a 1080x1920 target. unbindAll runs first so that rebinding for a camera switch or a new
     * Intent replaces the previous use cases instead of adding to them.
     */
    private void bindPreview(ProcessCameraProvider cameraProvider) throws IllegalArgumentException {
        int w = resolution.getWidth(), h = resolution.getHeight();
        if (getOrientation() != Orientation.ORIENTATION_LANDSCAPE) {
            w = resolution.getHeight();
            h = resolution.getWidth();
        }
        // Clears any focus indicator left from the previous binding.
        fvFocus.cancel();
        cameraProvider.unbindAll();

        android.util.Size selectResolution = new android.util.Size(w, h);
        Preview preview = new Preview.Builder().setTargetResolution(selectResolution).build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(cameraSelected)
                .build();

        preview.setSurfaceProvider(pvCameraView.getSurfaceProvider());

        ImageAnalysis.Builder aBuilder = new ImageAnalysis.Builder();
        ImageAnalysis imageAnalyze = aBuilder.build();

        ImageCapture.Builder imageCaptureBuilder = new ImageCapture.Builder();
        imageCaptureBuilder.setTargetResolution(selectResolution);
        imageCapture = imageCaptureBuilder.build();
        UseCaseGroup.Builder useCaseGroupBuilder = new UseCaseGroup.Builder()
                .addUseCase(imageCapture)
                .addUseCase(imageAnalyze)
                .addUseCase(preview);
        // The view port is null until the PreviewView is laid out, in which case the group is
        // bound without one.
        ViewPort viewPort = pvCameraView.getViewPort();
        if (viewPort != null) {
            // 按目标分辨率的宽高比设置ViewPort，其余沿用预览的设置
            ViewPort.Builder viewPortBuilder = new ViewPort.Builder(new Rational(w,h), viewPort.getRotation());
            viewPortBuilder.setLayoutDirection(viewPort.getLayoutDirection());
            viewPortBuilder.setScaleType(viewPort.getScaleType());
            ViewPort viewPortTemp = viewPortBuilder.build();
            useCaseGroupBuilder.setViewPort(viewPortTemp);
        }
        UseCaseGroup useCaseGroup = useCaseGroupBuilder.build();
        // The camera opens and closes with this activity's lifecycle. An IllegalArgumentException
        // from this call, for example when no camera has the requested lens facing, reaches the
        // caller's catch.
        Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);
        cameraControl = camera.getCameraControl();
        cameraInfo = camera.getCameraInfo();
    }



    /**
     * The taking flag blocks overlapping captures until one of the callbacks clears it. Both
     * callbacks run on the main executor, so they can touch views and fields directly.
     */
    private void take() {
        if (imageCapture == null) {
            return;
        }
        if (taking) {
            return;
        }
        taking = true;
        if (photoBitmap != null) {
            photoBitmap.recycle();
        }
        imageCapture.takePicture(ActivityCompat.getMainExecutor(this),
                new ImageCapture.OnImageCapturedCallback() {
                    @Override
                    public void onCaptureSuccess(@NonNull ImageProxy image) {
                        // When conversion returns null, a toast is shown and the screen stays in
                        // the taking state so the user can try again.
                        photoBitmap = ImageUtil.imageToBitmap(image, 100);
                        if (photoBitmap == null) {
                            Toast.makeText(TakePhotoActivity.this, R.string.tip_obtain_picture_failed, Toast.LENGTH_SHORT).show();
                            taking = false;
                            return;
                        }
                        taking = false;
                        goConfirm();
                    }
                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        Toast.makeText(TakePhotoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                        taking = false;
                    }
                });
    }

    /**
     * true selects the confirm state, in which this shows the confirm and cancel buttons; false
     * selects the taking state, in which it shows only the switch-camera button, and only when
     * there are two cameras.
     */
    private void checkConfirmButton(boolean bigCheck) {
        if (bigCheck) {
            ivConfirm.setImageResource(R.mipmap.view_lib_ic_take_photo_confirm);
            ivConfirm.setVisibility(View.VISIBLE);
            ivCancel.setVisibility(View.VISIBLE);
        }else{
            // With a single camera there is no switch-camera button, so both buttons are hidden.
            if (!hasMultipleCamera) {
                // 不需要切换摄像头
                ivCancel.setVisibility(View.GONE);
                ivConfirm.setVisibility(View.GONE);
                return;
            }
            ivCancel.setVisibility(View.GONE);
            ivConfirm.setImageResource(R.mipmap.view_lib_ic_take_photo_change_camera);
            ivConfirm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * beginDelayedTransition must run before the visibility changes so that they fade over 250 ms.
     */
    private void goConfirm() {
        Transition changeVisible = new Fade();
        changeVisible.setDuration(250);
        TransitionManager.beginDelayedTransition(container, changeVisible);

        ivShoot.setVisibility(View.GONE);
        ivShootCancel.setVisibility(View.GONE);

        pvCameraView.setVisibility(View.GONE);
        ivPreview.setImageBitmap(photoBitmap);
        ivPreview.setVisibility(View.VISIBLE);
        checkConfirmButton(true);
    }

    /**
     * The image view's bitmap is cleared before the bitmap is recycled, so the view never draws a
     * recycled bitmap.
     */
    private void goTake() {
        Transition changeVisible = new Fade();
        changeVisible.setDuration(250);
        TransitionManager.beginDelayedTransition(container, changeVisible);

        checkConfirmButton(false);
        ivShoot.setVisibility(View.VISIBLE);
        ivShootCancel.setVisibility(View.VISIBLE);

        ivPreview.setImageBitmap(null);
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        pvCameraView.setVisibility(View.VISIBLE);
        ivPreview.setVisibility(View.GONE);
    }

    /**
     * Shows the message and returns it under "message" with RESULT_FAIL before finishing.
     */
    private void finishFail(String message){
        Intent data = new Intent();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        data.putExtra("message", message);
        setResult(RESULT_FAIL, data);
        finish();
    }

    /**
     * A callback activity is started with the path and size; with no callback the data goes back
     * through setResult; otherwise the screen closes and a TakePhotoCallback is fetched and
     * called.
     */
    private void finishOk(String path, Size size){
        if (isActivity) {
            Intent intent = new Intent(TakePhotoActivity.this, callback);
            intent.putExtra(PATH_KEY, path);
            intent.putExtra(SIZE_KEY, size);
            startActivity(intent);
            finish();
        } else {
            if (callback == null) {
                Intent data = new Intent();
                data.putExtra(PATH_KEY, path);
                data.putExtra(SIZE_KEY, size);
                setResult(RESULT_OK, data);
                finishBack();
                return;
            }

            // The screen is closed before the getter is looked up, so the callback runs while this
            // activity is finishing.
            finishBack();
            try {
                // The callback class must expose a public static no-argument method that returns
                // TakePhotoCallback or the class itself, such as an instance getter. A getter typed
                // TakePhotoCallback is taken first, since a factory such as newInstance() returns
                // the class too; getMethods() has no fixed order. A null return skips the callback
                // without any message.
                Method getter = null;
                for (Method method : callback.getMethods()) {
                    if (method.getReturnType().equals(TakePhotoCallback.class)) {
                        getter = method;
                        break;
                    }
                    if (getter == null && method.getReturnType().equals(callback)) {
                        getter = method;
                    }
                }
                if (getter != null) {
                    TakePhotoCallback callback = (TakePhotoCallback) getter.invoke(null);
                    if (callback != null) {
                        callback.onTakePhotoCallback(path, size);
                    }
                }
            } catch (InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }

    private void finishResult() {
        // Covers a confirm with no photo, for example when conversion failed or the bitmap was
        // already recycled.
        if (photoBitmap == null || photoBitmap.isRecycled()) {
            finishFail(getString(R.string.tip_save_picture_failed));
            return;
        }

        // Detaching the field before saving stops goTake and onDestroy from recycling the same
        // bitmap again.
        Bitmap bitmap = photoBitmap;
        photoBitmap = null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // The extension picks the format regardless of case. Any other name gets ".jpg" appended,
        // so "a.jpeg" is saved as "a.jpeg.jpg", and the returned path includes the suffix.
        if (savePath.toLowerCase(Locale.ROOT).endsWith(".jpg")) {
            format = Bitmap.CompressFormat.JPEG;
        }else if(savePath.toLowerCase(Locale.ROOT).endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        }else{
            savePath += ".jpg";
            format = Bitmap.CompressFormat.JPEG;
        }

        // Quality 100 applies to JPEG; PNG is lossless and ignores it. The finally block recycles
        // the bitmap on both success and failure, which is why width and height are read
        // beforehand.
        try(FileOutputStream out = new FileOutputStream(savePath)) {
            bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            String messageTemp = getString(R.string.tip_save_picture_failed_compress);
            MyLogger.e("TakePhotoActivity", messageTemp + ":" + e.getMessage());
            finishFail(messageTemp);
            return;
        } finally {
            bitmap.recycle();
        }

        finishOk(savePath, new Size(w, h));
    }

    /** 切换摄像头 */
    private void changCamera() {
        if (cameraProviderFuture == null) {
            return;
        }
        if (cameraSelected == CameraSelector.LENS_FACING_BACK) {
            cameraSelected = CameraSelector.LENS_FACING_FRONT;
        }else {
            cameraSelected = CameraSelector.LENS_FACING_BACK;
        }
        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindPreview(cameraProvider);
        } catch (Exception e) {
            Toast.makeText(this, R.string.tip_can_not_change_camera, Toast.LENGTH_SHORT).show();
            MyLogger.e("TakePhotoActivity", "can not change camera:" + e.getMessage());
        }
    }



    // ************************** 拍照的回调  **************************
    public interface TakePhotoCallback {
        /**
         * Called after a successful save with the final file path and the bitmap's width and
         * height.
         */
        void onTakePhotoCallback(String path, Size size);
    }

}
