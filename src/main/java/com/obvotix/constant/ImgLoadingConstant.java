/*
 * Defines two int codes that tag cached files as audio or image.
 */
package com.obvotix.constant;

/**
 * 类描述：文件缓存类型
 *
 */
public class ImgLoadingConstant {

    public final static int FILE_SAVE_TYPE_AUDIO = 20;
    public final static int FILE_SAVE_TYPE_IMAGE = 19;
}
