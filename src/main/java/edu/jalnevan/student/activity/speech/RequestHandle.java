/*
 * Holds up to three optional callbacks, each set through a chaining method, and runs each one on
 * the main thread. The invoke methods call the callback directly when already on the main thread.
 * On any other thread, including one with no Looper, they add a one-shot idle handler to the main
 * looper instead. Looper.getQueue needs API level 23 or later.
 */
package edu.jalnevan.student.activity.speech;

import android.os.Looper;

/**
 * 方便我们处理不同的请求
 *
 * @param <T> 回调的id类型
 */
public class RequestHandle<T> {

    public interface Then<T> {
        void then(T id);
    }

    public interface Error {
        void error(String error);
    }

    public interface Finish<T> {
        void finish(T id, String res);
    }

    private Then<T> then;
    private Error error;
    private Finish<T> finish;

    /**
     * Each setter replaces the previous callback of its kind, so only the most recent one runs.
     */
    public RequestHandle<T> then(Then<T> then) {
        this.then = then;
        return this;
    }

    public RequestHandle<T> error(Error error) {
        this.error = error;
        return this;
    }

    public RequestHandle<T> finish(Finish<T> finish) {
        this.finish = finish;
        return this;
    }

    /**
     * A missing callback makes the call a no-op.
     */
    public void invokeThen(T id) {
        if (then != null) {
            // 需要区分是在主线程还是异步线程
            if (Looper.myLooper() == Looper.getMainLooper()) {
                then.then(id);
            } else {
                // The idle handler runs only when the main queue has no pending messages, and
                // returning false removes it after one run. The field is read at that moment, so a
                // callback replaced in the meantime is the one that runs.
                Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                    then.then(id);
                    return false;
                });
            }
        }
    }

    public void invokeError(String err) {
        if (error != null) {
            // 需要区分是在主线程还是异步线程
            if (Looper.myLooper() == Looper.getMainLooper()) {
                error.error(err);
            } else {
                Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                    error.error(err);
                    return false;
                });
            }
        }
    }

    /**
     * Delivers both the id and the result string through the same main-thread rule as invokeThen.
     */
    public void invokeFinish(T id, String res) {
        if (finish != null) {
            // 需要区分是在主线程还是异步线程
            if (Looper.myLooper() == Looper.getMainLooper()) {
                finish.finish(id, res);
            } else {
                Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                    finish.finish(id, res);
                    return false;
                });
            }
        }
    }

}
