/*
 * Wraps android.util.Log with a tag fixed to the simple name of the class given to getLogger, and
 * formats messages only when arguments are passed.
 */
package com.obvotix.utils;

import android.util.Log;

/**
 * 日志工具，以类名为tag写入android.util.Log
 * 有参数时按String.format格式化，格式串中没有占位符时多余的参数被忽略
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void d(String format, Object... args) {
        Log.d(tag, buildMessage(format, args));
    }

    public void i(String format, Object... args) {
        Log.i(tag, buildMessage(format, args));
    }

    public void e(String format, Object... args) {
        Log.e(tag, buildMessage(format, args));
    }

    private static String buildMessage(String format, Object... args) {
        // Skipping String.format when there are no arguments keeps a literal '%' in a plain
        // message, as in "50%", from being parsed as a placeholder.
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }
}
