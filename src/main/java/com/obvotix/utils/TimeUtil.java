/*
 * Static helpers that convert between text, Date and epoch milliseconds using fixed "yyyy-MM-dd
 * HH:mm:ss" style patterns. They also build relative "ago" strings and give whole-unit differences
 * between two dates. Parse and format failures are swallowed and come back as null, or as 0 for
 * the long variants.
 */
package com.obvotix.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理时间的工具
 *
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /** 字符串时间转为long */
    public static long getTime(String time, String pattern) {
        Date date = parse(time, pattern);
        // Unparseable or null input gives 0 rather than an exception.
        return (null == date ? 0 : date.getTime());
    }

    /**
     * 格式化字符串类型的时间<br/>
     * 到秒:yyyy-MM-dd HH:mm:ss<br/>
     * 到分:yyyy-MM-dd HH:mm<br/>
     * 到时:yyyy-MM-dd HH<br/>
     * 到天:yyyy-MM-dd<br/>
     */
    public static long getTimeWidthSecond(String time) {
        return getTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** 到分 */
    public static long getTimeWidthMin(String time) {
        return getTime(time, "yyyy-MM-dd HH:mm");

    }

    /** 到时 */
    public static long getTimeWidthHour(String time) {
        return getTime(time, "yyyy-MM-dd HH");
    }

    /** 到天 */
    public static long getTimeWidthOutHour(String time) {
        return getTime(time, "yyyy-MM-dd");
    }

    /*********** 时间解析 **********/
    /** 字符串转为Date */
    public static Date parse(String date, String pattern) {
        // A new formatter is built on every call, in the default locale and time zone; any parse
        // error, a null input included, is caught and yields null.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date parse = null;
        try {
            parse = format.parse(date);
        } catch (Exception e) {
        }
        return parse;
    }

    /** 到秒 */
    public static Date parseWidthSec(String time) {
        return parse(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** 到分 */
    public static Date parseWidthMin(String time) {
        return parse(time, "yyyy-MM-dd HH:mm");
    }

    /** 到小时*/
    public static Date parseWidthHour(String time) {
        return parse(time, "yyyy-MM-dd HH");
    }

    /** 到天 */
    public static Date parseWidthOutHour(String time) {
        return parse(time, "yyyy-MM-dd");
    }

    /** Date格式化 */
    public static String format(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String result = null;
        try {
            // A null date throws inside the try, so the result is null.
            result = format.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /** 到天 */
    public static String formatWithOutHour(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /** 到时 */
    public static String formatWithHour(Date date) {
        return format(date, "yyyy-MM-dd HH");
    }

    /** 到分 */
    public static String formatWithMin(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /** 到秒 */
    public static String formatWithSec(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取当前时间，返回距离该时间的相对字符串<br/>
     * 10天前<br/>
     * 2小时前<br/>
     * 4分钟前<br/>
     * 11秒前
     */
    public static String getStandardDate(long startTime) {

        StringBuffer sb = new StringBuffer();

        // A start time in the future makes t negative, and every branch then falls through to
        // "刚刚".
        long t = System.currentTimeMillis() - startTime;
        // t / 1000 is integer division, so seconds are truncated. The other units use float
        // division, so ceil rounds them up. For t = 90,000 ms: mill 90, minute 2, hour 1, day 1,
        // which gives "2分钟前".
        long mill = (long) Math.ceil(t / 1000);// 秒前
        long minute = (long) Math.ceil(t / 60 / 1000.0f);// 分钟前
        long hour = (long) Math.ceil(t / 60 / 60 / 1000.0f);// 小时
        long day = (long) Math.ceil(t / 24 / 60 / 60 / 1000.0f);// 天前

        // Each branch needs its rounded-up unit to be at least 2, so exactly 3,600,000 ms gives
        // hour 1 and minute 60, which reads "1小时前".
        if (day - 1 > 0) {
            sb.append(day + "天");
        } else if (hour - 1 > 0) {
            // hour reaches 24 while day is still 1 only for t above 23 h and up to 24 h, shown as
            // one day.
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (mill - 1 > 0) {
            // Exactly 60,000 ms gives minute 1 and mill 60, so it reads "1分钟前" rather than "60秒前".
            if (mill == 60) {
                sb.append("1分钟");
            } else {
                sb.append(mill + "秒");
            }
        } else {
            // Reached when mill is at most 1, i.e. under 2 seconds, or when t is negative.
            sb.append("刚刚");
        }
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }

    /** 根据yyyy-MM-dd HH:mm:ss截取到分 */
    public static String getDateWithMin(String date) {
        // Keeps the text up to the second colon, so "yyyy-MM-dd HH:mm:ss" input becomes
        // "yyyy-MM-dd HH:mm". Input without a colon throws an index exception.
        String min = date.split(":")[0] + ":" + date.split(":")[1];
        return min;
    }

    /** 两个时间比较 返回 xx 毫秒 */
    public static long comPareDate(Date date1, Date date2) {
        long result = 0l;
        if (date1 != null && date2 != null) {
            // Positive when date1 is later; a null on either side gives 0.
            result = (date1.getTime() - date2.getTime());
        }
        return result;
    }

    /** 两个时间比较 返回 xx分钟*/
    public static long comPareMin(Date date1, Date date2) {
        // Each step uses long division and truncates toward zero, e.g. 119,000 ms is 1 minute.
        // Hours and days are then built from the already truncated minutes.
        return comPareDate(date1, date2) / 1000 / 60;
    }

    /** 两个时间比较 返回 xx小时*/
    public static long comPareHour(Date date1, Date date2) {
        return comPareMin(date1, date2) / 60;
    }

    /** 两个时间比较 返回 xx天*/
    public static long comPareDay(Date date1, Date date2) {
        return comPareHour(date1, date2) / 24;
    }

    /** 时间戳转字符串 */
    public static String timeStamp2Date(String seconds, String format) {
        // Null, blank or the literal text "null" returns an empty string.
        if (seconds == null || TextUtils.isEmpty(seconds) || seconds.equals("null")) {
            return "";
        }
        if (format == null || TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds, e.g. "5" becomes 5000. Non-numeric
        // input throws NumberFormatException, and the result is in the default time zone.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }
}
