// Stand-in for JsBridge's BridgeWebView (not served by any registry): a WebView with a
// two-way bridge over WebView's JavaScript interface. Each loaded page gets
// window.WebViewJavascriptBridge with registerHandler(name, function(data, respond)) and
// callHandler(name, data, function(response)), and a WebViewJavascriptBridgeReady event on
// document. registerHandler here answers the page's calls; callHandler here calls the page's
// handlers (waiting until the page has the bridge) and hands the answer to the CallBackFunction.
// Handlers and callbacks run on the main thread; a handler may answer from any thread.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String NATIVE = "__bridgeNative";
    private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0,n=window." + NATIVE + ";"
            + "function str(d){return d==null?'':typeof d=='string'?d:JSON.stringify(d);}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js'+(++seq);callbacks[id]=cb;}"
            + "n.call(name,str(data),id);},"
            + "_respond:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb)cb(data);},"
            + "_handle:function(name,data,id){var h=handlers[name];"
            + "if(h)h(data,function(r){if(id)n.respond(id,str(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /** Calls waiting for the page to have the bridge; null once it has. */
    private List<String> waiting = new ArrayList<>();
    private int seq;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Native(), NATIVE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** May be called on any thread. */
    public void callHandler(String name, String data, CallBackFunction callBack) {
        post(() -> {
            String id = "";
            if (callBack != null) {
                id = "java" + (++seq);
                callbacks.put(id, callBack);
            }
            String script = "WebViewJavascriptBridge._handle(" + JSONObject.quote(name) + ","
                    + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(id) + ");";
            if (waiting != null) {
                waiting.add(script);
            } else {
                evaluateJavascript(script, null);
            }
        });
    }

    void pageStarted() {
        if (waiting == null) {
            waiting = new ArrayList<>();
        }
    }

    void pageFinished() {
        evaluateJavascript(SCRIPT, null);
        List<String> scripts = waiting;
        waiting = null;
        if (scripts != null) {
            for (String script : scripts) {
                evaluateJavascript(script, null);
            }
        }
    }

    /** Called by the page's script on a WebView thread; the work moves to the main thread. */
    private class Native {
        @JavascriptInterface
        public void call(String name, String data, String id) {
            post(() -> {
                BridgeHandler handler = handlers.get(name);
                if (handler != null) {
                    handler.handler(data, response -> {
                        if (!id.isEmpty()) {
                            post(() -> evaluateJavascript("WebViewJavascriptBridge._respond("
                                    + JSONObject.quote(id) + ","
                                    + JSONObject.quote(response == null ? "" : response) + ");", null));
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(String id, String data) {
            post(() -> {
                CallBackFunction callBack = callbacks.remove(id);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            });
        }
    }
}
