/*
 * Hosts a BridgeWebView showing an assessment page. The page is loaded the first time the fragment
 * becomes visible with nothing loaded yet, using a URL built from the saved token and
 * SocketClient's lesson id. An EventWebRefresh event reloads that same URL, and onDestroy tears
 * the WebView down.
 */
package edu.jalnevan.student.fragment;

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
import edu.jalnevan.student.netty.client.SocketClient;

public class EvaluationFragment extends BaseFragment {

    private BridgeWebView webView;
    /**
     * Stays empty until the first load, and refresh events are ignored while it is empty.
     */
    String url = "";

    public static EvaluationFragment newInstance() {

        Bundle args = new Bundle();

        EvaluationFragment fragment = new EvaluationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_course;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //findView
        webView = (BridgeWebView) findViewById(R.id.webView);

        // Settings, a plain WebChromeClient and the JS bridge are all set up before any URL is
        // loaded.
        setWebView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A null URL means nothing has been loaded yet, so later shows keep the current page.
            // The token and lesson id are read only at this moment.
            if (webView.getUrl() == null) {
                url = "https://student.school.example/#/assessment?token=" + SPUtils.getString(SpConstant.token) + "&lessonId=" + SocketClient.getInstance().getLessonId() + "&source_from=self";
                webView.loadUrl(url);
                WebCore.setScale(webView);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setWebView() {
        WebCore.setWebViewSet(webView);
        webView.setWebChromeClient(new WebChromeClient());
        WebCore.registerJs(this, webView);
    }

    @Override
    public void onDestroy() {
        // Both clients are detached and the WebView is cleared and destroyed before super; the
        // field is nulled afterwards.
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            WebCore.clearWebview(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        if (event.getTag() == EventTag.EventWebRefresh) {
            // The reload uses the stored URL, so it keeps the token and lesson id from the first
            // load.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            webView.loadUrl(url);
        }
    }
}
