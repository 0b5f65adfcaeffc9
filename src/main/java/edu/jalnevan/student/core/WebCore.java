/*
 * Connects H5 pages shown in a BridgeWebView to native features of the student app. It also holds
 * the WebView setup helpers. Each registerJs overload installs named handlers: one for a fragment
 * host, one for an activity host. A page calls a handler with a string payload, usually JSON, and
 * an optional callback. Handlers read stored tokens, SocketClient classroom state or DownloadUtil,
 * start screens, or post EventBus events. The helpers tag the user agent, apply settings, inject a
 * viewport-scale script, tear a view down, and retry a failed main-frame load once per host.
 * Static state shared across all views is funcMap, reloadHosts and speechEntryLock.
 */
package edu.jalnevan.student.core;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.bugly.library.Bugly;

import edu.jalnevan.student.App;
import edu.jalnevan.student.activity.AppListActivity;
import edu.jalnevan.student.activity.ClassDataDetailActivity;
import edu.jalnevan.student.activity.LocalFileListActivity;
import edu.jalnevan.student.activity.LoginActivity;
import edu.jalnevan.student.activity.SpeechListActivity;
import edu.jalnevan.student.activity.StudentSettingActivity;
import edu.jalnevan.student.activity.WebActivity;
import edu.jalnevan.student.fragment.MasterListDialogFragment;
import edu.jalnevan.student.fragment.file.FileDownloadTaskFragmentDialog;
import edu.jalnevan.student.fragment.show.history.HistoryShowActivity;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.manager.download.DownloadUtil;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.service.manage.FloatManage;
import edu.jalnevan.view_lib.util.AntiShake;
import edu.jalnevan.view_lib.util.Func;
import edu.jalnevan.view_lib.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import the.flash.bean.show.ShowBoardBean;
import the.flash.util.GsonUtils;

public class WebCore {

    /**
     * Handler names that pages call through the bridge. Each key string equals its constant's
     * name, so the JS side must use exactly these spellings. registerJs passes literal strings for
     * most handlers. Only jumpToSpeechList is registered through getKey(), so renaming a key here
     * changes only that handler and the test button script.
     */
    public enum JsFunctionKey {
        getToken("getToken"),
        getAppInfo("getAppInfo"),
        downLoadSource("downLoadSource"),
        downLoadPushFile("downLoadPushFile"),
        isFileDownLoad("isFileDownLoad"),
        jumpToLessonDetail("jumpToLessonDetail"),
        notifyOrLogout("notifyOrLogout"),
        showBoardDetail("showBoardDetail"),
        isShowBoardExist("isShowBoardExist"),
        historyShowBoardDetail("historyShowBoardDetail"),
        studentStartInteraction("studentStartInteraction"),
        studentStartSetting("studentStartSetting"),
        jumpToAppList("jumpToAppList"),
        isInLesson("isInLesson"),
        checkUpdate("checkUpdate"),
        studentStartFileList("studentStartFileList"),
        startNewWeb("startNewWeb"),
        startDownloadTask("startDownloadTask"),
        getDownloadTaskNum("getDownloadTaskNum"),
        downloadAndCollect("downloadAndCollect"),
        cancelResourceCollected("cancelResourceCollected"),
        isResourceCollected("isResourceCollected"),
        activityFinish("activityFinish"),
        startMainScan("startMainScan"),
        jumpToSpeechList("jumpToSpeechList"),
        end("end")
        ;

        /**
         * Name passed to registerHandler on the native side and to callHandler in
         * registerSpeechEntryTest; both sides must agree on it.
         */
        private final String key;
        JsFunctionKey(String key){
            this.key = key;
        }

        public String getKey(){
            return this.key;
        }
    }
    /**
     * Public, static and mutable lookup from key to a registration function, shared by every
     * caller in the process. Each Func takes the view to register on and returns Void, so every
     * entry returns null.
     */
    public static Map<JsFunctionKey, Func<BridgeWebView,Void>> funcMap = new HashMap<>();

    static {
        // The static initializer maps only jumpToSpeechList. registerSpeechEntry is declared to
        // return Void so that it fits Func<BridgeWebView,Void>.
        funcMap.put(JsFunctionKey.jumpToSpeechList, view -> WebCore.registerSpeechEntry(view));
    }

    /**
     * 通过function key 取出对应的func 进行Js方法注册
     */
    public static void registerByKey(JsFunctionKey key,BridgeWebView bridgeWebView){
        // A key with no entry is ignored silently. For example, registerByKey(getToken, view)
        // registers nothing, because the map filled here holds only jumpToSpeechList.
        Func<BridgeWebView,Void> func = funcMap.get(key);
        if(func!=null){
            func.invoke(bridgeWebView);
        }
    }

