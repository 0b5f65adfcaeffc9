/*
 * Stand-in for OkGo's StringCallback (see com.lzy.okgo.OkGo): receives the reply body as text.
 */
package com.lzy.okgo.callback;

public abstract class StringCallback {
    public abstract void onSuccess(String body);

    public void onError(Exception e) {
    }
}
