/*
 * Sets up the process-wide Universal Image Loader singleton and builds display options for it.
 * initImageLoaderConfig has to run before the loader from getImageLoaderInstance displays
 * anything, because the singleton only becomes usable after init. Both its default options and the
 * avatar options cache each image in memory and on disk.
 */
package com.obvotix.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader 的初始化与显示参数
 */
public class ImageLoaderUtil {

    /** 在Application中调用一次；默认显示参数缓存到内存和磁盘 */
    public static void initImageLoaderConfig(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static ImageLoader getImageLoaderInstance() {
        return ImageLoader.getInstance();
    }

    /**
     * 头像显示参数：加载中、地址为空、加载失败时都显示defaultRes
     *
     * @param uid        头像所属用户(参数对所有用户相同)
     * @param defaultRes 默认头像资源id
     */
    public static DisplayImageOptions getAvatarOptions2(int uid, int defaultRes) {
        // The uid argument is never read, so each call returns a new options object built from
        // defaultRes alone.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
