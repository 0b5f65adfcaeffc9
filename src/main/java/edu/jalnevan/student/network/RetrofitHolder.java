package edu.jalnevan.student.network;

import android.text.TextUtils;

import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import the.flash.util.GsonUtils;

/**
 * The one Retrofit of the school-cloud API: Gson bodies, RxJava2 calls, and the saved login token
 * sent as a bearer header on every call but the token calls themselves.
 * The server is the system property {@link #BASE_URL_PROPERTY} when set (a run points it at this
 * machine), else {@link #DEFAULT_BASE_URL}; a changed value builds a new instance.
 */
public final class RetrofitHolder {

    public static final String BASE_URL_PROPERTY = "edu.jalnevan.student.baseUrl";
    public static final String DEFAULT_BASE_URL = "https://api.school.example/";

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    private RetrofitHolder() {
    }

    public static synchronized Retrofit getGosnInstance() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String token = SPUtils.getString(SpConstant.token);
                        if (!TextUtils.isEmpty(token) && !request.url().encodedPath().contains("/auth/")) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGsonInstance()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
