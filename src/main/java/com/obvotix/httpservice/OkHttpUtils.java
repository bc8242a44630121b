/*
 * Entry point for HTTP calls. post hands out a fresh form builder for each request, and every
 * built request runs on the one lazily created OkHttpClient.
 */
package com.obvotix.httpservice;

import com.obvotix.httpservice.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * 网络请求入口，所有请求共用一个OkHttpClient
 */
public class OkHttpUtils {

    private static OkHttpClient okHttpClient;

    /**
     * Synchronized so that concurrent first calls still create a single client.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * 表单POST请求
     */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