    //页面缩放比例
    public static void setScale(final WebView webView) {
        // Runs the script on the view's thread after 10 ms. The 1&& prefix turns the anonymous
        // function into an expression so it can be invoked at once. The scale is the width of the
        // #app element divided by 1320, so a width of 660 gives 0.5. If a viewport meta exists and
        // contains 'scale=1', every 'scale=...' occurrence in it is rewritten; a meta without that
        // text is left as is. With no viewport meta at all, a new one is appended. If the page has
        // no #app element, the script fails inside the page and no error reaches native code.
        webView.postDelayed(() -> webView.loadUrl("javascript:" +
                "1&&function(){" +
                "  var mts = document.getElementsByName('viewport');" +
                "  var app = document.getElementById('app');" +
                "  var width = app.offsetWidth;" +
                "  var scale = width/1320;" +
                "  if(mts.length > 0){" +
                "    if(mts[0].content.indexOf('scale=1') > -1){" +
                "      mts[0].content = mts[0].content.replace(/scale=[0-9.]*/g,'scale='+scale);" +
                "    }" +
                "  }else{" +
                "    var hd = document.createElement('meta');" +
                "    hd.name = 'viewport';" +
                "    hd.content = 'width=device-width,initial-scale='+scale+',maximum-scale='+scale+',user-scalable=0';" +
                "    document.head.appendChild(hd);" +
                "  }" +
                "}()"
        ), 10);
    }

    //添加网页标识 代表当前为学生端app
    public static void setUserAgent(WebView webView) {
        // Idempotent. If the marker is already in the string, nothing is appended, so repeated
        // calls on one view never stack copies. Otherwise "Mozilla/5.0 ..." becomes "Mozilla/5.0
        // ... zxhjStudentApk".
        String oldAgent = webView.getSettings().getUserAgentString();
        if (oldAgent.contains("zxhjStudentApk")) {
            return;
        }
        webView.getSettings().setUserAgentString(oldAgent + " " + "zxhjStudentApk");
    }

