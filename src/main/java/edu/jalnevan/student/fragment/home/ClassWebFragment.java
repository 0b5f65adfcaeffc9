package edu.jalnevan.student.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The class screen's web tab, shown while the teacher lets students use the web
 * (SocketClient.isShowWeb). It opens the student H5 home, the page StudentHomeFragment shows
 * outside class, with the full JS bridge. A second tap on the tab (EventWebTabRefresh) or a
 * cache clear (EventWebRefresh) reloads it; Back walks the page history.
 */
public class ClassWebFragment extends BaseFragment {

    private BridgeWebView webView;
    /**
     * Stays empty until the first show; refresh events are ignored until then.
     */
    private String url = "";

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
