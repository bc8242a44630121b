/*
 * Sorts the active network into the three kinds the receivers in this package report.
 */
package com.obvotix.utils.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtils {

    /** 网络类型：WIFI、移动网络、无网络 */
    public enum NetType {
        WIFI, CMNET, NONE
    }

    /** 当前已连接的网络类型，没有连接时为NONE，非WIFI的连接都算CMNET */
    public static NetType getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not yet connected counts as NONE, the same as having no
        // network.
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        return NetType.CMNET;
    }
}
