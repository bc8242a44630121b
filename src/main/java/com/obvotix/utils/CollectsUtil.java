/*
 * Null-tolerant emptiness checks for collections and object arrays. The isNotEmpty forms are the
 * exact negations of isEmpty.
 */
package com.obvotix.utils;

import java.util.Collection;

/**
 * 集合、数组判空工具
 */
public class CollectsUtil {

    /** 集合为null或没有元素 */
    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty, so callers can check once without testing for null first.
        return null == collection || collection.isEmpty();
    }

    /** 集合不为null且有元素 */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /** 数组为null或长度为0 */
    public static boolean isEmpty(Object[] array) {
        return null == array || array.length == 0;
    }

    /** 数组不为null且长度不为0 */
    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
