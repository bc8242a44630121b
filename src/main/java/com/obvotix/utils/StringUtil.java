/*
 * Holds a single null-or-zero-length check, so a string of only spaces counts as not empty.
 */
package com.obvotix.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 判断字符串是否为null或"" (不去空格) */
    public static boolean isNullOrEmpty(String str) {
        return null == str || str.length() == 0;
    }
}