    /**
     * 注册所有h5 交互方法 根据返回值进行对应处理
     */
    public static void registerJs(final BaseFragment fragment, BridgeWebView mWebView) {

        // Replies with the stored token string. notifyOrLogout clears this value by writing an
        // empty string.
        mWebView.registerHandler("getToken", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "getToken");
            function.onCallBack(SPUtils.getString(SpConstant.token));
        });

        mWebView.registerHandler("getAppInfo", (data, function) -> {
            //应用信息
            Map<String, String> map2 = new HashMap<>();
            // The values are fixed here, not read from the package. Because the map holds strings,
            // the reply is JSON such as
            // {"app":"student","versionCode":"137","versionName":"3.0.2_137"}, with versionCode
            // quoted.
            map2.put("app", "student");
            map2.put("versionCode", String.valueOf(137));
            map2.put("versionName", "3.0.2_137");
            MyLogger.d(fragment.getClass().getSimpleName(), "getAppInfo:" + GsonUtils.getGsonInstance().toJson(map2));

            function.onCallBack(GsonUtils.getGsonInstance().toJson(map2));
        });

        mWebView.registerHandler("downLoadSource", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "downLoadSource:" + data);
            // Passes the raw payload and the callback on unparsed, so DownloadUtil does the
            // parsing and is responsible for replying.
            DownloadUtil.webDownloadSource(fragment.getContext(), data, function, false);
        });

        mWebView.registerHandler("downLoadPushFile", (data, function) -> {
            try {
                MyLogger.d(fragment.getClass().getSimpleName(), "downLoadPushFile:" + data);
                // optString without a fallback yields "" for a missing key. Malformed JSON is only
                // printed, and this handler never calls the callback.
                JSONObject jsonObject = new JSONObject(data);
                String fileUrl = jsonObject.optString("url");
                String fileName = jsonObject.optString("title");
                DownloadUtil.jsDownload(fileUrl, fileName, fragment.getContext(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        mWebView.registerHandler("isFileDownLoad", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "isFileDownLoad:" + data);
            // The callback is handed to DownloadUtil, which decides the reply.
            DownloadUtil.webIsFileDownload(fragment.getContext(), data, function);
        });

        //跳转到资料库资料详情
        mWebView.registerHandler("jumpToLessonDetail", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "jumpToLessonDetail:" + data);
            // Ignores the payload and starts the detail screen with no extras.
            fragment.getContext().startActivity(new Intent(fragment.getContext(), ClassDataDetailActivity.class));
        });

        //1.logout为true时退出登录并跳转登录页
        //2.notify不为空时给用户Toast提示
        mWebView.registerHandler("notifyOrLogout", (data, function) -> {
            // The payload carries optional fields "notify" and "logout".
            MyLogger.d(fragment.getClass().getSimpleName(), "notifyOrLogout:" + data);
            MyLogger.d("WebCore", "当前Token是否为空:" + TextUtils.isEmpty(SPUtils.getString(SpConstant.token)));
            // logout starts false, so invalid JSON leaves it false and the finally block does
            // nothing. When logout is false, the early return inside try still runs finally, which
            // again does nothing. Example: {"notify":"hi","logout":true} shows a toast, then runs
            // the full teardown below.
            boolean logout = false;
            try {
                JSONObject js = new JSONObject(data);
                String notify = js.optString("notify", "");
                logout = js.optBoolean("logout", false);
                if (!TextUtils.isEmpty(notify)) {
                    Toast.makeText(fragment.getContext(), notify, Toast.LENGTH_SHORT).show();
                }
                //退出登录
                if (!logout) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Teardown order for fragment hosts: disconnect the socket if it is connected,
                // deinitialise the app session, clear both tokens, then close the floating window.
                if (logout) {
                    if (SocketClient.getInstance().isConnect()) {
                        SocketClient.getInstance().handDisConnect();
                    }
                    App.getInstance().loginOutDeInit();
                    SPUtils.putString(SpConstant.token, "");
                    SPUtils.putString(SpConstant.refreshToken, "");
                    FloatManage.close();
                    // If the only activity left is already a LoginActivity, the handler stops
                    // after clearing state, rather than finishing it and starting another login
                    // screen.
                    if (ActivityManager.getInstance().getActivityStack() != null && ActivityManager.getInstance().getActivityStack().size() == 1 && ActivityManager.getInstance().getTopActivity() instanceof LoginActivity) {
                        return;
                    }
                    // Every tracked activity is finished before the login screen starts, so the
                    // user cannot navigate back into a logged-out page.
                    ActivityManager.getInstance().finishAllActivity();
                    fragment.getContext().startActivity(new Intent(fragment.getContext(), LoginActivity.class));
                }
            }
        });

        //跳转课堂互动交卷详情
        mWebView.registerHandler("showBoardDetail", (data, function) -> {
            // No callback is ever invoked. With no socket connection nothing happens. Otherwise
            // the first ShowBoardBean whose card's submitCardId equals cardId wins, and its showId
            // is posted as a switchToShow event. A missing cardId becomes "", which matches only a
            // card with an empty submitCardId.
            MyLogger.d(fragment.getClass().getSimpleName(), "showBoardDetail:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String cardId = jsonObject.optString("cardId", "");
                if (!SocketClient.getInstance().isConnect()) {
                    return;
                }
                List<ShowBoardBean> showBoardBeanList = SocketClient.getInstance().getShowBoardList();
                for (ShowBoardBean showBoardBean : showBoardBeanList) {
                    if (showBoardBean.getCardInfoBean() != null && showBoardBean.getCardInfoBean().getSubmitCardId().equals(cardId)) {
                        EventBus.getDefault().post(new MyEvent(EventTag.switchToShow, showBoardBean.getShowId()));
                        return;
                    }
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        //课堂互动交卷检测作品是否存在
        mWebView.registerHandler("isShowBoardExist", (data, function) -> {
            // Replies with the string "true" or "false", never a boolean. It replies "false" when
            // disconnected or when the list is null. Invalid JSON produces no reply. Example: for
            // cardId "c1" and beans [card null, card with submitCardId "c1"], the first bean is
            // skipped, the second matches, and the reply is "true".
            MyLogger.d(fragment.getClass().getSimpleName(), "isShowBoardExist:" + data);
            String result = "false";
            try {
                JSONObject jsonObject = new JSONObject(data);
                String cardId = jsonObject.optString("cardId", "");
                if (!SocketClient.getInstance().isConnect()) {
                    function.onCallBack("false");
                    return;
                }
                List<ShowBoardBean> showBoardBeanList = SocketClient.getInstance().getShowBoardList();
                if (null == showBoardBeanList) {
                    function.onCallBack("false");
                    return;
                }
                for (ShowBoardBean showBoardBean : showBoardBeanList) {
                    if (showBoardBean.getCardInfoBean() != null && showBoardBean.getCardInfoBean().getSubmitCardId().equals(cardId)) {
                        result = "true";
                        break;
                    }
                }
                function.onCallBack(result);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        //在展示中心跳转到历史展示详情
        mWebView.registerHandler("historyShowBoardDetail", (data, function) -> {
            // Missing fields are passed on as "", so the history screen receives all three values
            // whether or not the page sent them.
            MyLogger.d(fragment.getClass().getSimpleName(), "historyShowBoardDetail:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String lessonId = jsonObject.optString("lessonId", "");
                String showId = jsonObject.optString("showId", "");
                String cardName = jsonObject.optString("cardName", "");
                fragment.startActivity(new Intent(fragment.getContext(), HistoryShowActivity.class).putExtras(HistoryShowActivity.initParam(lessonId, showId, cardName)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        //学生端发起互动
        mWebView.registerHandler("studentStartInteraction", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "studentStartInteraction:" + data);
            try {
                // Shown on the fragment's child manager, so the dialog belongs to this fragment.
                // The catch covers failures from show(), such as the IllegalStateException
                // FragmentManager throws when committing after state has been saved.
                MasterListDialogFragment.newInstance().show(fragment.getChildFragmentManager(), "MasterListDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //跳转到设置页面
        mWebView.registerHandler("studentStartSetting", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "studentStartSetting:" + data);
            try {
                // DATA1 is true when SocketClient holds class info, the same test isInLesson uses.
                fragment.startActivity(new Intent(fragment.getContext(), StudentSettingActivity.class)
                        .putExtra("DATA1", SocketClient.getInstance().getClassInfo() != null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //跳转到应用列表页面
        mWebView.registerHandler("jumpToAppList", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "jumpToAppList:" + data);
            // Unlike the activity overload, this start is not wrapped in try/catch.
            fragment.startActivity(new Intent(fragment.getContext(), AppListActivity.class));
        });

        //当前是否在课堂服务
        mWebView.registerHandler("isInLesson", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "isInLesson:" + data);
            // Being in a lesson means only that SocketClient has class info. The reply is the
            // string "true" or "false".
            if (null != SocketClient.getInstance().getClassInfo()) {
                function.onCallBack("true");
            } else {
                function.onCallBack("false");
            }
        });

        //检查更新
        mWebView.registerHandler("checkUpdate", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "checkUpdate:" + data);
            // Requires the host activity to be a BaseActivity; the cast fails otherwise.
            App.getInstance().checkUpdate((BaseActivity) fragment.getHostActivity(), true);
        });

        mWebView.registerHandler("studentStartFileList", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "studentStartFileList:" + data);
            try {
                fragment.startActivity(new Intent(fragment.getContext(), LocalFileListActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //单独打开链接
        mWebView.registerHandler("startNewWeb", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "startNewWeb:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing url or title is passed as "". The third argument is fixed to false.
                String url = jsonObject.optString("url", "");
                String title = jsonObject.optString("title", "");
                fragment.startActivity(new Intent(fragment.getContext(), WebActivity.class)
                        .putExtras(WebActivity.initParam(url, title, false)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        //显示下载任务弹窗
        mWebView.registerHandler("startDownloadTask", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "startDownloadTask:" + data);
            // Each call builds a fresh dialog and shows it on the fragment's child manager.
            FileDownloadTaskFragmentDialog taskFragmentDialog = new FileDownloadTaskFragmentDialog();
            taskFragmentDialog.show(fragment.getChildFragmentManager(), "FileDownloadTaskFragmentDialog");
        });

        mWebView.registerHandler("getDownloadTaskNum", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "getDownloadTaskNum:" + data);
            Map<String, String> map = new HashMap<>();
            // The count is concatenated into a string, so the reply looks like {"taskNum":"3"},
            // with the number quoted.
            map.put("taskNum", "" + App.getInstance().getDownloadTaskManager().getNotCompleteNum());
            function.onCallBack(GsonUtils.getGsonInstance().toJson(map));
        });


        // Only logs the page's text under the JsDebug tag; no reply is sent.
        mWebView.registerHandler("logd", (data, function) -> MyLogger.d("JsDebug", data));

        mWebView.registerHandler("loge", (data, function) -> {
            MyLogger.e("JsDebug", data);
            // Reports the page's text to Bugly as a caught exception. The Throwable is created
            // here, so its stack trace points at this handler, not at the page's script.
            Bugly.handleCatchException(Thread.currentThread(), new Throwable(data), null, null, false);
        });

        // Posts a bare event with no payload. It needs no context, so it is identical in both
        // overloads.
        mWebView.registerHandler("startMainScan", (data, function) -> EventBus.getDefault().post(new MyEvent(EventTag.startMainScan)));

        //下载并收藏资源
        mWebView.registerHandler("downloadAndCollect", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "downloadAndCollect:" + data);
            try {
                JSONObject jsobj = new JSONObject(data);
                String url = jsobj.optString("url", "");
                String title = jsobj.optString("title", "");
                // url and title default to "" when absent.
                DownloadUtil.jsDownloadAndCollection(url, title, fragment.getContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        mWebView.registerHandler("cancelResourceCollected", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "cancelResourceCollected:" + data);
            try {
                JSONObject jsobj = new JSONObject(data);
                // Only the url field is read; the resource is identified by its url alone.
                DownloadUtil.jsRemoveCollect(jsobj.optString("url", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        mWebView.registerHandler("isResourceCollected", (data, function) -> {
            MyLogger.d(fragment.getClass().getSimpleName(), "isResourceCollected:" + data);
            try {
                JSONObject jsobj = new JSONObject(data);
                // DownloadUtil receives the callback and sends the reply.
                DownloadUtil.jsCheckCollection(fragment.getContext(), jsobj.optString("url", ""), function);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Registers the speech-list handler through the same method funcMap calls.
        registerSpeechEntry(mWebView);

    }


    /**
     * 注册所有h5 交互方法 根据返回值进行对应处理
     */
    public static void registerJs(final BaseActivity activity, BridgeWebView mWebView) {

        // Mirrors the fragment overload, with these differences. The activity itself serves as
        // Context and supplies the support fragment manager. activityFinish is added.
        // showBoardDetail posts through activity.postEvent. The logout teardown runs in a
        // different order. checkUpdate needs no cast, and startNewWeb does not log.
        mWebView.registerHandler("getToken", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "getToken");
            function.onCallBack(SPUtils.getString(SpConstant.token));
        });

        mWebView.registerHandler("getAppInfo", (data, function) -> {
            //应用信息
            Map<String, String> map2 = new HashMap<>();
            map2.put("app", "student");
            map2.put("versionCode", String.valueOf(137));
            map2.put("versionName", "3.0.2_137");
            MyLogger.d(activity.getClass().getSimpleName(), "getAppInfo:" + GsonUtils.getGsonInstance().toJson(map2));
            function.onCallBack(GsonUtils.getGsonInstance().toJson(map2));
        });

        mWebView.registerHandler("downLoadSource", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "downLoadSource:" + data);
            // The activity itself is the Context, so there is no lookup of a possibly absent
            // fragment context.
            DownloadUtil.webDownloadSource(activity, data, function, false);
        });

        mWebView.registerHandler("downLoadPushFile", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "downLoadPushFile:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String fileUrl = jsonObject.optString("url");
                String fileName = jsonObject.optString("title");
                // optString without a fallback turns absent url or title into "".
                DownloadUtil.jsDownload(fileUrl, fileName, activity, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        mWebView.registerHandler("isFileDownLoad", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "isFileDownLoad:" + data);
            DownloadUtil.webIsFileDownload(activity, data, function);
        });

        //跳转到资料库资料详情
        mWebView.registerHandler("jumpToLessonDetail", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "jumpToLessonDetail:" + data);
            activity.startActivity(new Intent(activity, ClassDataDetailActivity.class));
        });

        // Finishes the hosting activity. This overload is the only one that registers it, so a
        // page hosted in a fragment has no such handler.
        mWebView.registerHandler("activityFinish", (data, function) -> activity.finish());

        //1.logout为true时退出登录并跳转登录页
        //2.notify不为空时给用户Toast提示
        mWebView.registerHandler("notifyOrLogout", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "notifyOrLogout:" + data);
            MyLogger.d("WebCore", "当前Token是否为空:" + TextUtils.isEmpty(SPUtils.getString(SpConstant.token)));
            boolean logout = false;
            try {
                JSONObject js = new JSONObject(data);
                String notify = js.optString("notify", "");
                // The same try/finally flow as the fragment version: only logout true reaches the
                // teardown in finally.
                logout = js.optBoolean("logout", false);
                if (!TextUtils.isEmpty(notify)) {
                    Toast.makeText(activity, notify, Toast.LENGTH_SHORT).show();
                }
                //退出登录
                if (!logout) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (logout) {
                    // Teardown order here: close the floating window, deinitialise the session,
                    // clear both tokens, and disconnect the socket last. This is the reverse of
                    // the fragment overload.
                    FloatManage.close();
                    App.getInstance().loginOutDeInit();
                    SPUtils.putString(SpConstant.token, "");
                    SPUtils.putString(SpConstant.refreshToken, "");
                    if (SocketClient.getInstance().isConnect()) {
                        SocketClient.getInstance().handDisConnect();
                    }
                    // If the lone remaining activity is already a LoginActivity, the handler stops
                    // after clearing state and does not start another.
                    if (ActivityManager.getInstance().getActivityStack() != null && ActivityManager.getInstance().getActivityStack().size() == 1 && ActivityManager.getInstance().getTopActivity() instanceof LoginActivity) {
                        return;
                    }
                    ActivityManager.getInstance().finishAllActivity();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        });

        //跳转课堂互动交卷详情
        mWebView.registerHandler("showBoardDetail", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "showBoardDetail:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String cardId = jsonObject.optString("cardId", "");
                if (!SocketClient.getInstance().isConnect()) {
                    return;
                }
                List<ShowBoardBean> showBoardBeanList = SocketClient.getInstance().getShowBoardList();
                for (ShowBoardBean showBoardBean : showBoardBeanList) {
                    if (showBoardBean.getCardInfoBean() != null && showBoardBean.getCardInfoBean().getSubmitCardId().equals(cardId)) {
                        // The event is sent through the activity's postEvent rather than
                        // EventBus.getDefault().
                        activity.postEvent(new MyEvent(EventTag.switchToShow, showBoardBean.getShowId()));
                        return;
                    }
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        //课堂互动交卷检测作品是否存在
        mWebView.registerHandler("isShowBoardExist", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "isShowBoardExist:" + data);
            String result = "false";
            try {
                JSONObject jsonObject = new JSONObject(data);
                String cardId = jsonObject.optString("cardId", "");
                // Replies "false" without a connection, and also below when the list is null;
                // otherwise "true" on the first matching submitCardId.
                if (!SocketClient.getInstance().isConnect()) {
                    function.onCallBack("false");
                    return;
                }
                List<ShowBoardBean> showBoardBeanList = SocketClient.getInstance().getShowBoardList();
                if (null == showBoardBeanList) {
                    function.onCallBack("false");
                    return;
                }
                for (ShowBoardBean showBoardBean : showBoardBeanList) {
                    if (showBoardBean.getCardInfoBean() != null && showBoardBean.getCardInfoBean().getSubmitCardId().equals(cardId)) {
                        result = "true";
                        break;
                    }
                }
                function.onCallBack(result);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        //在展示中心跳转到历史展示详情
        mWebView.registerHandler("historyShowBoardDetail", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "historyShowBoardDetail:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String lessonId = jsonObject.optString("lessonId", "");
                String showId = jsonObject.optString("showId", "");
                String cardName = jsonObject.optString("cardName", "");
                activity.startActivity(new Intent(activity, HistoryShowActivity.class).putExtras(HistoryShowActivity.initParam(lessonId, showId, cardName)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        //学生端发起互动
        mWebView.registerHandler("studentStartInteraction", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "studentStartInteraction:" + data);
            try {
                // Shown on the activity's support fragment manager. The catch covers failures from
                // show().
                MasterListDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "MasterListDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //学生端FileList启动
        mWebView.registerHandler("studentStartFileList", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "studentStartFileList:" + data);
            try {
                activity.startActivity(new Intent(activity, LocalFileListActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //跳转到设置页面
        mWebView.registerHandler("studentStartSetting", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "studentStartSetting:" + data);
            try {
                // DATA1 tells the settings screen whether class info is present.
                activity.startActivity(new Intent(activity, StudentSettingActivity.class)
                        .putExtra("DATA1", SocketClient.getInstance().getClassInfo() != null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //跳转到应用列表页面
        mWebView.registerHandler("jumpToAppList", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "jumpToAppList:" + data);
            try {
                activity.startActivity(new Intent(activity, AppListActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //当前是否在课堂服务
        mWebView.registerHandler("isInLesson", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "isInLesson:" + data);
            // Replies with the string "true" or "false" depending only on whether class info is
            // present.
            if (null != SocketClient.getInstance().getClassInfo()) {
                function.onCallBack("true");
            } else {
                function.onCallBack("false");
            }
        });

        //检查更新
        mWebView.registerHandler("checkUpdate", (data, function) -> App.getInstance().checkUpdate(activity, true));

        //单独打开新链接
        mWebView.registerHandler("startNewWeb", (data, function) -> {
            // Unlike the fragment overload, this handler writes no log. Absent fields become "".
            try {
                JSONObject jsonObject = new JSONObject(data);
                String url = jsonObject.optString("url", "");
                String title = jsonObject.optString("title", "");
                activity.startActivity(new Intent(activity, WebActivity.class)
                        .putExtras(WebActivity.initParam(url, title, false)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        //显示下载任务弹窗
        mWebView.registerHandler("startDownloadTask", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "startDownloadTask:" + data);
            // A new dialog is created per call and attached to the activity's support fragment
            // manager.
            FileDownloadTaskFragmentDialog taskFragmentDialog = new FileDownloadTaskFragmentDialog();
            taskFragmentDialog.show(activity.getSupportFragmentManager(), "FileDownloadTaskFragmentDialog");
        });

        mWebView.registerHandler("getDownloadTaskNum", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "getDownloadTaskNum:" + data);
            Map<String, String> map = new HashMap<>();
            // taskNum is sent as a quoted string built from the unfinished download count.
            map.put("taskNum", "" + App.getInstance().getDownloadTaskManager().getNotCompleteNum());
            function.onCallBack(GsonUtils.getGsonInstance().toJson(map));
        });

        mWebView.registerHandler("logd", (data, function) -> {
            MyLogger.d("JsDebug", data);
        });

        mWebView.registerHandler("loge", (data, function) -> {
            MyLogger.e("JsDebug", data);
            // The Throwable is created here, so the report's stack points at this handler and
            // carries the page's text as its message.
            Bugly.handleCatchException(Thread.currentThread(), new Throwable(data), null, null, false);
        });

        mWebView.registerHandler("startMainScan", (data, function) -> {
            // Same bare event as in the fragment overload.
            EventBus.getDefault().post(new MyEvent(EventTag.startMainScan));
        });

        //下载并收藏资源
        mWebView.registerHandler("downloadAndCollect", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "downloadAndCollect:" + data);
            try {
                JSONObject jsobj = new JSONObject(data);
                String url = jsobj.optString("url", "");
                String title = jsobj.optString("title", "");
                // Absent url or title are passed as "".
                DownloadUtil.jsDownloadAndCollection(url, title, activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        mWebView.registerHandler("cancelResourceCollected", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "cancelResourceCollected:" + data);
            try {
                JSONObject jsobj = new JSONObject(data);
                // Only the url identifies which collected resource to remove.
                DownloadUtil.jsRemoveCollect(jsobj.optString("url", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        mWebView.registerHandler("isResourceCollected", (data, function) -> {
            MyLogger.d(activity.getClass().getSimpleName(), "isResourceCollected:" + data);
            try {
                JSONObject jsobj = new JSONObject(data);
                // The collection check replies through the callback passed in.
                DownloadUtil.jsCheckCollection(activity, jsobj.optString("url", ""), function);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Registered last, through the same method funcMap uses.
        registerSpeechEntry(mWebView);
    }

    /**
     * A single static key passed to AntiShake.isInvalid, so the check spans every web view that
     * registers the speech entry, not each view on its own.
     */
    private static final Object speechEntryLock = new Object();

    /**
     * Returns Void, always null, so it can be stored in funcMap. When AntiShake.isInvalid reports
     * true for the shared key, the call is dropped. Otherwise SpeechListActivity starts from the
     * web view's own context, and the payload is only logged.
     */
    private static Void registerSpeechEntry(BridgeWebView mWebView) {
        mWebView.registerHandler(WebCore.JsFunctionKey.jumpToSpeechList.getKey(), (data, function) -> {
            MyLogger.d("speechEntry", data);
            if(AntiShake.isInvalid(speechEntryLock)){
                return;
            }
            mWebView.getContext().startActivity(new Intent(mWebView.getContext(),SpeechListActivity.class));
        });
        return null;
    }

    public static void registerSpeechEntryTest(BridgeWebView mWebView) {
        // Injects a fixed button into the page after 1000 ms. Tapping it calls the
        // jumpToSpeechList handler with empty data and ignores the response. A handler must
        // already be registered and the page must expose window.WebViewJavascriptBridge. In
        // evaluateJavascript the "javascript:" prefix parses as a statement label, so the script
        // still runs.
        mWebView.postDelayed(() -> mWebView.evaluateJavascript(
                "javascript:" +
                        "1&&function(){" +
                        "  var btn = document.createElement('button');" +
                        "  btn.innerText = '语音评测';" +
                        "  btn.style = 'position:fixed;bottom:0;left:0;width:100px;height:50px;background-color:blue;color:white;';" +
                        "  btn.onclick = function(){" +
                        "    window.WebViewJavascriptBridge.callHandler('"+ WebCore.JsFunctionKey.jumpToSpeechList.getKey() +"', '', function(response) {});" +
                        "  };" +
                        "  document.body.appendChild(btn);" +
                        "}()"
                , null), 1000);
    }

    /**
     * Hosts that have already had one automatic reload. Nothing here removes entries, so for the
     * life of the process each host gets at most one retry. A URL without a host adds null, which
     * ArrayList.contains also matches, so such URLs are retried only once as well.
     */
    private static final List<String> reloadHosts = new ArrayList<>();

    //主框架加载出错时记录并上报错误 同一host只重新加载一次
    public static boolean onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame errors are handled; subresource errors return false at once. Example:
        // the first failure on host a.com logs, reports, records a.com, reloads and returns true.
        // A second failure on a.com returns false with nothing logged. The return value is true
        // only when a reload was issued.
        if (request.isForMainFrame()) {
            if (reloadHosts.contains(request.getUrl().getHost())) {
                return false;
            }

            String reLoadMsg = "url:" + request.getUrl() +
                    "  || isForMainFrame：" + request.isForMainFrame() +
                    "  || isRedirect：" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? request.isRedirect() : "unknown") +
                    "  || hasGesture：" + request.hasGesture() +
                    "  || getMethod：" + request.getMethod() +
                    "  || getRequestHeaders：" + GsonUtils.getGsonInstance().toJson(request.getRequestHeaders()) +
                    "  || webResourceErrorCode：" + error.getErrorCode() +
                    "  || des:" + error.getDescription();

            MyLogger.e("WebCore", "onReceivedError: " + reLoadMsg);

            if (request.isForMainFrame()) {
                Bugly.handleCatchException(Thread.currentThread(), new Throwable("打开网页失败:" + request.getUrl().getHost() + "||" + error.getDescription()), null, null, false);
            } else {
                Bugly.handleCatchException(Thread.currentThread(), new Throwable("WebView出错:" + request.getUrl().getHost() + "||" + error.getDescription()), null, null, false);
            }

            // The host is recorded before the reload starts, so if the reload fails too, the next
            // call hits the early return instead of looping.
            reloadHosts.add(request.getUrl().getHost());
            view.loadUrl(request.getUrl().toString());
            return true;
        }
        return false;
    }

    //清理缓存
    public static void clearWebview(WebView webView) {
        // Loads an empty page first, then clears the in-memory cache (false keeps disk files),
        // form data and history.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearCache(false);
        webView.clearFormData();
        webView.clearHistory();

        // CookieManager is a process-wide singleton, so this removes cookies for every WebView in
        // the app, not just this one. flush writes the removal to storage.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        // Must come last; the view cannot be used after destroy, and callers must drop their
        // reference to it.
        webView.destroy();
    }

    public static void setWebViewSet(WebView webView) {
        // Tags the user agent before the other settings, so pages can detect the student app from
        // the first request.
        WebCore.setUserAgent(webView);

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);

        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setAllowContentAccess(true);

        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);

        settings.setSupportZoom(true);
        // Wide viewport together with overview mode lets the page's viewport meta, including one
        // written by setScale, control the layout width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(false);
        // The cache cap is 80 × 1024 × 1024 = 83,886,080 bytes.
        settings.setAppCacheMaxSize(80 * 1024 * 1024);

        // 启用JS
        settings.setJavaScriptEnabled(true);

        // Removes these three interface names from the view, if they were added, so pages cannot
        // call objects under those names.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Each constant holds only a path part, with no scheme or host. URL_评价 is the only one with a
     * "/#/" hash segment in it.
     */
    public static final String URL_学生端首页 = "/index";
    public static final String URL_资源 = "/resourceView";
    public static final String URL_课堂记录 = "/myClassRecord";
    public static final String URL_评价 = "/#/assessment";

    /**
     * Further path parts in the same form, each a single segment starting with a slash.
     */
    public static final String URL_推送文件 = "/pushDataAll";
    public static final String URL_详情推送文件 = "/pushData";
    public static final String URL_详情检测 = "/testView";
    public static final String URL_详情展示 = "/showView";
    public static final String URL_学程详情 = "/coursePreview";
    public static final String URL_详情资源 = "/resourceList";
    public static final String URL_详情学程 = "/courseList";
    public static final String URL_习练 = "/courseResource";

}
