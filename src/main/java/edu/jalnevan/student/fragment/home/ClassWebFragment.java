package edu.jalnevan.student.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebCore;
import edu.jalnevan.student.util.Constants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.util.GsonUtils;

/**
 * The class screen's web tab, shown while the teacher lets students use the web
 * (SocketClient.isShowWeb). It opens the student H5 home, the page StudentHomeFragment shows
 * outside class, with the full JS bridge and, as there, openWhiteboard: the writing pad's drawing
 * is uploaded and handed back to the page. A second tap on the tab (EventWebTabRefresh) or a
 * cache clear (EventWebRefresh) reloads it; Back walks the page history.
 */
public class ClassWebFragment extends BaseFragment {

    private BridgeWebView webView;
    /**
     * Stays empty until the first show; refresh events are ignored until then.
     */
    private String url = "";
    private static final int REQUEST_CODE_HAND_WRITE = 97;
    /** The drawing id of the page's latest openWhiteboard call. */
    private String sourceId = "";

    public static ClassWebFragment newInstance() {
        Bundle args = new Bundle();
        ClassWebFragment fragment = new ClassWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_class_web;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = findViewById(R.id.webView);
        WebCore.setWebViewSet(webView);
        webView.setWebChromeClient(new WebChromeClient());
        WebCore.registerJs(this, webView);
        webView.registerHandler("openWhiteboard", (data, function) -> {
            sourceId = data;
            new WriteToSubmitActivity.Builder(getContext()).setCode(REQUEST_CODE_HAND_WRITE).start();
        });
    }

    /** ClassActivity hands on the writing pad's result while this tab is the one shown. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != REQUEST_CODE_HAND_WRITE || resultCode != WriteToSubmitActivity.RESULT_OK) return;
        File file = new File(intent.getStringExtra("saveTo"));
        if (!file.exists()) return;
        startProgressBar("");
        App.getInstance().fileUploadMan.threadPoolExecutor.execute(() -> {
            FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.uploadFile(file, Constants.STU_HOME + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + Calendar.getInstance().get(Calendar.DATE));
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                if (webView == null) return;
                closePrograssBar();
                if (fileInfoBean == null) {
                    toast("图片异常，请稍后重试");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("drawId", sourceId);
                map.put("image", fileInfoBean.getFileUrl());
                webView.callHandler("onDrawingData_" + sourceId, GsonUtils.getGsonInstance().toJson(map), data -> {
                });
            });
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tab is added hidden; the page loads on its first show with the token of that time.
        if (!hidden && webView != null && webView.getUrl() == null) {
            try {
                url = "https://student.school-app.example/#/harmony?token=" + SPUtils.getString(SpConstant.token) + "&returnUrl=" + URLEncoder.encode(WebCore.URL_学生端首页, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            webView.loadUrl(url);
            WebCore.setScale(webView);
        }
    }

    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            // clearWebview also destroys the WebView.
            WebCore.clearWebview(webView);
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        if (event.getTag() == EventTag.EventWebTabRefresh || event.getTag() == EventTag.EventWebRefresh) {
            if (TextUtils.isEmpty(url) || webView == null) {
                return;
            }
            webView.loadUrl(url);
        }
    }
}
