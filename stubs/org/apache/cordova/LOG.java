// Stand-in for Cordova's org.apache.cordova.LOG (no Cordova is served): hands on to android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }
}
