/*
 * Receives either the response text or the failed request and its exception.
 */
package com.obvotix.httpservice.callback;

import okhttp3.Request;

/**
 * 请求结果：响应文本或错误，都在主线程回调
 */
public abstract class StringCallback {

    public abstract void onResponse(String response);

    public abstract void onError(Request request, Exception e);
}
