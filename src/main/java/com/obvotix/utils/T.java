/*
 * Shows short toasts through a Context held in a static field, so showShort depends on init having
 * stored that context first.
 */
package com.obvotix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具，使用前需在Application中调用init
 */
public class T {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    /** 短时间显示Toast */
    public static void showShort(CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
