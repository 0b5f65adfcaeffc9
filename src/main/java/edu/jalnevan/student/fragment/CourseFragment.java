/*
 * Shows the class's current course as a web page inside a bridge-enabled WebView and keeps it in
 * step with the master controller through the socket client. A course id arrives from a socket
 * query when the view is created, from socket messages posted to a Handler, or from setCourseId,
 * and changeWebUrl turns it into either a page load or the empty view. loadUrl and refreshCourse
 * build the page address from the stored token, the class info and the lesson id. The page talks
 * back through named bridge handlers for scrolling, demo cards, collections and handwriting. Its
 * file inputs are served by a picker or camera flow whose result comes back through
 * onActivityResult to the stored file callback, and the WebView and Handler are released in
 * onDestroyView and onDestroy.
 */
package edu.jalnevan.student.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.bugly.library.Bugly;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebCore;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.CommonDialog;
import edu.jalnevan.student.util.Constants;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.show.ShowBoardBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.LocationCourseBoard;
import the.flash.protocol.command.broad.ShowBoardAddBoard;
import the.flash.protocol.command.broad.ShowBoardDeleteBoard;
import the.flash.protocol.command.broad.StartCourseBoard;
import the.flash.protocol.command.response.GetCurrentCourseResponse;
import the.flash.util.GsonUtils;

public class CourseFragment extends BaseFragment {
    /**
     * Set in onViewCreated and set to null in onDestroy; the upload and socket callbacks check it
     * for null because they can finish after teardown.
     */
    BridgeWebView webView;
    private static final String TAG = "CourseFragment";
    /**
     * Request code for the system content picker; onActivityResult sends these results to the file
     * callbacks.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Request code for TakePhotoActivity; onActivityResult hands results with this code to
     * chooseAbove.
     */
    private static final int REQUEST_CODE = 9999;
    /**
     * Request code for the handwriting screen opened by the page's openWhiteboard call.
     */
    public static final int REQUEST_CODE_HAND_WRITE = 97;
    /**
     * FileProvider URI of the photo file prepared by the last takePhoto call; chooseAbove falls
     * back to it when the camera returns no intent, and updatePhotos broadcasts it for a media
     * scan.
     */
    private Uri imageUri;
    /**
     * Single-Uri file callback; onActivityResult answers it only when the array callback is not
     * set.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback stored by onShowFileChooser; each path answers it once and then clears it, because
     * the WebView waits on it until onReceiveValue is called.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Id of the course whose page is loaded, empty when there is none; changeWebUrl compares new
     * ids against it to skip loading the same course twice.
     */
    private String courseId = "";
    private Handler handler;
    /**
     * Last address built by loadUrl; EventWebRefresh loads it again without rebuilding it.
     */
    String url = "";
    /**
     * Id passed in by the page's openWhiteboard call; the handwriting upload result is sent to the
     * handler named onDrawingData_ plus this id.
     */
    String sourceId = "";
    private TextView tvFragmentCourseEmpty;
    private ColorRelativeLayout crl_fragment_course_switch;
    private ColorRelativeLayout crl_fragment_course_refresh;

