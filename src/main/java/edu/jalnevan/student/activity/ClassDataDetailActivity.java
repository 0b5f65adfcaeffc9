package edu.jalnevan.student.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebCore;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.util.CommonDialog;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class ClassDataDetailActivity extends BaseActivity {

    /**
     * Set in findView, configured in initWeb, navigated by onKeyDown and released in onDestroy.
     */
    private BridgeWebView bwvActivityClassDataDetail;
    /**
     * onShowFileChooser 的回调
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * openFileChooser 的回调
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Content URI prepared by takePhoto; chooseAbove sends it when the camera result has no
     * Intent, and updatePhotos passes it to the media scanner.
     */
    private Uri imageUri;
    /**
     * Request code for the camera screen, kept apart from FILE_CHOOSER_RESULT_CODE so
     * onActivityResult can route the two result kinds.
     */
    private static final int REQUEST_CODE = 9999;
    /**
     * 表单的结果回调<br>
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_data_detail);
        // findView has to come first because initView uses the WebView field immediately.
        findView();
        initView();
    }

    private void findView() {
        bwvActivityClassDataDetail = findViewById(R.id.bwv_activity_class_data_detail);
    }

    private void initView() {
        initWeb();
        // The saved token is added to the query string together with a returnUrl telling the page
        // which screen to show.
        bwvActivityClassDataDetail.loadUrl("https://student.school.example/#/harmony?clientId=student&token=" + SPUtils.getString(SpConstant.token) + "&returnUrl=/courseList");
    }

    private void initWeb() {
        WebCore.setWebViewSet(bwvActivityClassDataDetail);
        // The custom chrome client sends file inputs here; the JS bridge is registered before
        // initView calls loadUrl, so handlers are ready when the page starts.
        bwvActivityClassDataDetail.setWebChromeClient(new WebChromeClients());
        WebCore.registerJs(this, bwvActivityClassDataDetail);

    }

    public class WebChromeClients extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            openImageChooserActivity("");
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            uploadMessage = valueCallback;
            openImageChooserActivity("");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback,
                                    String acceptType,
                                    String capture) {
            uploadMessage = valueCallback;
            openImageChooserActivity("");
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // The callback is saved first, so each branch below must eventually answer it via
            // onActivityResult or cancelFileCallbacks.
            uploadMessageAboveL = filePathCallback;
            if (fileChooserParams.getAcceptTypes().length == 1) {
                if (fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    CommonDialog selectDialog = CommonDialog.init();
                    selectDialog.setLayoutId(R.layout.pop_select_pic_type)
                            .setConvertListener(new ViewConvertListener() {
                                @Override
                                public void convertView(ViewHolder holder, BaseDialog dialog) {
                                    TextView tv_pop_select_pic_type_take = (TextView) holder.getView(R.id.tv_pop_select_pic_type_take);
                                    TextView tv_pop_select_pic_type_select = (TextView) holder.getView(R.id.tv_pop_select_pic_type_select);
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

                                    // This view closes the sheet and answers the callback with
                                    // null so the page stops waiting.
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
                    // An empty type or one already containing '/' is passed on unchanged; anything
                    // else, such as a bare extension, goes through FileUtil.getMIMEType first.
                    openImageChooserActivity(TextUtils.isEmpty(accept) || accept.contains("/") ? accept : FileUtil.getMIMEType(accept));
                }
                // Returning true tells WebView this client will deliver the callback.
                return true;
            } else if (fileChooserParams.getAcceptTypes().length > 0) {
                String type = "";
                // Wildcard entries are kept; the rest are converted with FileUtil.getMIMEType,
                // each ending with ';'.
                for (String s : fileChooserParams.getAcceptTypes()) {
                    if (s.contains("*")) {
                        type += s + ";";
                    } else {
                        type += FileUtil.getMIMEType(s) + ";";
                    }

                }
                if (type.contains("*/*")) {
                    type = "*/*;";
                }
                // Dropping the trailing ';' keeps the later split in openImageChooserActivity from
                // producing an empty entry.
                openImageChooserActivity(type.substring(0, type.length() - 1));
                return true;

            } else {
                // With no accept types the picker opens for any file.
                openImageChooserActivity("");
                return true;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the WebView's history while it has pages to return to and only
            // finishes the activity at the first page; returning true consumes the key either way.
            if (bwvActivityClassDataDetail != null && bwvActivityClassDataDetail.canGoBack()) {
                bwvActivityClassDataDetail.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        if (bwvActivityClassDataDetail != null) {
            // WebCore releases the WebView before super.onDestroy runs.
            WebCore.clearWebview(bwvActivityClassDataDetail);
        }
        super.onDestroy();
    }


    /*********
     * webview 调用手机相册
     ****************************/
    /**
     * 调用文件资源管理器
     */
    private void openImageChooserActivity(String type) {
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (TextUtils.isEmpty(type)) {
                // An empty type means any file may be chosen.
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
            // The chosen file returns to onActivityResult under FILE_CHOOSER_RESULT_CODE.
            startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            // When the Intent cannot be started, the waiting callback is answered with null before
            // the toast, so the page can retry.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {// 表单回调
            // Both callbacks being null means cancelFileCallbacks already answered the page, so
            // the late result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            // Used only by the single-Uri callback; a cancel or missing Intent gives null.
            Uri result = (data != null && resultCode == RESULT_OK) ? data.getData() : null;
            // The array callback is served first, through onActivityResultAboveL, since it can
            // receive several URIs.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_CODE) { // 拍照回调
            // Camera results are delivered only to the array callback; otherwise a toast is shown
            // and the photo goes unused.
            if (uploadMessageAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                toast("文件异常，请稍后重试");
            }
        }

    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) { // 表单回调
            if (uploadMessageAboveL != null) {

                Uri[] results = null;
                if (resultCode == RESULT_OK && intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // Multi-select results arrive as ClipData, one URI per item; two picked files
                    // make a two-element array.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // A data URI on the same Intent overrides the ClipData array, leaving a single
                    // URI.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                // A cancelled pick or null Intent sends null, which WebView reads as no file
                // chosen; clearing the field frees it for the next input.
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            }
        } else if (requestCode == REQUEST_CODE) { // 拍照回调
            if (uploadMessageAboveL != null) {
                chooseAbove(resultCode, intent);
            } else {
                toast("文件异常，请稍后重试");
            }
        }

    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The capture file lives in the WebView cache directory from FileManager.
        String capturePath = FileManager.getInstance().getWebViewCacheDir().getAbsolutePath() + File.separator;
        // The name comes from local time as IMG_yyyyMMdd_HHmmss.jpg, so two shots in the same
        // second share a name.
        String fileName = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        // getUriForFile throws unless a FileProvider with this authority covers that directory.
        imageUri = FileProvider.getUriForFile(getHostActivity(), "edu.jalnevan.student.provider", new File(capturePath + fileName));
        // TakePhotoActivity receives the plain path and returns under REQUEST_CODE.
        TakePhotoActivity.start(getHostActivity(), capturePath + fileName, REQUEST_CODE);
    }

    /**
     * 处理拍照返回的结果
     */
    private void chooseAbove(int resultCode, Intent data) {
        MyLogger.e("WebChooser", "返回调用方法--chooseAbove");
        // Only called with uploadMessageAboveL set, as onActivityResult checks it first; a non-OK
        // result gets null.
        if (RESULT_OK == resultCode) {
            // The media scan is requested for every OK result, before the returned path is
            // examined.
            updatePhotos();
            if (data != null) {
                // The path from TakePhotoActivity is delivered as a file URI; a missing path sends
                // null.
                String path = TakePhotoActivity.getPath(data);
                if (path != null) {
                    Uri[] results = new Uri[]{Uri.fromFile(new File(path))};
                    for (Uri uri : results) {
                        MyLogger.e("WebChooser", "拍照返回URI：" + uri.toString());
                    }
                    uploadMessageAboveL.onReceiveValue(results);
                } else {
                    uploadMessageAboveL.onReceiveValue(null);

                }
            } else {
                // If the result Intent is null, the content URI from takePhoto is used instead.
                MyLogger.e("WebChooser", "自定义结果：" + imageUri.toString());
                uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        // Cleared after every branch, so the next file input stores a fresh callback.
        uploadMessageAboveL = null;
    }

    /**
     * 更新图库
     */
    private void updatePhotos() {
        // Broadcasts imageUri to the media scanner so galleries can list the photo.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getHostActivity().sendBroadcast(intent);
    }
}
