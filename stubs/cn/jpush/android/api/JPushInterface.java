// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (push service, not served): never reaches a push
// server. init makes the registration id once per install and keeps it in SharedPreferences; onResume/onPause have
// nothing to report.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registrationId";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /**
     * init之前为""
     */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
