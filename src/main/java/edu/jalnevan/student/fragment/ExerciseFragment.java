/*
 * Hosts a bridged web page for exercise work and serves the page's native requests for file
 * picking, photo taking and handwriting. onViewCreated configures the BridgeWebView, installs
 * WebChromeClients and the "openWhiteboard" handler, then loads the page with the stored token. A
 * file request from the page parks its WebView callback in uploadMessage or uploadMessageAboveL,
 * and onActivityResult later routes the picker or camera result by request code to that callback
 * and then clears it. A handwriting request stores sourceId and opens WriteToSubmitActivity, and
 * the saved drawing is then uploaded on the app's upload pool and its URL handed back to the page.
 */
package edu.jalnevan.student.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.core.BaseFragment;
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

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.util.GsonUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExerciseFragment extends BaseFragment {

    /**
     * Request code for WriteToSubmitActivity; onActivityResult matches on it to start uploading
     * the saved drawing.
     */
    public static final int REQUEST_CODE_HAND_WRITE = 96;

    /**
     * The argument bundle stays empty, so the fragment carries no state in from its creator.
     */
    public static ExerciseFragment newInstance() {
        Bundle args = new Bundle();
        ExerciseFragment fragment = new ExerciseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_exercise;
    }

    /**
     * Assigned in onViewCreated; onDestroy checks it for null because the view may never have been
     * created.
     */
    BridgeWebView bwv_fragment_exercise;


    /**
     * Id sent by the page with openWhiteboard, kept so that the later upload result can be sent to
     * the handler named "onDrawingData_" plus this id and tagged with it as drawId; each new
     * request overwrites it.
     */
    String sourceId = "";
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bwv_fragment_exercise = (BridgeWebView) findViewById(R.id.bwv_fragment_exercise);
        // Settings, chrome client and bridge handlers are all installed before loadUrl, so they
        // are in place when the page starts calling into them.
        WebCore.setWebViewSet(bwv_fragment_exercise);
        bwv_fragment_exercise.setWebChromeClient(new WebChromeClients());

        WebCore.registerJs(this,bwv_fragment_exercise);
        registerHandWrite(bwv_fragment_exercise);


        // This first URL is used only if the encoding below throws; otherwise it is replaced.
        String url="https://student.portal.example/courseResource?type=exercise&clientId=student&token="+ SPUtils.getString(SpConstant. token) + "&from=pad";
        try {
            // The inner course-resource path and query are percent-encoded into returnUrl so their
            // own "&" and "=" stay inside one parameter, e.g. "&from=pad" becomes "%26from%3Dpad".
            url = "https://student.portal.example/#/harmony?clientId=student&token=" + SPUtils.getString(SpConstant.token) + "&returnUrl=" + URLEncoder.encode("/courseResource?type=exercise&clientId=student&token="  +SPUtils.getString(SpConstant.token)+ "&from=pad&isClass=true", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bwv_fragment_exercise.loadUrl(url);
    }

    /**
     * Request code for the system content picker; REQUEST_CODE below is used for
     * TakePhotoActivity.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private static final int REQUEST_CODE = 9999;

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
            toast("无法打开文件选择，请稍后重试");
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
     * Single-Uri callback set by the openFileChooser overloads and cleared once it has been
     * answered.
     */
    private ValueCallback<Uri> uploadMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With neither callback set there is no one to answer, so the result is dropped; when both
        // are set, the array callback takes priority.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled pick or a missing intent yields a null Uri, which the callback receives
            // as no file chosen.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_CODE) {
            if (uploadMessageAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                toast("文件异常，请稍后重试");
            }
        } else if (requestCode == REQUEST_CODE_HAND_WRITE) {

            // The drawing's path arrives in the "saveTo" extra. The progress bar opened here is
            // closed on each branch: at once when the file is missing, and on the UI thread after
            // the upload.
            if (resultCode == WriteToSubmitActivity.RESULT_OK) {
                startProgressBar("");
                File file = new File(data.getStringExtra("saveTo"));
                if (file.exists()) {
                    App.getInstance().fileUploadMan.threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread; the remote folder is Constants.COURSE
                            // followed by year/month/day, with Calendar's zero-based month shifted
                            // up by one, e.g. a MONTH value of 2 is written as 3.
                            FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.uploadFile(file, Constants.COURSE + Calendar.getInstance().get(Calendar.YEAR) + "/" + ((Calendar.getInstance().get(Calendar.MONTH)) + 1) + "/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                            // The progress bar, the toast and the bridge call all run back on the
                            // UI thread; a null bean means the upload produced no file info.
                            getHostActivity().runOnUiThread(()->{
                                closePrograssBar();
                                if (fileInfoBean == null) {
                                    toast("文件异常，请稍后重试");
                                    return;
                                }
                                Map<String, String> map = new HashMap<>();
                                map.put("drawId", sourceId);
                                map.put("image", fileInfoBean.getFileUrl());
                                // Sends JSON holding drawId and image to the page's handler for
                                // this drawing; the page's reply is ignored.
                                bwv_fragment_exercise.callHandler("onDrawingData_" + sourceId, GsonUtils.getGsonInstance().toJson(map), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                    }
                                });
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
     * Array callback set by onShowFileChooser for the whole picker or camera flow, and cleared
     * after chooseAbove or onActivityResultAboveL answers it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public class WebChromeClients extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            openImageChooserActivity("");
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            uploadMessage = valueCallback;
            openImageChooserActivity("");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            openImageChooserActivity("");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            if (fileChooserParams.getAcceptTypes().length == 1) {
                if (fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    CommonDialog selectDialog = CommonDialog.init();
                    selectDialog.setLayoutId(R.layout.pop_select_pic_type).setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseDialog dialog) {
                            TextView tv_pop_select_pic_type_take = (TextView) holder.getView(R.id.tv_pop_select_pic_type_take);
                            TextView tv_pop_select_pic_type_select = (TextView) holder.getView(R.id.tv_pop_select_pic_type_select);
                            View view_pop_select_pic_type = holder.getView(R.id.view_pop_select_pic_type);
                            tv_pop_select_pic_type_take.setOnClickListener(new NoDoubleClickListener() {
                                @Override
                                protected void onNoDoubleClick(View v) {
                                    // The sheet is dismissed first; the camera result comes back
                                    // under REQUEST_CODE.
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


                            // Tapping this view cancels the request: both callbacks get null so
                            // the page's file input works again. setOutCancel(false) keeps outside
                            // touches from dismissing the sheet without that answer.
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
                            .show(getChildFragmentManager());
                } else {
                    String accept = fileChooserParams.getAcceptTypes()[0];
                    // An empty accept string is passed through unchanged and so opens any file; a
                    // non-empty one is mapped by FileUtil.getMIMEType first.
                    openImageChooserActivity(TextUtils.isEmpty(accept) ? accept : FileUtil.getMIMEType(accept));
                }
                return true;
            }
            if (fileChooserParams.getAcceptTypes().length > 0) {
                String type = "";
                for (String t : fileChooserParams.getAcceptTypes()) {
                    if (t.contains("*")) {
                        type += t + ";";
                    } else {
                        type += FileUtil.getMIMEType(t) + ";";
                    }
                }
                if (type.contains("*/*")) {
                    type = "*/*;";
                }
                openImageChooserActivity(type.substring(0, type.length() - 1));
                return true;
            }

            // No accept types at all means any file may be chosen.
            openImageChooserActivity("");
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * On RESULT_OK, a multi-select ClipData gives one Uri per item, but a non-null data string
     * replaces that array with a single Uri; a cancel or missing intent sends null. The callback
     * is cleared afterwards either way.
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
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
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

    /**
     * Content URI of the photo file, set by takePhoto; it is the fallback result in chooseAbove
     * when the camera returns no intent, and the media-scan target in updatePhotos.
     */
    private Uri imageUri;

    /**
     * Names the file from the local time stamp in yyyyMMdd_HHmmss form under the WebView cache
     * directory; TakePhotoActivity gets the plain path while imageUri keeps the FileProvider form
     * of the same file.
     */
    private void takePhoto() {
        String filePath = FileManager.getInstance().getWebViewCacheDir().getAbsolutePath() + File.separator;
        String fileName = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        imageUri = FileProvider.getUriForFile(getHostActivity(), "edu.jalnevan.student.provider", new File(filePath + fileName));
        TakePhotoActivity.start(getHostActivity(), filePath + fileName, REQUEST_CODE);
    }


    /**
     * Callers check that uploadMessageAboveL is set before calling, since every branch here
     * answers it.
     */
    private void chooseAbove(int resultCode, Intent data) {
        MyLogger.e("DevTag","返回调用方法--chooseAbove");
        if (Activity.RESULT_OK == resultCode) {
            // The media-scan broadcast for imageUri is sent before the result is read.
            updatePhotos();
            if (data != null) {
                // A path from TakePhotoActivity becomes a file Uri; a missing path sends null.
                String path = TakePhotoActivity.getPath(data);
                if (path != null) {
                    Uri[] uris = {Uri.fromFile(new File(path))};
                    for (Uri uri : uris) {
                        MyLogger.e("DevTag", "拍照返回URI：" + uri.toString());
                    }
                    uploadMessageAboveL.onReceiveValue(uris);
                } else {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            } else {
                // Without an intent the URI saved in takePhoto is sent instead.
                MyLogger.e("DevTag", "自定义结果："+imageUri.toString());
                uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        uploadMessageAboveL = null;
    }

    /**
     * Asks the media scanner to index the file behind imageUri, sent through the host activity.
     */
    private void updatePhotos() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getHostActivity().sendBroadcast(intent);
    }


    @Override
    public void onDestroy() {
        // The WebView is cleared before super.onDestroy, and skipped when onViewCreated never ran.
        if (bwv_fragment_exercise != null) {
            WebCore.clearWebview(bwv_fragment_exercise);
        }
        super.onDestroy();
    }


    /**
     * The page's data becomes sourceId, and WriteToSubmitActivity is started with
     * REQUEST_CODE_HAND_WRITE so that its result returns to onActivityResult.
     */
    private void registerHandWrite(BridgeWebView bridgeWeb) {
        bridgeWeb.registerHandler("openWhiteboard", (data, function) -> {
            sourceId = data;
            new WriteToSubmitActivity.Builder(getContext()).setCode(REQUEST_CODE_HAND_WRITE).start();
        });

    }


}
