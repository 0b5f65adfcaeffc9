/*
 * Hosts the student home page in a bridge-enabled WebView and connects the page to native
 * features. initView builds the home URL from the stored token, and loadData configures the
 * WebView, registers the whiteboard bridge handler and loads the page; load errors on the main
 * frame swap the content layout for a tap-to-retry empty view. WebChromeClients turns page file
 * inputs into a choice sheet, a camera capture or a system picker, and keeps the page's callback
 * in a field until onActivityResult answers it. The whiteboard flow stores the page's id, opens
 * the drawing screen, uploads the saved image off the main thread and posts the file URL back to
 * the page through a handler named for that id.
 */
package edu.jalnevan.student.fragment.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.bugly.library.Bugly;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebCore;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.util.CommonDialog;
import edu.jalnevan.student.util.Constants;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.util.GsonUtils;

/**
 * Lifecycle order matters: onViewCreated finds the views before initView uses them, and onDestroy
 * tears the WebView down and sets it to null, which is why later callbacks check webView for null.
 */
public class StudentHomeFragment extends BaseFragment {
    public static final String PARAM_MODE = "param_mode";
    public static final String PARAM_URL = "param_url";

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_student_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView has to run first, because initView and loadData dereference the fields it
        // fills.
        findView();
        initView();
    }

    /**
     * Assigned in findView and set to null in onDestroy; a refresh reuses the same instance and
     * only swaps its clients.
     */
    BridgeWebView webView;
    /**
     * Non-null only while page content is shown full screen; onShowCustomView uses it to refuse a
     * second full-screen request.
     */
    private View mCustomView;//要显示的
    /**
     * Container that holds the full-screen view in place of the hidden WebView.
     */
    private FrameLayout fl_video;
    /**
     * Kept so onHideCustomView can tell the engine that full screen has ended.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private TextView tv_fragment_student_home_empty;
    private LinearLayout ll_fragment_student_home;
    private RelativeLayout rl_fragment_student_home_empty;

    private void findView() {
        webView = findViewById(R.id.webView);
        fl_video = findViewById(R.id.fl_video);
        tv_fragment_student_home_empty = findViewById(R.id.tv_fragment_student_home_empty);
        ll_fragment_student_home = findViewById(R.id.ll_fragment_student_home);
        rl_fragment_student_home_empty = findViewById(R.id.rl_fragment_student_home_empty);

    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance().preloadhost();
    }

    /**
     * Home page address built in initView. It is also read by the retry click, the refresh event
     * and onPermissionRequest, which takes the trusted host from it; it stays empty until initView
     * runs, and onMainTheadEvent checks for that.
     */
    String url = "";

    private void initView() {

        // Retry from the empty view: shows the content layout again and reloads the same url
        // without reconfiguring the WebView.
        tv_fragment_student_home_empty.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ll_fragment_student_home.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
                rl_fragment_student_home_empty.setVisibility(View.GONE);
            }
        });
        // The token is read from shared preferences once, when the view is created; a token stored
        // later only takes effect when initView runs again.
        url = "https://student.school-app.example/#/harmony?token=" + SPUtils.getString(SpConstant.token) + "&returnUrl=";
        try {
            // Encoding "/index" gives "%2Findex", so the returnUrl value stays a single query
            // parameter. UTF-8 is always supported, so the catch is not expected to run, and the
            // finally block loads the page either way.
            url += URLEncoder.encode("/index", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            loadData();
        }
    }

    private void loadData() {
        // Visibility is reset first, so a reload after an error shows the content layout instead
        // of the empty view.
        ll_fragment_student_home.setVisibility(View.VISIBLE);
        rl_fragment_student_home_empty.setVisibility(View.GONE);
        // setWebView installs fresh clients on each call, which is what lets onMainTheadEvent
        // clear them and then call loadData again.
        setWebView();
        // Registered before loadUrl, so the handler already exists when the page starts calling
        // the bridge.
        registerHandWrite(webView);
        webView.loadUrl(url);
    }


    /**
     * Called by the host with key events. On back it steps the WebView history one page when
     * possible and otherwise does nothing; it returns no result, so the host cannot tell whether
     * the key was used.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    /**
     * Order: WebCore settings and JS registration first, then the chrome client, then a
     * MyWebClient. An exception at any step ends setup silently, and the remaining steps are
     * skipped.
     */
    private void setWebView() {
        try {
            WebCore.setWebViewSet(webView);
            WebCore.registerJs(this, webView);
            webView.setWebChromeClient(new WebChromeClients());
            //设置Web视图
            webView.setWebViewClient(new MyWebClient(webView) {
                @Override
                public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    // WebCore gets the first look at load errors. Only when it returns false does
                    // MyWebClient's handling run, which logs the error, reports it to Bugly and
                    // may show the empty view.
                    if (!WebCore.onReceivedError(webView, webResourceRequest, webResourceError))
                        super.onReceivedError(webView, webResourceRequest, webResourceError);
                }
            });
        } catch (Exception e) {
        }


    }


    /**
     * Page-facing chrome callbacks for file choosing, permissions, full-screen video and console
     * logging. It is a non-static inner class and reads and writes the fragment's fields directly.
     */
    public class WebChromeClients extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openImageChooserActivity("");
        }


        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooserActivity("");
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            uploadMessage = uploadMsg;
            openImageChooserActivity("");
        }

        /**
         * The callback is stored before any UI opens and has to be answered once, by
         * onActivityResult, cancelFileCallbacks or chooseAbove; until then the page's file input
         * stays pending. Returning true in every branch tells the WebView that the app now owns
         * the callback.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            if (fileChooserParams.getAcceptTypes().length == 1) {
                if (fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    CommonDialog selectDialog = CommonDialog.init();
                    selectDialog.setLayoutId(R.layout.pop_select_pic_type)
                            .setConvertListener(new ViewConvertListener() {
                                @Override
                                public void convertView(ViewHolder holder, BaseDialog dialog) {
                                    TextView tv_pop_select_pic_type_take = holder.getView(R.id.tv_pop_select_pic_type_take);
                                    TextView tv_pop_select_pic_type_select = holder.getView(R.id.tv_pop_select_pic_type_select);
                                    View view_pop_select_pic_type = holder.getView(R.id.view_pop_select_pic_type);
                                    tv_pop_select_pic_type_take.setOnClickListener(new NoDoubleClickListener() {
                                        @Override
                                        protected void onNoDoubleClick(View v) {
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
                                    view_pop_select_pic_type.setOnClickListener(new NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            selectDialog.dismissAllowingStateLoss();
                                            // The third view in the sheet dismisses it and answers
                                            // the page callback with null; setOutCancel(false)
                                            // below keeps the sheet from closing on an outside
                                            // touch.
                                            cancelFileCallbacks();
                                        }
                                    });
                                }
                            })
                            .setDimAmount(0.6f)
                            .setGravity(Gravity.BOTTOM)
                            .setOutCancel(false)
                            .show(getChildFragmentManager());
                } else {
                    String acceptType = fileChooserParams.getAcceptTypes()[0];
                    // An extension such as ".pdf" is mapped through FileUtil.getMIMEType, while a
                    // MIME type is passed as is. An accept list holding one empty string also
                    // lands here and ends as "", so the picker opens for any type.
                    openImageChooserActivity(acceptType.startsWith(".") ? FileUtil.getMIMEType(acceptType) : acceptType);
                }
                return true;
            } else {
                if (fileChooserParams.getAcceptTypes().length > 0) {
                    String type = "";
                    for (String key : fileChooserParams.getAcceptTypes()) {
                        if (key.contains("*")) {
                            type += key + ";";
                        } else {
                            type += FileUtil.getMIMEType(key) + ";";
                        }
                    }
                    if (type.contains("*/*")) {
                        type = "*/*;";
                    }
                    // substring drops the trailing ';' that each loop step adds; the string is
                    // never empty here, because this branch only runs with at least two entries.
                    openImageChooserActivity(type.substring(0, type.length() - 1));
                } else {
                    openImageChooserActivity("");
                }
                return true;
            }
        }


        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // The grant or deny decision is made on the UI thread.
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri origin = request.getOrigin();
                    String homeHost = Uri.parse(url).getHost();
                    // Grants every requested resource only to an https origin whose host equals
                    // the home url's host, compared ignoring case; any other origin is denied.
                    // Example: an http origin on the same host is denied.
                    if (origin != null && "https".equalsIgnoreCase(origin.getScheme())
                            && homeHost != null && homeHost.equalsIgnoreCase(origin.getHost())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });
        }

        /*进入全屏的时候*/
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // A second full-screen request while one is showing is refused at once by telling its
            // callback the view is hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            //进入时，先隐藏WebView控件
            webView.setVisibility(View.GONE);
            //将自定义视图赋值给mCustomView全局变量
            mCustomView = view;
            mCustomView.setVisibility(View.VISIBLE);
            //给全局的回调接口赋值，用于视频全屏后，点击返回退出全屏成功
            mCustomViewCallback = callback;

            //将自定义View添加到WebView所在的根布局
            fl_video.addView(mCustomView);
            //把自定义布局显示
            fl_video.setVisibility(View.VISIBLE);
            // bringToFront keeps the video container above its siblings in the same parent.
            fl_video.bringToFront();

        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Nothing to undo if no full-screen view was shown.
            if (mCustomView == null) {
                return;
            }
            //设置WebView可见性
            webView.setVisibility(View.VISIBLE);
            //mCustomView设置不可见
            mCustomView.setVisibility(View.GONE);
            //从根布局移除mCustomView
            fl_video.removeView(mCustomView);
            //使mCustomView指向null
            mCustomView = null;
            //根布局不可见
            fl_video.setVisibility(View.GONE);
            //回调退出全屏
            try {
                // Any exception from the engine callback is ignored, so the layout has already
                // been restored either way.
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output is logged with its level, text, source and line.
            MyLogger.d(TAG, "onConsoleMessage:" + consoleMessage.messageLevel() + "  || " + consoleMessage.message() + "  || " + consoleMessage.sourceId() + "  || " + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /*------------------文件上传-------------------*/
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser; uploadMessage holds the single-URI form from the
     * openFileChooser overloads. onActivityResult prefers this one when both are set.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request codes tell picker, camera and whiteboard results apart in onActivityResult; the
     * whiteboard code is REQUEST_CODE_HAND_WRITE.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private final static int REQUEST_CODE = 9999;//拍照

    // 打开文件选择器
    private void openImageChooserActivity(String type) {
        try {
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content the app can open as a
            // stream.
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
            // The fragment's startActivityForResult routes the result to this fragment's
            // onActivityResult under FILE_CHOOSER_RESULT_CODE.
            startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            toast("无法打开文件选择，请稍后重试");
            // If no picker can start, the page callback is answered with null so the page's input
            // is not left waiting.
            cancelFileCallbacks();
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
     * Content URI of the planned camera file, set by takePhoto. chooseAbove returns it when the
     * camera result has no intent, and updatePhotos scans it.
     */
    private Uri imageUri;

    //拍照
    private void takePhoto() {
        // Photos go to the WebView cache directory, and the name stamps the time to the second
        // (IMG_ plus yyyyMMdd_HHmmss plus .jpg), so two shots in the same second share one file.
        String fileRoot = FileManager.getInstance().getWebViewCacheDir().getAbsolutePath() + File.separator;
        String fileName = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        // getUriForFile throws if the cache path is not covered by the paths configured for this
        // provider authority.
        imageUri = FileProvider.getUriForFile(getContext(), "edu.jalnevan.student.provider", new File(fileRoot + fileName));
        // TakePhotoActivity receives the absolute path and the camera request code.
        TakePhotoActivity.start(getHostActivity(), fileRoot + fileName, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches on the request code to the file picker, the camera or the whiteboard; any
        // other code is ignored.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A picker result with no waiting callback is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            // A cancelled or data-less result gives null, which the single-URI callback receives
            // as no file.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                // The array callback has its own handling, including multi-select results.
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_CODE) {//拍照
            // Camera results are only delivered to the array callback; without one, the user sees
            // an error toast.
            if (uploadMessageAboveL != null) {
                chooseAbove(resultCode, intent);
            } else {
                toast("文件异常，请稍后重试");
            }
        } else if (requestCode == REQUEST_CODE_HAND_WRITE) {
            // Handwriting result: the drawing screen returns the saved file path in the "saveTo"
            // extra.
            if (resultCode == WriteToSubmitActivity.RESULT_OK) {
                // Progress is shown before the upload and closed on every outcome: missing file,
                // null upload result or success.
                startProgressBar("");
                File file = new File(intent.getStringExtra("saveTo"));
                if (file.exists()) {
                    // uploadFile runs on the upload manager's thread pool, so the UI thread is not
                    // blocked.
                    App.getInstance().fileUploadMan.threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The remote folder is Constants.STU_HOME plus year/month/day, with
                            // Calendar.MONTH shifted by one because it is zero-based: month index
                            // 2 becomes "3", with no zero padding. A null result means the upload
                            // failed.
                            FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.uploadFile(file, Constants.STU_HOME + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + Calendar.getInstance().get(Calendar.DATE));
                            Activity activity = getHostActivity();
                            // The fragment may have been detached during the upload; then the
                            // result is dropped.
                            if (activity == null) return;
                            activity.runOnUiThread(() -> {
                                closePrograssBar();
                                if (fileInfoBean == null) {
                                    Toast.makeText(App.getInstance(), "图片异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                } else if (webView != null) {
                                    Map<String, String> map = new HashMap<>();
                                    // sourceId is whatever the last openWhiteboard call stored, so
                                    // the reply goes to the handler named "onDrawingData_" plus
                                    // that id, with JSON carrying drawId and image.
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
                    closePrograssBar();
                }
            }
        }
    }

    /**
     * Answers the array callback for a camera result and clears it: with the path from
     * TakePhotoActivity when the result has data, with imageUri when it has none, and with null on
     * failure or cancel.
     */
    private void chooseAbove(int resultCode, Intent data) {
        MyLogger.e("PhotoPick", "返回调用方法--chooseAbove");
        if (Activity.RESULT_OK == resultCode) {
            // A media scan is requested before the page is answered.
            updatePhotos();
            if (null != data) {
                String path = TakePhotoActivity.getPath(data);
                if (path != null) {
                    // Returned as a file URI built from the reported path, not as the FileProvider
                    // URI.
                    Uri[] results = new Uri[]{Uri.fromFile(new File(path))};
                    for (Uri uri : results) {
                        MyLogger.e("PhotoPick", "拍照返回URI：" + uri.toString());
                    }
                    uploadMessageAboveL.onReceiveValue(results);
                } else {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            } else {
                MyLogger.e("PhotoPick", "自定义结果：" + imageUri.toString());
                uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        // Cleared on every path, so a later chooser starts fresh.
        uploadMessageAboveL = null;
    }

    private void updatePhotos() {
        // 该广播即使多发(即选取照片成功时也发送)也没有关系，只是唤醒系统刷新媒体文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        // Sent through the host activity. imageUri is the FileProvider URI from takePhoto, so the
        // planned camera file is scanned even when the result came with its own path.
        getHostActivity().sendBroadcast(intent);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (uploadMessageAboveL == null)
                return;
            // Multi-select results come in ClipData and a single pick comes as the data string;
            // when both are present the data string wins, leaving one URI. A cancel or missing
            // data leaves results null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            // The callback is answered and cleared even with null, so the page can open the
            // chooser again.
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        } else if (requestCode == REQUEST_CODE) {
            if (uploadMessageAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                toast("文件异常，请稍后重试");
            }
        }
    }

    /*------------------------------------------------*/
    private long exitTime = 0L;

    /**
     * Handles load errors that WebCore did not claim. Only main-frame failures switch to the empty
     * view; sub-resource errors leave the page visible. Both branches log the request details and
     * send a Bugly report, with one message for the home page prefix and another for all other
     * URLs.
     */
    private void dealWithonReceivedError(WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Shadows the fragment's url field; this is the failing request's address.
        String url = webResourceRequest.getUrl().toString();
        if (webResourceRequest.isForMainFrame()) {
            ll_fragment_student_home.setVisibility(View.GONE);
            rl_fragment_student_home_empty.setVisibility(View.VISIBLE);
        }
        // The prefix is the home url without its query, so it matches the home page whatever token
        // is appended.
        if (url.startsWith("https://student.school-app.example/#/harmony")) {
            try {
                String msg = "url:" + webResourceRequest.getUrl() + "  || isForMainFrame：" + webResourceRequest.isForMainFrame() + "  || isRedirect：" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? webResourceRequest.isRedirect() : "unknown") + "  || hasGesture：" + webResourceRequest.hasGesture() + "  || getMethod：" + webResourceRequest.getMethod() + "  || getRequestHeaders：" + GsonUtils.getGsonInstance().toJson(webResourceRequest.getRequestHeaders()) + "  || webResourceErrorCode：" + webResourceError.getErrorCode() + "  || des:" + webResourceError.getDescription();
                MyLogger.e(TAG, "onReceivedError: " + msg);
                String error = webResourceRequest.getUrl().getHost();
                // handleCatchException reports a caught exception to Bugly without crashing; the
                // message carries only the host and the error description.
                Bugly.handleCatchException(Thread.currentThread(), new Throwable("学生端首页打开失败 " + error + " " + webResourceError.getDescription()), null, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String msg = "url:" + webResourceRequest.getUrl() + "  || isForMainFrame：" + webResourceRequest.isForMainFrame() + "  || isRedirect：" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? webResourceRequest.isRedirect() : "unknown") + "  || hasGesture：" + webResourceRequest.hasGesture() + "  || getMethod：" + webResourceRequest.getMethod() + "  || getRequestHeaders：" + GsonUtils.getGsonInstance().toJson(webResourceRequest.getRequestHeaders()) + "  || webResourceErrorCode：" + webResourceError.getErrorCode() + "  || des:" + webResourceError.getDescription();
                MyLogger.e(TAG, "onReceivedError: " + msg);
                String error = webResourceRequest.getUrl().getHost();
                Bugly.handleCatchException(Thread.currentThread(), new Throwable("WebView出错 " + error + " " + webResourceError.getDescription()), null, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart: the WebView is paused while the fragment is stopped and resumed when
        // it starts again.
        if (webView != null) webView.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Clients are detached before destroy so no callback reaches this fragment during
            // teardown, and webView is set to null so the guards elsewhere see it is gone.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            WebCore.clearWebview(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Whiteboard request code, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_HAND_WRITE = 97;

    /**
     * Drawing id from the page's latest openWhiteboard call; a second call before the result
     * arrives replaces it.
     */
    String sourceId = "";

    private void registerHandWrite(BridgeWebView bridgeWeb) {
        // The page calls openWhiteboard with its drawing id as data. The bridge response function
        // is not used; the reply goes out later through callHandler.
        bridgeWeb.registerHandler("openWhiteboard", (data, function) -> {
            sourceId = data;
            // The drawing screen's result is handled in onActivityResult under
            // REQUEST_CODE_HAND_WRITE.
            new WriteToSubmitActivity.Builder(getContext()).setCode(REQUEST_CODE_HAND_WRITE).start();
        });
    }

    /**
     * Bridge client that escapes stray percent signs before the bridge handles a URL, and that
     * logs and reports HTTP and network errors.
     */
    public class MyWebClient extends BridgeWebViewClient {

        public MyWebClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A '%' not followed by two hex digits becomes "%25", so "50%off" is passed on as
            // "50%25off" while "%2F" is left alone; the bridge receives a URL whose escapes are
            // all well formed.
            return super.shouldOverrideUrlLoading(view, url.replaceAll("%(?![0-9a-fA-F]{2})", "%25"));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the part before '?' is logged, so query parameters such as the token stay out
            // of this log line.
            MyLogger.d(TAG, "startPage:" + url.split("\\?")[0]);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
            // Requests without a URL are ignored.
            if (request == null || request.getUrl() == null || TextUtils.isEmpty(request.getUrl().toString()))
                return;
            String msg = "url:" + request.getUrl() + "  || isForMainFrame：" + request.isForMainFrame() + "  || isRedirect：" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? request.isRedirect() : "unknown") + "  || hasGesture：" + request.hasGesture() + "  || getMethod：" + request.getMethod() + "  || getRequestHeaders：" + GsonUtils.getGsonInstance().toJson(request.getRequestHeaders()) + "  || webResourceErrorCode：" + errorResponse.getStatusCode();
            MyLogger.e(TAG, "onReceivedError: " + msg);
            if (401 == errorResponse.getStatusCode()) {//401 token 过期
                MyLogger.d(TAG, "当前Token" + SPUtils.getString(SpConstant.token));
            }
            // Main-frame failures get their own Bugly message; both messages include the status
            // code and the host.
            if (request.isForMainFrame()) {//判断请求的是不是主页面
                Bugly.handleCatchException(Thread.currentThread(), new Throwable("打开网页失败 ErrorCode_" + errorResponse.getStatusCode() + ":" + request.getUrl().getHost()), null, null, false);
            } else {
                Bugly.handleCatchException(Thread.currentThread(), new Throwable("ErrorCode_" + errorResponse.getStatusCode() + ":" + request.getUrl().getHost()), null, null, false);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // super runs first, then the shared handler that may show the empty view.
            dealWithonReceivedError(webResourceRequest, webResourceError);
        }

    }

    /**
     * 通知网页未完成的下载任务数
     */
    public void notifyDownloadTask() {
        // Returns early when the WebView is destroyed or the fragment is not attached, since
        // callHandler needs a live page.
        if (webView == null) return;
        if (getActivity() == null) return;
        if (!isAdded()) return;
        Map<String, String> map = new HashMap<>();
        // The count is sent as a string inside the JSON, for example {"taskNum":"3"}.
        map.put("taskNum", App.getInstance().getDownloadTaskManager().getNotCompleteNum() + "");
        webView.callHandler("notifyDownloadTaskNum", GsonUtils.getGsonInstance().toJson(map), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        // Refresh steps back one history entry, detaches the clients and runs loadData, which
        // installs new clients, registers the whiteboard handler again and loads the home url from
        // scratch.
        if (event.getTag() == EventTag.EventWebRefresh) {
            // There is nothing to reload before initView has built the url.
            if (TextUtils.isEmpty(url)) return;
            if (webView != null) {
                if (webView.canGoBack()) webView.goBack();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
            }
            loadData();
        }
    }
}
