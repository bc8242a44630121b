/*
 * Builds request URLs from the configured server root, the action path and an encoded query
 * string.
 */
package com.obvotix.utils;

import com.obvotix.app.Globals;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 拼接服务器接口地址
 */
public class UrlUtils {

    /**
     * @param action 接口名，接在 Globals.REMOTE_URL + "/" 之后
     * @param params 查询参数，为null或空时不加查询串；值按UTF-8编码
     */
    public static String getUrl(String action, Map<String, String> params) {
        StringBuilder url = new StringBuilder(Globals.REMOTE_URL).append("/").append(action);
        if (params != null && !params.isEmpty()) {
            // The first pair gets '?' and each later pair '&', in the map's iteration order: {a=1,
            // b="x y"} gives root/act?a=1&b=x+y.
            char sep = '?';
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.append(sep).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
                sep = '&';
            }
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as an empty string, so the pair becomes "key=".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
