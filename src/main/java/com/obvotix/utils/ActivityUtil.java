/*
 * Returns the class name of the activity on top of the most recent running task.
 */
package com.obvotix.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

public class ActivityUtil {

    public static String getTopActivityName(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // get(0) expects at least one task; the call is a deprecated API.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String clsName = cn.getClassName();
        return clsName;
    }
}
