/*
 * Fetches an image over a plain HTTP connection and decodes the response body into a Bitmap,
 * closing the stream and the connection whether decoding returns or throws.
 */
package com.obvotix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片工具
 */
public class ImageUtil {

    /**
     * 下载并解码图片(阻塞，不能在主线程调用)
     *
     * @return 解码后的Bitmap，内容不是图片时为null
     */
    public static Bitmap getImage(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        try {
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            // disconnect sits in the outer finally, so the connection is released even when
            // getInputStream itself fails.
            conn.disconnect();
        }
    }
}
