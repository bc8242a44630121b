/*
 * Static wrappers over JPushInterface: each method passes its Context straight to the SDK call of
 * the same name. onResume and onPause mirror the screen lifecycle calls of the same names.
 */
package com.obvotix.app.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的入口：初始化、注册ID和页面的onResume/onPause
 */
public class JPushHelper {

    public static void init(Context context) {
        JPushInterface.init(context);
    }

    public static String getRegistrationID(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    public static void onResume(Context context) {
        JPushInterface.onResume(context);
    }

    public static void onPause(Context context) {
        JPushInterface.onPause(context);
    }
}
