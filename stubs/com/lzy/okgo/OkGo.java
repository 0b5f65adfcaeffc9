/*
 * Stand-in for OkGo (com.lzy.net:okgo, not on Maven Central), with the members the pen SDK calls:
 * a form POST or a query GET handed on to OkHttp, whose reply body reaches a StringCallback on
 * the main thread.
 */
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkGo {
    /**
     * A plain OkHttpClient, so connecting, reading and writing time out after OkHttp's default 10
     * seconds, while OkGo builds its own client with 60-second timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    public static <T> Request<T> post(String url) {
        return new Request<>(url, true);
    }

    public static <T> Request<T> get(String url) {
        return new Request<>(url, false);
    }

    public static class Request<T> {
        private final String url;
        private final boolean isPost;
        private final Map<String, String> params = new LinkedHashMap<>();

        Request(String url, boolean isPost) {
            this.url = url;
            this.isPost = isPost;
        }

        public Request<T> params(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Request<T> params(String key, int value) {
            return params(key, String.valueOf(value));
        }

        public Request<T> params(String key, long value) {
            return params(key, String.valueOf(value));
        }

        /**
         * A bad URL throws here; network and HTTP errors go to callback.onError.
         */
        public void execute(StringCallback callback) {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            if (isPost) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
                builder.url(url).post(form.build());
            } else {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) query.addQueryParameter(e.getKey(), e.getValue());
                builder.url(query.build());
            }
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainThread.post(() -> callback.onError(e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body() != null ? response.body().string() : "";
                    int code = response.code();
                    response.close();
                    if (code / 100 == 2) {
                        mainThread.post(() -> callback.onSuccess(body));
                    } else {
                        mainThread.post(() -> callback.onError(new IOException("HTTP " + code)));
                    }
                }
            });
        }
    }
}
