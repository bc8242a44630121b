/*
 * Collects url, tag, form fields and headers, then build turns them into an OkHttp POST wrapped in
 * a RequestCall.
 */
package com.obvotix.httpservice.builder;

import com.obvotix.httpservice.request.RequestCall;
import com.obvotix.httpservice.utils.Exceptions;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 表单POST请求：params作为表单字段提交
 */
public class PostFormBuilder extends OkHttpRequestBuilder {

    @Override
    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        // Keeps the caller's map by reference, so a later addParams writes into that same map.
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        if (this.params == null) {
            // A LinkedHashMap keeps insertion order, so form fields and headers go out in the
            // order they were added.
            this.params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostFormBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            this.headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        // A null url is reported through Exceptions.illegalArgument before any request is built.
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
        // With no params the request is still a POST, with an empty form body.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url).tag(tag).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader is used rather than a replacing call, so a header name repeated across
                // entries is sent once per entry.
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        return new RequestCall(request.build());
    }
}
