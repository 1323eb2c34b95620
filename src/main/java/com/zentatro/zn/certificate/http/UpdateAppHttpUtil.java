/*
 * Sends GET requests through the shared OkHttp client from OkHttpUtils and delivers each outcome
 * to the HttpManager callback on the main thread.
 */
package com.zentatro.zn.certificate.http;

import android.os.Handler;
import android.os.Looper;

import com.vector.update_app.HttpManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description 检查更新的网络请求，结果回到主线程
 */

public class UpdateAppHttpUtil implements HttpManager {

    /**
     * Bound to the main looper, so callbacks posted from OkHttp's worker threads run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, final Callback callback) {
        Request request = new Request.Builder().url(url).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(() -> callback.onError(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, before the status check, so error
                // responses are consumed and closed too; a 404 is reported as "HTTP 404".
                String body = response.body().string();
                if (response.isSuccessful()) {
                    mHandler.post(() -> callback.onResponse(body));
                } else {
                    mHandler.post(() -> callback.onError("HTTP " + response.code()));
                }
            }
        });
    }
}