    public static CourseFragment newInstance() {
        Bundle args = new Bundle();
        CourseFragment fragment = new CourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_course;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Handler runs on the looper of the calling thread, the main thread in onViewCreated,
        // so socket messages posted to it can touch views; it is registered with SocketClient at
        // the end of this method.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // msg.what selects the socket event and msg.obj carries the matching board
                    // object, which each case casts directly.
                    case SocketClient.STARTCOURSE:
                        // 切换到学程
                        StartCourseBoard startCourseBoard = (StartCourseBoard) msg.obj;
                        changeWebUrl(String.valueOf(startCourseBoard.getCourseId()));
                        break;
                    case SocketClient.MASTER_COURSE_LOCATION:
                        LocationCourseBoard courseBoard = (LocationCourseBoard) msg.obj;
                        toast(courseBoard.getLocationStr());
                        // The location string is passed to the page's scroll handler unchanged,
                        // and the page's reply is ignored.
                        webView.callHandler("scrollPageByPositionInfo", courseBoard.getLocationStr(), new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                            }
                        });
                        break;
                    case SocketClient.STUDENT_RECONNECT:
                        // After a reconnect the current course is queried again, so the page
                        // matches the master's course.
                        getCourseIdFormMaster();
                        break;
                    case SocketClient.SHOW_BOARD_DELETE: {
                        ShowBoardDeleteBoard showBoardDeleteBoard = (ShowBoardDeleteBoard) msg.obj;
                        // Without card info there is no submit card id to address, so the message
                        // is dropped.
                        if (showBoardDeleteBoard.getCardInfoBean() == null) {
                            return;
                        }
                        // The bridge handler name carries the card id, e.g. card 42 calls
                        // delSubmitDemosFromHxy_42, so only the page part registered for that card
                        // reacts.
                        webView.callHandler("delSubmitDemosFromHxy_" + showBoardDeleteBoard.getCardInfoBean().getSubmitCardId(), "", new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                            }
                        });
                    }
                    break;
                    case SocketClient.SHOW_BOARD_ADD: {
                        ShowBoardAddBoard showBoardAddBoard = (ShowBoardAddBoard) msg.obj;
                        // Same per-card naming as the delete case, with the card info nested one
                        // level deeper inside the show board bean.
                        if (showBoardAddBoard.getShowBoardBean().getCardInfoBean() == null) {
                            return;
                        }
                        webView.callHandler("newSubmitDemosFromHxy_" + showBoardAddBoard.getShowBoardBean().getCardInfoBean().getSubmitCardId(), "", new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                            }
                        });
                    }
                    break;
                }
            }
        };
        webView = findViewById(R.id.webView);
        tvFragmentCourseEmpty = findViewById(R.id.tv_fragment_course_empty);
        crl_fragment_course_switch = findViewById(R.id.crl_fragment_course_switch);
        crl_fragment_course_refresh = findViewById(R.id.crl_fragment_course_refresh);
        // Tapping the empty view retries the course query.
        tvFragmentCourseEmpty.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getCourseIdFormMaster();
            }
        });

        crl_fragment_course_switch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                try {
                    // The host can be gone when the tap is handled; the cast below expects a
                    // ClassActivity, and any failure is caught and printed.
                    if (getHostActivity() == null) {
                        return;
                    }
                    // Toggles between the two orientations; any requested orientation other than
                    // landscape, including unspecified, switches to landscape.
                    if (getHostActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        ((ClassActivity) getHostActivity()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        ((ClassActivity) getHostActivity()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        crl_fragment_course_refresh.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Rebuilds the address from the current token and class info, then loads or
                // reloads it.
                loadUrl();
            }
        });
        // The WebView settings, clients and bridge handlers are set up before the course query can
        // trigger a load, and the socket handler is registered last, once the views it uses are
        // found.
        setWebView();
        registerHandWrite(webView);
        getCourseIdFormMaster();
        SocketClient.getInstance().regHandler(handler);
    }


    @Override
    public void onDestroyView() {
        // Unregistered before the views are released, so socket messages stop reaching this
        // fragment's Handler.
        SocketClient.getInstance().unRegHandler(handler);
        super.onDestroyView();
    }


    /**
     * 切换url
     *
     * @param id 课程id
     */
    private void changeWebUrl(String id) {

        // Socket replies can arrive after onDestroy has set the view to null.
        if (webView == null) {
            return;
        }

        // Empty or "-1" means no current course: show the empty view and hide the page and its
        // buttons. courseId is cleared so the next valid id loads the page again.
        if (TextUtils.isEmpty(id) || id.equals("-1")) {
            courseId = "";
            tvFragmentCourseEmpty.setVisibility(View.VISIBLE);
            crl_fragment_course_switch.setVisibility(View.GONE);
            crl_fragment_course_refresh.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            return;
        }
        crl_fragment_course_switch.setVisibility(View.VISIBLE);
        crl_fragment_course_refresh.setVisibility(View.VISIBLE);
        // Same id as the loaded course: nothing is reloaded, so repeated notices of one course
        // keep the page's state.
        if (courseId.equals(id)) {
            return;
        }

        tvFragmentCourseEmpty.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // courseId must be set before loadUrl, which reads it to build the address.
        courseId = id;
        loadUrl();
    }


    /**
     * 加载url
     */
    private void loadUrl() {
        try {
            // The inner course path is URL-encoded as a single returnUrl value, so its own ? and &
            // do not split the outer query; the token is read from preferences on every call. If
            // building throws, url keeps its previous value.
            url = "https://student.app.example/#/harmony?clientId=student&token=" + SPUtils.getString(SpConstant.token) + "&returnUrl=" + URLEncoder.encode("/coursePreview?courseId=" + courseId + "&courseSource=1&type=demonstration&classId=" + SocketClient.getInstance().getClassInfo().getClassId() + "&classType=" + SocketClient.getInstance().getClassInfo().getClassType() + "&lessonId=" + SocketClient.getInstance().getLessonId() + "&from=pad", "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLogger.e(TAG, "changeWebUrl: courseId=" + courseId);
        // When the WebView already shows this exact address it is reloaded; any other address is
        // loaded fresh.
        if (webView != null && webView.getUrl() != null && url.equals(webView.getUrl())) {
            MyLogger.e(TAG, "changeWebUrl: reload");
            webView.reload();
        } else {
            MyLogger.e(TAG, "changeWebUrl: load");
            webView.loadUrl(url);
        }
    }


    /**
     * 从主控获取当前所选课程id
     */
    private void getCourseIdFormMaster() {
        // Asks the master for its current course; failures are ignored, and the empty view's tap
        // can retry the query.
        SocketApi.getCurrentCourseId(new SocketCallBack<GetCurrentCourseResponse>() {
            @Override
            public void onSuccess(GetCurrentCourseResponse data) {
                // The id goes through changeWebUrl, so an id of -1 shows the empty view.
                changeWebUrl(String.valueOf(data.getCourseId()));
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    public void setCourseId(String courseId) {
        // The id is stored before changeWebUrl runs, so a valid id matches courseId there: the
        // buttons are shown but the page is not loaded. An empty id or -1 still shows the empty
        // view.
        this.courseId = courseId;
        changeWebUrl(courseId);
    }

    private void setWebView() {
        // WebCore's shared settings and JS registrations are applied before the chrome and view
        // clients are set.
        WebCore.setWebViewSet(webView);
        WebCore.registerJs(this, webView);
        webView.setWebChromeClient(new WebChromeClients());
        webView.setWebViewClient(new MyWebClient(webView) {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // WebCore handles load errors first; MyWebClient's logging and reporting run only
                // when WebCore returns false.
                if (!WebCore.onReceivedError(webView, webResourceRequest, webResourceError)) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                }
            }
        });
    }

    /**
     * Extends the bridge client so the JS bridge keeps working, adding logging and Bugly reports
     * for failed loads.
     */
    public class MyWebClient extends BridgeWebViewClient {

        public MyWebClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            webResourceResponse.getStatusCode();
            // Reported only when the request has a non-empty URL.
            if (webResourceRequest != null && webResourceRequest.getUrl() != null && !TextUtils.isEmpty(webResourceRequest.getUrl().toString())) {
                if (HttpURLConnection.HTTP_UNAUTHORIZED == webResourceResponse.getStatusCode()) { // token失效
                    // 不把 token 本身写进日志
                    MyLogger.d(TAG, "当前Token" + (TextUtils.isEmpty(SPUtils.getString(SpConstant.token)) ? "" : "***"));
                }
                // Sent to Bugly as a caught exception without crashing the app; the message holds
                // only the status and host, e.g. ErrorCode_500:host, not the full address.
                Bugly.handleCatchException(Thread.currentThread(), new Throwable("ErrorCode_" + webResourceResponse.getStatusCode() + ":" + webResourceRequest.getUrl().getHost()), null, null, false);
            }
        }


        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            StringBuilder sb = new StringBuilder();
            // Builds a single log line from the request and error; isRedirect exists only from
            // Android N, so older systems log unknown, and the request headers are serialised to
            // JSON with Gson.
            sb.append("url:").append(webResourceRequest.getUrl())
                    .append("  || isForMainFrame：").append(webResourceRequest.isForMainFrame())
                    .append("  || isRedirect：").append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? webResourceRequest.isRedirect() : "unknown")
                    .append("  || hasGesture：").append(webResourceRequest.hasGesture())
                    .append("  || getMethod：").append(webResourceRequest.getMethod())
                    .append("  || getRequestHeaders：").append(GsonUtils.getGsonInstance().toJson(webResourceRequest.getRequestHeaders()))
                    .append("  || webResourceErrorCode：").append(webResourceError.getErrorCode())
                    .append("  || des:").append(webResourceError.getDescription());
            MyLogger.e(TAG, "onReceivedError: " + sb.toString());
            // Bugly gets only the host and the error description.
            Bugly.handleCatchException(Thread.currentThread(), new Throwable(webResourceRequest.getUrl().getHost() + "||" + webResourceError.getDescription()), null, null, false);
        }


        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Logs the address up to its first ?, so the query parameters of loadUrl's address,
            // including the token, are left out.
            MyLogger.d(TAG, "startPage:" + url.split("\\?")[0]);
            super.onPageStarted(webView, url, bitmap);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is hidden the host goes back to landscape, so a portrait toggle from
        // the switch button does not carry over to other screens.
        if (hidden) {
            ((ClassActivity) getHostActivity()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onDestroy() {
        // The clients are detached and WebCore cleans up before destroy; setting the field to null
        // is what the later null checks in callbacks rely on.
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            WebCore.clearWebview(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public void goBack() {
        // Steps back only within the page's own history; otherwise it does nothing.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public class WebChromeClients extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is stored before any UI opens, since the picker, camera and cancel
            // paths all answer it later.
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
                                            // Takes a photo; its result comes back under
                                            // REQUEST_CODE and is answered by chooseAbove.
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
                                            // The third view cancels the request, so the page's
                                            // callback gets null instead of being left pending.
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
                    String accept = fileChooserParams.getAcceptTypes()[0];
                    // An empty type is passed on as is, which opens the picker for all types; any
                    // other value is converted by FileUtil.getMIMEType.
                    openImageChooserActivity(TextUtils.isEmpty(accept) ? accept : FileUtil.getMIMEType(accept));
                }
                // Returning true tells the WebView that this client will answer the callback.
                return true;
            }
            // 打开文件选择器
            if (fileChooserParams.getAcceptTypes().length > 0) {
                String type = "";
                for (String s : fileChooserParams.getAcceptTypes()) {
                    if (s.contains("*")) {
                        type += (s + ";");
                    } else {
                        type += (FileUtil.getMIMEType(s) + ";");
                    }
                }
                if (type.contains("*/*")) {
                    type = "*/*;";
                }
                openImageChooserActivity(type.substring(0, type.length() - 1));
                return true;
            }
            // No accept types: the picker opens for all files.
            openImageChooserActivity("");
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the log with its level, text, source and line.
            MyLogger.d(TAG, "onConsoleMessage:" + consoleMessage.messageLevel() + "  || " + consoleMessage.message() + "  || " + consoleMessage.sourceId() + "  || " + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private void openImageChooserActivity(String type) {
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // type is either empty or a ;-separated MIME list built by onShowFileChooser.
            if (TextUtils.isEmpty(type)) {
                i.setType("*/*");
            } else {
                String[] split = type.split(";");
                if (split.length > 0) {
                    i.putExtra(Intent.EXTRA_MIME_TYPES, split);
                    i.setType("*/*");
                } else {
                    i.setType(type);
                }
            }
            // The result comes back to onActivityResult under FILE_CHOOSER_RESULT_CODE.
            startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            toast("无法打开文件选择，请稍后重试");
            // If no picker can be started, the pending callback is answered with null, so the page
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Three request codes are handled here: picker, camera and handwriting.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // No pending callback means there is nothing to answer, e.g. when a cancel has already
            // answered it.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled pick or a missing intent gives null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                // The array callback takes priority and gets every picked item through
                // onActivityResultAboveL.
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_CODE) {
            // chooseAbove writes to the array callback, so without it only a toast is shown.
            if (uploadMessageAboveL != null) {
                chooseAbove(resultCode, intent);
            } else {
                toast("文件异常，请稍后重试");
            }
        } else if (requestCode == REQUEST_CODE_HAND_WRITE) { // 手写
            // Only a successful drawing is uploaded; the saveTo extra names the saved image file.
            if (resultCode == WriteToSubmitActivity.RESULT_OK) {
                startProgressBar("");
                File file = new File(intent.getStringExtra("saveTo"));
                if (file.exists()) {
                    // Uploads on the upload manager's thread pool into a folder made of the COURSE
                    // prefix plus year/month/day, with 1 added to the month because Calendar.MONTH
                    // counts from 0.
                    App.getInstance().fileUploadMan.threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.uploadFile(file, Constants.COURSE + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + Calendar.getInstance().get(Calendar.DATE));
                            // The fragment can be detached by the time the upload ends; the result
                            // is then dropped.
                            Activity activity = getHostActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                // The view may have been destroyed while the upload ran.
                                if (webView == null) {
                                    return;
                                }
                                closePrograssBar();
                                if (fileInfoBean == null) {
                                    toast("文件异常，请稍后重试");
                                    return;
                                }
                                // The page receives JSON with drawId and image on the handler
                                // named after sourceId, e.g. onDrawingData_7 for a whiteboard
                                // opened with id 7.
                                Map<String, String> map = new HashMap<>();
                                map.put("drawId", sourceId);
                                map.put("image", fileInfoBean.getFileUrl());
                                webView.callHandler("onDrawingData_" + sourceId, GsonUtils.getGsonInstance().toJson(map), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                    }
                                });
                            });
                        }
                    });
                } else {
                    // No file at the given path: the progress bar is closed and nothing is sent.
                    closePrograssBar();
                }
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Collects the picked URIs for the array callback; a cancel or a missing intent leaves
        // results null.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            Uri[] results = null;
            if (uploadMessageAboveL != null) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        // A multi-select result arrives as ClipData, one URI per item.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                results[i] = uri;
                            }
                        }
                        // A data string, when present, replaces the clip list with that single
                        // URI, so a one-file pick yields a one-element array.
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                // Answered once, with null on cancel, and then cleared.
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            }
        } else if (requestCode == REQUEST_CODE) {
            if (uploadMessageAboveL != null) {
                chooseAbove(resultCode, intent);
            } else {
                toast("文件异常，请稍后重试");
            }
        }
    }

    private void takePhoto() {
        // The photo is saved in the WebView cache dir under a timestamp name of the form
        // IMG_yyyyMMdd_HHmmss.jpg.
        String filePath = FileManager.getInstance().getWebViewCacheDir().getAbsolutePath() + File.separator;
        String fileName = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        // The authority must match a provider declared in the manifest, or getUriForFile throws.
        imageUri = FileProvider.getUriForFile(getHostActivity(), "edu.jalnevan.student.provider", new File(filePath + fileName));
        TakePhotoActivity.start(getHostActivity(), filePath + fileName, REQUEST_CODE);
    }

    // 处理拍照或选择回调
    private void chooseAbove(int resultCode, Intent data) {
        MyLogger.e("PhotoChooser", "返回调用方法--chooseAbove");
        // On success the gallery is told about imageUri first. A path returned by
        // TakePhotoActivity becomes the result, no path gives null, and no intent falls back to
        // imageUri; any other result code gives null, and the callback is cleared in every case.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri[] results = null;
                String returnFilePath = TakePhotoActivity.getPath(data);
                if (returnFilePath != null) {
                    // Uri.fromFile gives a file URI for the returned path, unlike the FileProvider
                    // URI held in imageUri.
                    results = new Uri[]{Uri.fromFile(new File(returnFilePath))};
                    for (Uri u : results) {
                        MyLogger.e("PhotoChooser", "拍照返回URI：" + u.toString());
                    }
                    uploadMessageAboveL.onReceiveValue(results);
                } else {
                    uploadMessageAboveL.onReceiveValue(results);
                }
            } else {
                MyLogger.e("PhotoChooser", "自定义结果：" + imageUri.toString());
                Uri[] results = new Uri[]{imageUri};
                uploadMessageAboveL.onReceiveValue(results);
            }
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        uploadMessageAboveL = null;
    }

    // 更新图库
    private void updatePhotos() {
        // 通知图库更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Scans the file from the last takePhoto call.
        mediaScanIntent.setData(imageUri);
        getHostActivity().sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        // A scroll to a card works only when the card belongs to the loaded course.
        if (event.getTag() == EventTag.EventScrollCourse) { // 跳转相关课件
            ShowBoardBean.CardInfoBean object = (ShowBoardBean.CardInfoBean) event.getObject();
            // The card's course id is compared as a string with courseId, and an empty courseId
            // always fails.
            if (object == null || TextUtils.isEmpty(courseId) || !object.getCourseId().equals(courseId)) {
                toast("无法打开学程!");
            } else {
                // Asks the page to scroll the card to the top with no offset, then posts an event
                // to switch to the course view.
                Map<String, String> map1 = new HashMap<>();
                map1.put("posScroll", "up");
                map1.put("posOffset", "0");
                map1.put("posCardId", object.getSubmitCardId());
                webView.callHandler("scrollPageByPositionInfo", GsonUtils.getGsonInstance().toJson(map1), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        MyLogger.e("TAG", "onCallBack: " + data);
                    }
                });
                postEvent(new MyEvent(EventTag.EventSwitchToCourse));
            }
        } else if (event.getTag() == EventTag.EventCourseRefresh) { // 刷新学程
            // No course loaded: there is nothing to refresh.
            if (TextUtils.isEmpty(courseId)) {
                return;
            }
            loadUrl();
        } else if (event.getTag() == EventTag.EventWebRefresh) { // 刷新h5
            // Unlike EventCourseRefresh, the address is loaded as stored, not rebuilt.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            webView.loadUrl(url);
        } else if (event.getTag().equals(EventTag.EventCollectionAdd)) { // 收藏课件
            // The page is sent JSON with isCollect true, the file url and status 0.
            String fileUrl = (String) event.getObject();
            Map<String, String> map1 = new HashMap<>();
            map1.put("isCollect", "true");
            map1.put("url", fileUrl);
            map1.put("status", "0");
            webView.callHandler("notifyCollectStatus", GsonUtils.getGsonInstance().toJson(map1), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        } else if (event.getTag().equals(EventTag.EventCollectionRemove)) { // 取消收藏课件
            // Same message as the add case, with isCollect false.
            String fileUrl = (String) event.getObject();
            Map<String, String> map1 = new HashMap<>();
            map1.put("isCollect", "false");
            map1.put("url", fileUrl);
            map1.put("status", "0");
            webView.callHandler("notifyCollectStatus", GsonUtils.getGsonInstance().toJson(map1), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    }


    /**
     * 注册手写板
     */
    private void registerHandWrite(BridgeWebView bridgeWeb) {
        // The page calls openWhiteboard with an id, which is kept in sourceId so the upload result
        // in onActivityResult reaches onDrawingData_ plus that id; the bridge callback is not
        // answered.
        bridgeWeb.registerHandler("openWhiteboard", (data, function) -> {
            sourceId = data;
            new WriteToSubmitActivity.Builder(getContext()).setCode(REQUEST_CODE_HAND_WRITE)
                    .start();
        });
    }


    /***
     * 刷新
     */
    public void refreshCourse() {
        // Asks the page for its scroll position, then reloads the course with posScroll, posCardId
        // and posOffset added to returnUrl, so the page can reopen where it was; missing keys
        // become empty strings through optString.
        webView.callHandler("getPagePositionInfo", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String url = "";
                    try {
                        // The address is built in a local, so the url field keeps loadUrl's
                        // address for EventWebRefresh.
                        url = "https://student.app.example/#/harmony?clientId=student&token=" + SPUtils.getString(SpConstant.token) + "&returnUrl=" + URLEncoder.encode("/coursePreview?courseId=" + courseId + "&courseSource=1&type=demonstration&classId=" + SocketClient.getInstance().getClassInfo().getClassId() + "&classType=" + SocketClient.getInstance().getClassInfo().getClassType() + "&lessonId=" + SocketClient.getInstance().getLessonId() + "&posScroll=" + obj.optString("posScroll") + "&posCardId=" + obj.optString("posCardId") + "&posOffset=" + obj.optString("posOffset") + "&from=pad", "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether or not building the address succeeded; on failure the local
                        // is still empty.
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    // A reply that is not a JSON object makes JSONObject throw, and then nothing
                    // is loaded.
                    e.printStackTrace();
                }
            }
        });
    }
}
