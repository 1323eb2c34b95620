// Stand-in for okhttputils com.zhy.http.okhttp (no registry serves it): holds the app's one okhttp3
// client, with the timeouts and request logging that App sets.
package com.zhy.http.okhttp;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpUtils INSTANCE = new OkHttpUtils();

    private Context mContext;
    //为null时不打印日志
    private String mTag;
    private long mTimeout = 10000L;
    private OkHttpClient mOkHttpClient = build();

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public OkHttpUtils init(Context context) {
        this.mContext = context.getApplicationContext();
        return this;
    }

    public OkHttpUtils debug(boolean debug, String tag) {
        mTag = debug ? tag : null;
        mOkHttpClient = build();
        return this;
    }

    public OkHttpUtils timeout(long millis) {
        mTimeout = millis;
        mOkHttpClient = build();
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    private OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(mTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(mTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(mTimeout, TimeUnit.MILLISECONDS);
        if (mTag != null) builder.addInterceptor(this::log);
        return builder.build();
    }

    private Response log(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(mTag, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(mTag, response.code() + " " + request.url());
        return response;
    }
}
