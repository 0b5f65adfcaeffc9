/*
 * Hosts a web page in a bridge WebView and connects it to native features: file inputs, the
 * camera, the photo gallery, a handwriting whiteboard and favorite-status events. It is launched
 * with url, title and showTitle extras. Page requests arrive three ways: through WebChromeClient
 * file-chooser callbacks, through bridge handlers and through the jslistener JavaScript interface.
 * Each request starts an activity for a result under its own request code. onActivityResult routes
 * the result by that code back to what the request stored: uploadMessage or uploadMessageAboveL,
 * sourceId, or mJsCallback, each holding one pending request. Main-frame load errors swap the
 * WebView for a retry view, and fullscreen video is moved into a separate frame.
 */
package edu.jalnevan.student.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.bugly.library.Bugly;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.WebCore;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.util.CommonDialog;
import edu.jalnevan.student.util.Constants;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.GlideEngine;
import edu.jalnevan.student.util.ImageUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.util.GsonUtils;

/**
 * TAG, toast, the progress bar, getHostActivity and event delivery are not declared here, so they
 * come from the BaseActivity chain.
 */
public class WebActivity extends BaseActivity {
    /**
     * Request codes select the branch in onActivityResult. FILE_CHOOSER_RESULT_CODE is the system
     * picker, REQUEST_CODE the camera opened from the file-input dialog, REQUEST_CODE_HAND_WRITE
     * the whiteboard, and the last two the photos requested through jslistener.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private static final int REQUEST_CODE = 9999;
    private static final int REQUEST_CODE_HAND_WRITE = 97;
    private static final int REQUEST_GET_PHOTO_CODE = 100;
    private static final int REQUEST_TAKE_PHOTO_CODE = 101;
    /**
     * Full URL of the last load that started, stored by MyWebClient.onPageStarted; the retry view
     * reloads it and does nothing while it is empty.
     */
    private String currentUrl;

    private RelativeLayout rl_content;
    private ConstraintLayout cl_activity_web;

    private ImageView iv_activity_web_back;
    private TextView tv_activity_web_title;
    private FrameLayout fl_video;
    BridgeWebView webView;
    private RelativeLayout rlFragmentStudentHomeEmpty;
    private TextView tvFragmentStudentHomeEmpty;


    /**
     * Pending page file-input callbacks: uploadMessage comes from the openFileChooser overloads
     * and uploadMessageAboveL from onShowFileChooser. Each is answered once and then set to null
     * so a later chooser can store a new one.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Content URI of the file the camera was last told to write; chooseAbove falls back to it when
     * the camera returns no intent, and updatePhotos broadcasts it for scanning.
     */
    private Uri imageUri;

    /**
     * Launch parameters filled by getParam; url is also the reference that onPermissionRequest
     * compares page origins against.
     */
    private String url;
    private String title;
    private boolean showTitle = false;

    /**
     * Order matters here: views must be bound and extras read before initView wires the WebView
     * and loads url.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findView();
        getParam();
        initView();
    }


    /**
     * Builds the extras that getParam reads back, so the key strings in both methods must stay
     * identical.
     */
    public static Bundle initParam(String url, String title, boolean showTitle) {
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", title);
        b.putBoolean("showTitle", showTitle);
        return b;
    }


