/*
 * Static text helpers: copy and paste through the system clipboard, emptiness and equality checks,
 * and a strike-through style for a TextView.
 */
package com.obvotix.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * 获取剪贴板model,供复制 粘贴 功能
 */
public class TextUtils {

    /**
     * Uses the older android.text ClipboardManager; setText replaces whatever the clipboard held.
     */
    @SuppressWarnings("deprecation")
    public static void copy(Context mContext, String text) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    public static String paste(Context mContext) {
        ClipboardManager cmb = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        String str = null;
        // Returns null when the clipboard has no text, otherwise the text trimmed.
        if (cmb.hasText()) {
            str = cmb.getText().toString().trim();
        }
        return str;

    }

    /** 判断是否为Null */
    public static boolean isEmpty(CharSequence str) {
        // Whitespace-only input counts as empty here.
        return null == str || str.toString().trim().length() == 0;
    }

    /** 判断是否不为Null */
    public static boolean isNotEmpty(CharSequence str) {
        // No trimming here, so "  " is not empty by this check, though isEmpty reports it as
        // empty.
        return null != str && str.length() > 0;
    }

    /** TextView 添加删除线--中划线 */
    public static void addAntiLine(TextView tv) {
        TextPaint tp = tv.getPaint();
        // setFlags replaces every paint flag with strike-through alone, so anti-aliasing has to be
        // turned back on after it.
        tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        tp.setAntiAlias(true);
    }

    /** 字符串比对 */
    public static boolean isEqual(CharSequence text1, CharSequence text2) {
        boolean result = false;
        // A null first argument always gives false, even when the second is also null.
        if (null != text1) {
            result = text1.equals(text2);
        }
        return result;
    }
}
