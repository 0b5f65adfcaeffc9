/*
 * Turns the result streams of the HttpApi calls into two callbacks. onSuccess gets a BaseResult
 * with code 0, and onServerFail gets everything else, including HTTP errors and network failures,
 * which are first turned into BaseResult objects. The onFinaly hook runs after each outcome. A 401
 * reply, unless checkToken is false, also clears the saved tokens and restarts the app at
 * LoginActivity.
 */
package edu.jalnevan.student.network;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParseException;

import edu.jalnevan.student.App;
import edu.jalnevan.student.activity.LoginActivity;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.network.result.BaseResult;

import io.reactivex.subscribers.DisposableSubscriber;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import the.flash.util.GsonUtils;

public abstract class MyDisposableSubscriber<T extends BaseResult> extends DisposableSubscriber<T> {

    public abstract void onSuccess(T t);

    public abstract void onServerFail(BaseResult t);

    private Activity activity;

    protected MyDisposableSubscriber(final Activity activity) {
        this.activity = activity;
        this.checkToken = true;
    }


    protected MyDisposableSubscriber(final Activity activity,boolean checkToken) {
        this.activity = activity;
        this.checkToken = checkToken;
    }

    private boolean checkToken = true;

    /**
     * 检查 401 时是否需要 执行登出操作的
     * */
    protected MyDisposableSubscriber(boolean checkToken) {
        this.checkToken = checkToken;
    }

    private static final int RESULT_OK = 0;

    private static final int RESULT_ERROR = 500;

    private static final int RESULT_NETWORK_ERROR = -1000;

    private static final String INVALID_TOKEN = "INVALID_TOKEN";

    @Override
    public final void onNext(T t) {
        // 返回码 是否正确
        if (t.getCode() != RESULT_OK) {
            // Any nonzero code, for example 500 or -1000, is passed here with the whole result.
            onServerFail(t);
        } else {
            onSuccess(t);
        }
        // onFinaly runs after every onNext and again in onComplete, so a stream that emits one
        // result and then completes calls it twice.
        onFinaly();
    }

    @Override
    public final void onError(Throwable e) {
        // Non-200 HTTP errors return early, after onFinaly is called.
        if (e instanceof HttpException) {
            try {
                int code = ((HttpException) e).code();
                if (code != 200) {
                    // If the error body is missing or is not valid JSON, the exception lands in
                    // the catch below, which reports a network failure instead.
                    ResponseBody errorBody = ((HttpException) e).response().errorBody();
                    String string = errorBody.string();
                    BaseResult baseResult = GsonUtils.getGsonInstance().fromJson(string, BaseResult.class);
                    // onServerFail and onFinaly run before the 401 handling, so subscribers see
                    // the failure even when the app then moves to the login page.
                    onServerFail(baseResult);
                    onFinaly();
                    if( code == 401 && checkToken){
                        // 只剩登录页时无需再跳转
                        if( ActivityManager.getInstance().getActivityStack() != null &&
                                ActivityManager.getInstance().getActivityStack().size() == 1 &&
                                ActivityManager.getInstance().getTopActivity() instanceof LoginActivity){
                            return;
                        }
                        SPUtils.putString(SpConstant.token, "");
                        SPUtils.putString(SpConstant.refreshToken, "");
                        ActivityManager.getInstance().finishAllActivity();
                        Intent i = new Intent(App.getInstance(), LoginActivity.class);
                        // NEW_TASK is needed here because the activity is started from the
                        // application context rather than from an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().startActivity(i);
                    }
                    // Every other non-200 code also ends here; a 500 reply, for example, reaches
                    // onServerFail once and then onFinaly.
                    return;
                }
            } catch (Exception ee) {
                ee.printStackTrace();
                onNetWorkFail(e);
                onFinaly();
                return;
            }

        }
        // Reached for any error that is not an HttpException, and for an HttpException whose code
        // is 200; both end as a -1000 network-error result.
        hanlderNetWorkError(e);
        onFinaly();
    }

    @Override
    public final void onComplete() {
        onFinaly();
    }

    /**
     * Empty by default; override it to run cleanup after success, failure or completion.
     */
    public void onFinaly() {

    }

    private void onNetWorkFail(Throwable e) {
        BaseResult baseResult = new BaseResult();
        // Code -1000 and a fixed message go through onServerFail, so subscribers handle a network
        // failure the same way as a server failure.
        baseResult.setCode(RESULT_NETWORK_ERROR);
        baseResult.setMsg("网络错误，请检查网络是否正常");
        onServerFail(baseResult);
    }


    private static final String CONNECTEXCEPTION = "网络连接异常，请检查您的网络状态";
    private static final String SOCKETTIMEOUTEXCEPTION = "网络连接超时，请检查您的网络状态，稍后重试";
    private static final String UNKNOWNHOSTEXCEPTION = "网络异常，请检查您的网络状态";

    private void hanlderNetWorkError(Throwable e) {

        if ((e instanceof SocketTimeoutException)
                || (e instanceof ConnectException)
                || (e instanceof UnknownHostException)
                || (e instanceof JsonParseException)) {
        }
        e.printStackTrace();
        onNetWorkFail(e);
    }
}