    /**
     * Missing extras leave url and title null and showTitle false; initView shows a null title as
     * empty text.
     */
    private void getParam() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        showTitle = getIntent().getBooleanExtra("showTitle", false);
    }

    private void findView() {
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);

        cl_activity_web = (ConstraintLayout) findViewById(R.id.cl_activity_web);
        iv_activity_web_back = (ImageView) findViewById(R.id.iv_activity_web_back);
        tv_activity_web_title = (TextView) findViewById(R.id.tv_activity_web_title);
        fl_video = (FrameLayout) findViewById(R.id.fl_video);
        webView = (BridgeWebView) findViewById(R.id.webView);
        rlFragmentStudentHomeEmpty = (RelativeLayout) findViewById(R.id.rl_fragment_student_home_empty);
        tvFragmentStudentHomeEmpty = (TextView) findViewById(R.id.tv_fragment_student_home_empty);
        // Retry tap: shows the WebView again, reloads the last started URL and hides the error
        // view. Before any page has started, currentUrl is empty and the tap does nothing.
        tvFragmentStudentHomeEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(currentUrl)) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(currentUrl);
                    rlFragmentStudentHomeEmpty.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * The title bar appears only when showTitle was passed as true. The clients, the JS interface
     * and the openWhiteboard handler are installed before the first loadUrl, so the first page
     * already sees them.
     */
    private void initView() {
        iv_activity_web_back.setOnClickListener(v -> finish());
        cl_activity_web.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(title)) {
            tv_activity_web_title.setText(title);
        } else {
            tv_activity_web_title.setText("");
        }
        setWebView();
        registerHandWrite(webView);
        webView.loadUrl(url);
    }

    JavaScriptInterface jslistener = null;

    /**
     * WebCore applies shared settings and registrations. This instance is then exposed to page
     * scripts as window.jslistener, and the two clients installed here receive file-chooser,
     * permission, video and error events.
     */
    private void setWebView() {
        WebCore.setWebViewSet(webView);
        WebCore.registerJs(this, webView);
        jslistener = new JavaScriptInterface();
        webView.addJavascriptInterface(jslistener, "jslistener");
        webView.setWebChromeClient(new WebChromeClients());
        webView.setWebViewClient(new MyWebClient(webView));
    }


    /**
     * The back key walks the WebView history before closing the activity. The key is consumed even
     * when webView is null, so the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    //关闭webActivity
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends each returned activity to whatever is waiting for it, by request code. Other codes,
     * and photo codes with a non-OK result, do nothing beyond the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Nothing is waiting, for instance because the callback was already answered, so the
            // result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // Used only by the single-URI callback: a cancelled pick or a missing intent becomes
            // null, which tells the page no file was chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // When both callbacks are set, the multi-URI one takes precedence.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_CODE) {
            // takePhoto is offered only from onShowFileChooser's dialog, so the waiting callback
            // is uploadMessageAboveL; without it the user just sees an error toast.
            if (null != uploadMessageAboveL) {
                chooseAbove(resultCode, data);
            } else {
                toast("文件异常，请稍后重试");
            }
        } else if (requestCode == REQUEST_CODE_HAND_WRITE) {
            // A saved whiteboard image is uploaded on the upload manager's pool under STU_HOME
            // plus a year/month/day folder. Calendar.MONTH counts from zero, hence the +1 that
            // makes January 1.
            if (resultCode == WriteToSubmitActivity.RESULT_OK) {
                startProgressBar("");
                String saveTo = data.getStringExtra("saveTo");
                File file = new File(saveTo);
                if (file.exists()) {
                    App.getInstance().fileUploadMan.threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.
                                    uploadFile(file, Constants.STU_HOME + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                            // The upload ran off the UI thread, so the progress bar and the
                            // WebView call move back to it. A null bean leads only to a toast, and
                            // the page is not told.
                            getHostActivity().runOnUiThread(() -> {
                                closePrograssBar();
                                if (fileInfoBean == null) {
                                    Toast.makeText(App.getInstance(), "图片异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                } else {
                                    Map<String, String> map = new HashMap<>();
                                    // The reply goes to a handler named after the id saved by
                                    // openWhiteboard. For example, id abc calls onDrawingData_abc
                                    // with a JSON map holding drawId abc and the uploaded file
                                    // URL. The page's answer is ignored.
                                    map.put("drawId", sourceId);
                                    map.put("image", fileInfoBean.getFileUrl());
                                    webView.callHandler("onDrawingData_" + sourceId, GsonUtils.getGsonInstance().toJson(map), new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {

                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    // When no file exists at saveTo, only the progress bar is closed and the page
                    // gets nothing.
                    closePrograssBar();
                }
            }
        } else if (requestCode == REQUEST_GET_PHOTO_CODE && resultCode == RESULT_OK) {
            // Each picked image is decoded through ImageUtil with 1280 passed for both dimensions,
            // then Base64-encoded. Images that fail to decode are skipped, so three picks with one
            // unreadable file give a two-element JSON array.
            List<LocalMedia> imagePaths = PictureSelector.obtainSelectorList(data);
            Log.i(TAG, "image:" + imagePaths.toString());
            // An exception anywhere in the loop drops the whole batch, and the page callback is
            // not run.
            try {
                List<String> imagelist = new ArrayList<>();
                for (LocalMedia media : imagePaths) {
                    Bitmap bitmap = ImageUtil.getBitmapFromPath(media.getRealPath(), 1280, 1280);
                    if (bitmap != null) {
                        String imagebase64 = ImageUtil.getImageBase64(bitmap);
                        imagelist.add(imagebase64);
                    }

                }
                Gson gs = new Gson();
                String json = gs.toJson(imagelist);
                jslistener.setPicture(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO_CODE && resultCode == RESULT_OK) {
            // Camera photo for jslistener: the file written by TakePhotoActivity is decoded with
            // 1600 for both dimensions and sent as a one-element JSON array of Base64 text.
            Bitmap bitmap = ImageUtil.getBitmapFromPath(TakePhotoActivity.getPath(data), 1600, 1600);
            String imagebase64 = ImageUtil.getImageBase64(bitmap);
            List<String> imagelist = new ArrayList<>();
            imagelist.add(imagebase64);
            Gson gs = new Gson();
            String json = gs.toJson(imagelist);
            jslistener.setPicture(json);
        }
    }

    private void openImageChooserActivity(String type) {
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (TextUtils.isEmpty(type)) {
                i.setType("*/*");
            } else {
                String[] types = type.split(";");
                if (types.length > 0) {
                    i.putExtra(Intent.EXTRA_MIME_TYPES, types);
                    i.setType("*/*");
                } else {
                    i.setType(type);
                }
            }
            startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            // If the picker cannot be started, the waiting callbacks are answered with null so the
            // page is not left waiting.
            cancelFileCallbacks();
            toast("无法打开文件选择，请稍后重试");
        }
    }

    // Answers the page's pending file callbacks with null, so its file input can ask again.
    private void cancelFileCallbacks() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    /**
     * Names the shot IMG_ plus a timestamp to the second inside the WebView cache dir and keeps
     * its content URI in imageUri. It uses REQUEST_CODE so the result goes to chooseAbove and the
     * file-input callback.
     */
    private void takePhoto() {

        String filePath = FileManager.getInstance().getWebViewCacheDir().getAbsolutePath() + File.separator;
        String fileName = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        imageUri = FileProvider.getUriForFile(this, "edu.jalnevan.student.provider", new File(filePath + fileName));
        TakePhotoActivity.start(getHostActivity(),filePath + fileName,REQUEST_CODE);
    }

    /**
     * Answers uploadMessageAboveL for a camera shot. On success the photo is first broadcast for
     * scanning. A returned path becomes a file URI, an intent without a path gives null, and no
     * intent at all falls back to imageUri. A cancel gives null.
     */
    private void chooseAbove(int resultCode, Intent data) {
        Log.e("PhotoDebug", "返回调用方法--" + "chooseAbove");
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                String path = TakePhotoActivity.getPath(data);
                if (path != null) {
                    Uri uriTxet = Uri.fromFile(new File(path));
                    Uri[] results = {uriTxet};
                    for (Uri uri : results) {
                        MyLogger.e("PhotoDebug", "拍照返回URI：" + uri.toString());
                    }
                    uploadMessageAboveL.onReceiveValue(results);
                } else {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            } else {
                Log.e("PhotoDebug", "自定义结果：" + imageUri.toString());
                Uri[] results = new Uri[]{imageUri};
                uploadMessageAboveL.onReceiveValue(results);
            }
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        uploadMessageAboveL = null;
    }

    /**
     * Asks the media scanner, by broadcast, to index the file behind imageUri.
     */
    private void updatePhotos() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getHostActivity().sendBroadcast(intent);
    }

    /**
     * Turns the picker intent into URIs. ClipData supplies one URI per picked item, but a non-null
     * data string then replaces that list with its single URI. A non-OK result or a missing intent
     * gives null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null != uploadMessageAboveL) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            }
        } else if (requestCode == REQUEST_CODE) {
            if (null != uploadMessageAboveL) {
                chooseAbove(resultCode, intent);
            } else {
                toast("文件异常，请稍后重试");
            }
        }
    }


    /**
     * Bridge client whose overrides each also call the superclass; the overrides add URL escaping,
     * current-URL tracking and the swap to the error view.
     */
    public class MyWebClient extends BridgeWebViewClient {
        public MyWebClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(webView, url);
        }

        /**
         * For example, 100%off becomes 100%25off while %2F stays as it is; the superclass sees
         * only the rewritten url.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 把后面不是两位十六进制数的 % 转义为 %25
            url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * currentUrl keeps the query string, while the log shows only the part before the question
         * mark.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyLogger.d(TAG, "startPage:" + url.split("\\?")[0]);
            currentUrl = url;
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Only main-frame failures replace the page with the retry view and are reported to Bugly
         * with the host name; failing sub-resources are left alone. Requests without a URL are
         * ignored.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
            if (request == null || request.getUrl() == null || TextUtils.isEmpty(request.getUrl().toString())) {
                return;
            }
            if (request.isForMainFrame()) {
                webView.setVisibility(View.GONE);
                rlFragmentStudentHomeEmpty.setVisibility(View.VISIBLE);
                Bugly.handleCatchException(Thread.currentThread(), new Throwable("打开网页失败:" + request.getUrl().getHost()), null, null, false);
            }
        }

        /**
         * Network-level failures take the same main-frame-only path, without a crash report.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            dealWithonReceivedError(webResourceRequest, webResourceError);
        }
    }

    private void dealWithonReceivedError(WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        if (webResourceRequest.isForMainFrame()) {
            webView.setVisibility(View.GONE);
            rlFragmentStudentHomeEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The WebView pauses and resumes in onStop and onStart rather than onPause and onResume, so it
     * keeps running while the activity is only partly covered.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != webView) {
            webView.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != webView) {
            webView.onResume();
        }
    }

    /**
     * Clients are detached and JavaScript is turned off before destroy, and super runs only after
     * the WebView is gone.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Drawing id from the latest openWhiteboard call, read again by the REQUEST_CODE_HAND_WRITE
     * result. A second request before the first returns replaces it.
     */
    String sourceId = "";

    /**
     * The page calls openWhiteboard with a drawing id, which is kept before WriteToSubmitActivity
     * starts. The bridge callback here is never called; the answer arrives later through
     * onDrawingData_ plus the id.
     */
    private void registerHandWrite(final BridgeWebView webview) {
        webview.registerHandler("openWhiteboard", (data, function) -> {
            sourceId = data;
            new WriteToSubmitActivity.Builder(this).setCode(REQUEST_CODE_HAND_WRITE)
                    .start();
        });
    }

    /**
     * Favorite add and remove events are forwarded to the page as notifyCollectStatus, with
     * isCollect true or false, the event's url and status 0. The event object is cast to String,
     * and the page's reply is ignored.
     */
    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        if (event.getTag().equals(EventTag.EventCollectionAdd)) {
            String url = (String) event.getObject();
            Map<String, String> map = new HashMap<>();
            map.put("isCollect", "true");
            map.put("url", url);
            map.put("status", "0");
            webView.callHandler("notifyCollectStatus", GsonUtils.getGsonInstance().toJson(map), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        } else if (event.getTag().equals(EventTag.EventCollectionRemove)) {
            String url = (String) event.getObject();
            Map<String, String> map = new HashMap<>();
            map.put("isCollect", "false");
            map.put("url", url);
            map.put("status", "0");
            webView.callHandler("notifyCollectStatus", GsonUtils.getGsonInstance().toJson(map), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }

    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so gainPicture posts to the
     * view before opening the camera or gallery. setPicture is called only from onActivityResult,
     * on the UI thread.
     */
    private class JavaScriptInterface {

        public JavaScriptInterface() {
        }

        /**
         * Name of the page function to call with pictures; a later gainPicture overwrites it, so
         * only the most recent request is answered.
         */
        private String mJsCallback = "";
        /**
         * Any value other than 0 or 1 opens nothing, and the callback is never run.
         */
        private int mType = 0;//0 takepic  1 albumpic

        /**
         * Single-picture form: type 0 opens the camera and type 1 opens the gallery with at most
         * one image.
         */
        @JavascriptInterface
        public void gainPicture(int type, String callback) {
            Log.i(TAG, "gainPicture" + type + "," + callback);
            mJsCallback = callback;
            mType = type;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (mType == 0) {
                        takePhotoInterface();
                    } else if (mType == 1) {
                        getPhotoInterface(1);
                    }
                }
            });
        }

        /**
         * 传一个参数，拍照选图的选项，图片的数目选项
         *
         * @param type     拍照选图的状态
         * @param maxcnt   图片的数目
         * @param callback 回调函数
         */
        @JavascriptInterface
        public void gainPicture(final int type, final int maxcnt, String callback) {
            Log.i(TAG, "gainPicture" + type + "," + maxcnt + "," + callback);
            mJsCallback = callback;
            mType = type;
            // maxcnt affects only the gallery; the camera path always returns one picture.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (mType == 0) {
                        takePhotoInterface();
                    } else if (mType == 1) {
                        getPhotoInterface(maxcnt);
                    }
                }
            });

        }

        /**
         * Runs the stored callback by loading a javascript URL. For example, callback onPics with
         * json ["a"] loads javascript:onPics('["a"]'), with the JSON inserted as-is inside single
         * quotes.
         */
        public void setPicture(String json) {
            String js = "javascript:" + mJsCallback + "('" + json + "')";
            Log.w(TAG, "js: " + js);
            webView.loadUrl(js);
        }
    }

    /**
     * Same file naming as takePhoto, but REQUEST_TAKE_PHOTO_CODE routes the result to jslistener
     * instead of the file-input callback.
     */
    private void takePhotoInterface() {
        String filePath = FileManager.getInstance().getWebViewCacheDir().getAbsolutePath() + File.separator;
        String fileName = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        imageUri = FileProvider.getUriForFile(this, "edu.jalnevan.student.provider", new File(filePath + fileName));
        TakePhotoActivity.start(getHostActivity(),filePath + fileName,REQUEST_TAKE_PHOTO_CODE);
    }

    /**
     * Opens the gallery for images only in multiple mode, needing at least one and at most maxcnt
     * picks, with the camera tile hidden; results return under REQUEST_GET_PHOTO_CODE.
     */
    private void getPhotoInterface(int maxcnt) {
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(maxcnt)
                .setMinSelectNum(1)
                .setImageSpanCount(9)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isPreviewImage(true)
                .isDisplayCamera(false)
                .forResult(REQUEST_GET_PHOTO_CODE);

    }

    public class WebChromeClients extends WebChromeClient {
        /**
         * These openFileChooser overloads store the single-URI callback and always open the picker
         * for every type, ignoring acceptType and capture.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            openImageChooserActivity("");
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            uploadMessage = valueCallback;
            openImageChooserActivity("");
        }

        //For Android 4.1
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            openImageChooserActivity("");
        }

        // For Android > 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            if (fileChooserParams.getAcceptTypes().length == 1) {
                if (fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    CommonDialog selectDialog = CommonDialog.init();
                    selectDialog
                            .setLayoutId(R.layout.pop_select_pic_type)
                            .setConvertListener(new ViewConvertListener() {
                                @Override
                                public void convertView(ViewHolder holder, BaseDialog dialog) {

                                    TextView tv_pop_select_pic_type_take = holder.getView(R.id.tv_pop_select_pic_type_take);
                                    TextView tv_pop_select_pic_type_select = holder.getView(R.id.tv_pop_select_pic_type_select);
                                    View view_pop_select_pic_type = holder.getView(R.id.view_pop_select_pic_type);

                                    tv_pop_select_pic_type_take.setOnClickListener(new NoDoubleClickListener() {
                                        @Override
                                        protected void onNoDoubleClick(View view) {
                                            selectDialog.dismissAllowingStateLoss();
                                            takePhoto();
                                        }
                                    });
                                    tv_pop_select_pic_type_select.setOnClickListener(new NoDoubleClickListener() {
                                        @Override
                                        protected void onNoDoubleClick(View v) {
                                            selectDialog.dismissAllowingStateLoss();
                                            openImageChooserActivity("image/*");

                                        }
                                    });
                                    // The third view dismisses the dialog and answers the waiting
                                    // callbacks with null, so the page's input can be used again.
                                    view_pop_select_pic_type.setOnClickListener(new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            selectDialog.dismissAllowingStateLoss();
                                            cancelFileCallbacks();
                                        }
                                    });

                                }
                            })
                            .setDimAmount(0.6f)
                            .setGravity(Gravity.BOTTOM)
                            .setOutCancel(false)
                            .show(getSupportFragmentManager());
                } else {
                    String accept = fileChooserParams.getAcceptTypes()[0];
                    openImageChooserActivity(TextUtils.isEmpty(accept) ? accept : FileUtil.getMIMEType(accept));
                }
                return true;
            } else if (fileChooserParams.getAcceptTypes().length > 0) {
                String types = "";
                for (String type : fileChooserParams.getAcceptTypes()) {
                    if (type.contains("*")) {
                        types = types + type + ";";
                    } else {
                        types = types + FileUtil.getMIMEType(type) + ";";
                    }
                }
                if (types.contains("*/*")) {
                    types = "*/*;";
                }
                openImageChooserActivity(types.substring(0, types.length() - 1));
                return true;
            } else {
                // With no accept types at all, every type is offered.
                openImageChooserActivity("");
                return true;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        //配置权限（同样在WebChromeClient中实现）
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // Decided on the UI thread. Resources are granted only when the request's origin has
            // the same scheme and host as the launch url. An http origin under an https launch
            // url, a different host, a null url or a null origin is denied.
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri origin = request.getOrigin();
                    Uri start = TextUtils.isEmpty(url) ? null : Uri.parse(url);
                    if (origin != null && start != null && start.getHost() != null
                            && TextUtils.equals(origin.getScheme(), start.getScheme())
                            && TextUtils.equals(origin.getHost(), start.getHost())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });
        }

        /**
         * Fullscreen video: a second request while one view is shown is refused by reporting it
         * hidden at once. Otherwise the page content is hidden and the video view is added to
         * fl_video on top.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            rl_content.setVisibility(View.GONE);
            mCustomView = view;
            mCustomView.setVisibility(View.VISIBLE);
            mCustomViewCallback = callback;
            fl_video.addView(mCustomView);
            fl_video.setVisibility(View.VISIBLE);
            fl_video.bringToFront();
        }

        /**
         * Reverses onShowCustomView and tells WebView the view is gone. Exceptions thrown by that
         * callback are swallowed.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (mCustomView == null) {
                return;
            }
            rl_content.setVisibility(View.VISIBLE);
            mCustomView.setVisibility(View.GONE);
            fl_video.removeView(mCustomView);
            mCustomView = null;
            fl_video.setVisibility(View.GONE);
            try {
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception unused) {
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            //consoleMessage.message()返回消息，消息类型为consoleMessage.messageLevel()，所属的js文件为consoleMessage.sourceId()，行号为consoleMessage.lineNumber()
            MyLogger.d(TAG, "onConsoleMessage:" + consoleMessage.messageLevel() + "  || " + consoleMessage.message() + "  || " + consoleMessage.sourceId() + "  || " + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Fullscreen view currently shown and its callback; a non-null mCustomView marks fullscreen as
     * active.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
}
