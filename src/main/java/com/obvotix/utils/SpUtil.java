/*
 * Wraps one private SharedPreferences file, named at construction, that stores strings and reads
 * them back with "" for a missing key.
 */
package com.obvotix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具，每个实例对应一个偏好文件
 */
public class SpUtil {

    private final SharedPreferences sp;

    public SpUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** 读取字符串，不存在时返回"" */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    /** 保存字符串 */
    public void save(String key, String value) {
        // commit writes the file before it returns and blocks the calling thread until then.
        sp.edit().putString(key, value).commit();
    }

    /** 清空该文件中的所有数据 */
    public void clear() {
        sp.edit().clear().commit();
    }
}
