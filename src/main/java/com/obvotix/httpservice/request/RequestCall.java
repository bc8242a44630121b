/*
 * Holds a finished OkHttp request. execute runs it asynchronously on the shared client and posts
 * the outcome to the main thread.
 */
package com.obvotix.httpservice.request;

import android.os.Handler;
import android.os.Looper;

import com.obvotix.httpservice.OkHttpUtils;
import com.obvotix.httpservice.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个构建好的请求：execute在后台线程执行，结果回到主线程
 */
public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        // The handler is bound to the main looper, so both callbacks run on the UI thread no
        // matter which OkHttp thread finishes.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx status codes become failures. For example, a 404 reaches onError as
                    // an IOException with the message "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read on the background thread before posting, because it cannot
                    // be read after the response is closed.
                    final String body = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    // A read error or bad status takes the same path as a network failure, so the
                    // caller sees only onError.
                    onFailure(call, e);
                } finally {
                    // The response is closed whether the body was read or not.
                    response.close();
                }
            }
        });
    }
}
